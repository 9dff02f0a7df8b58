// Stand-in for the sound manager (host stand-in, not the real code): no audio device, played sounds are recorded.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    private final List<SimpleSoundInstance> played = new ArrayList<>();

    public void m_120367_(SimpleSoundInstance sound) { // play
        played.add(sound);
    }

    /** Every sound played so far, oldest first. */
    public List<SimpleSoundInstance> played() {
        return played;
    }
}
