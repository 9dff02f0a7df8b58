// Stand-in for Ponder's Selection (host stand-in, not the real code).
package net.createmod.ponder.api.scene;

import java.util.Set;

import net.minecraft.core.BlockPos;

/** A set of block positions of the scene. */
public record Selection(Set<BlockPos> positions) {
}
