package com.pelsara.block;

import java.util.List;

import net.minecraft.core.Direction;

/**
 * Side choices for a flag on the pole: four sides around the pole (indices 0–3) plus straight
 * along the base's facing (index 4).
 */
public final class FlagSides {

    /**
     * Valid indices run 0 to COUNT - 1; optionsFor always returns exactly this many entries.
     */
    public static final int COUNT = 5;
    /**
     * optionsFor always puts facing last, so this has to stay equal to COUNT - 1.
     */
    public static final int STRAIGHT = 4;

    /**
     * Side options for a base facing {@code facing}: indices 0–3 go around the pole, index 4 is
     * {@code facing} itself. Vertical (up/down) bases get the N/E/S/W cycle; horizontal bases get
     * up, clockwise, down, counter-clockwise.
     */
    public static List<Direction> optionsFor(Direction facing) {
        if (facing.m_122434_().m_122478_()) {
            return List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, facing);
        }
        return List.of(Direction.UP, facing.m_122427_(), Direction.DOWN, facing.m_122428_(), facing);
    }

    /** Default option: north for vertical bases, the clockwise side for horizontal ones. */
    public static int defaultIndex(Direction facing) {
        // Index 0 is north and index 1 the clockwise side, matching the order in optionsFor.
        return facing.m_122434_().m_122478_() ? 0 : 1;
    }

    private FlagSides() {}
}
