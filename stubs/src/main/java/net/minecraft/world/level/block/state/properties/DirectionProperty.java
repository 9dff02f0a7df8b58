// Stand-in for Minecraft's DirectionProperty (host stand-in, not the real code).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    public DirectionProperty(String name, List<Direction> values) { super(name, values); }

    @Override public String getName(Direction d) { return d.m_122433_(); }
}
