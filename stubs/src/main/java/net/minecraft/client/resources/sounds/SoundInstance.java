// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.SoundInstance: one sound to play.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
