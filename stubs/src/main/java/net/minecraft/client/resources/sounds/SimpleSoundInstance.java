// Stand-in for a sound to play (host stand-in, not the real code).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance {
    public final SoundEvent sound;
    public final float volume, pitch;
    /** Interface sounds play at the listener, not at a place in the world. */
    public final boolean relative;

    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch, boolean relative) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
        this.relative = relative;
    }

    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) { // an interface sound
        return new SimpleSoundInstance(sound, volume, pitch, true);
    }
}
