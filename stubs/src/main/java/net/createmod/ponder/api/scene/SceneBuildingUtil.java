// Stand-in for Ponder's SceneBuildingUtil (host stand-in, not the real code).
package net.createmod.ponder.api.scene;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * In this stub a selection is a plain set of positions rather than Ponder's region object, so
 * fromTo lists each block of the box: corners (0,0,0) and (2,0,2) give 9 entries.
 */
public class SceneBuildingUtil {
    private final SelectionUtil select = new SelectionUtil();
    private final VectorUtil vector = new VectorUtil();

    public SelectionUtil select() { return select; }

    public VectorUtil vector() { return vector; }

    public static class SelectionUtil {
        public Selection position(int x, int y, int z) { return new Selection(Set.of(new BlockPos(x, y, z))); }

        /** Every position of the box between two corners, both included. */
        public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
            Set<BlockPos> set = new LinkedHashSet<>();
            for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
                for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                    for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) set.add(new BlockPos(x, y, z));
            return new Selection(java.util.Collections.unmodifiableSet(set));
        }
    }

    public static class VectorUtil {
        public Vec3 centerOf(BlockPos pos) { return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5); }

        public Vec3 topOf(BlockPos pos) { return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5); }
    }
}
