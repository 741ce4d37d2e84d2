// Stand-in for Minecraft 1.21.1's net.minecraft.network.Connection: only the members this mod calls.
package net.minecraft.network;

// Client and server share one process here, so a connection carries nothing.
public class Connection {
}
