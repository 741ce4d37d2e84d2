// Stand-in for Minecraft 1.21.1's net.minecraft.core.DefaultedRegistry: only the members this mod calls.
package net.minecraft.core;

// Unknown ids answer the default entry instead of null.
public interface DefaultedRegistry<T> extends Registry<T> {
}
