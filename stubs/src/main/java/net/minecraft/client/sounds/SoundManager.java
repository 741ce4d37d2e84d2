// Stand-in for Minecraft 1.21.1's net.minecraft.client.sounds.SoundManager: keeps a list of what was played instead of playing it.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    // Host-only.
    public SoundManager() {
    }

    public void play(SoundInstance sound) {
        played.add(sound);
    }
}
