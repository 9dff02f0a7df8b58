// Stand-in for Minecraft's BlockStateProperties (host stand-in, not the real code).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    /** FACING: any of the six directions. */
    public static final DirectionProperty f_61372_ = new DirectionProperty("facing", List.of(Direction.values()));

    private BlockStateProperties() {}
}
