// Stand-in for Create's AllSoundEvents (host stand-in, not the real code).
package com.simibubi.create;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class AllSoundEvents {
    public static final SoundEntry SCROLL_VALUE = new SoundEntry("scroll_value");

    /** One of Create's sounds. */
    public static final class SoundEntry {
        private final SoundEvent event;

        SoundEntry(String id) { event = new SoundEvent(new ResourceLocation("create", id)); }

        public SoundEvent getMainEvent() { return event; }
    }

    private AllSoundEvents() {}
}
