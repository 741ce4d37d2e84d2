// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.ComponentContents: only the members this mod calls.
package net.minecraft.network.chat;

// What a component shows before its style and siblings: literal text or a translation key with args.
public interface ComponentContents {
}
