// Stand-in for Minecraft 1.21.1's net.minecraft.core.HolderLookup: only the members this mod calls.
package net.minecraft.core;

public interface HolderLookup<T> {
    // Passed through save/load and codecs; the stand-in entries live in BuiltInRegistries.
    interface Provider {
    }
}
