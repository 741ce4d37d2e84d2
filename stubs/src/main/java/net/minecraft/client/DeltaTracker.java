// Stand-in for Minecraft 1.21.1's net.minecraft.client.DeltaTracker: how far the frame is between two ticks.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
