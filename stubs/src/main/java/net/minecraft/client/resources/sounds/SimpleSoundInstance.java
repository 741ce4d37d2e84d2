// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.SimpleSoundInstance: a sound event at a volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent sound;
    private final float pitch;

    // Host-only.
    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        // The volume is dropped here, unlike the real class, which keeps it for playback.
        this.sound = sound;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return forUI(sound.value(), pitch);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound, 0.25F, pitch);
    }

    @Override
    public String toString() {
        return "Sound[" + sound + " pitch=" + pitch + "]";
    }
}
