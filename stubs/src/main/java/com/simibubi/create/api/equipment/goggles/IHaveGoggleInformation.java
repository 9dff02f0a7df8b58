// Stand-in for Create's IHaveGoggleInformation (host stand-in, not the real code).
package com.simibubi.create.api.equipment.goggles;

import java.util.List;

import net.minecraft.network.chat.Component;

/** A block entity that shows lines in the goggle overlay while looked at. */
public interface IHaveGoggleInformation {
    /** Adds the lines; true when there is anything to show. */
    default boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) { return false; }
}
