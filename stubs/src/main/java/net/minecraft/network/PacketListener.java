// Stand-in for Minecraft 1.21.1's net.minecraft.network.PacketListener: only the members this mod calls.
package net.minecraft.network;

public interface PacketListener {
}
