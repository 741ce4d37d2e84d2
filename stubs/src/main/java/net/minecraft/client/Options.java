// Stand-in for Minecraft 1.21.1's net.minecraft.client.Options: only the switches the mod sets.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public boolean pauseOnLostFocus = true;
}
