// Stand-in for Minecraft's block hit result (host stand-in, not the real code).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A hit on a face of a block. */
public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos pos;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean inside) {
        this.direction = direction;
        this.pos = pos;
    }

    public BlockPos m_82425_() { return pos; }
    public Direction getDirection() { return direction; }

    @Override public Type m_6662_() { return Type.BLOCK; }
}
