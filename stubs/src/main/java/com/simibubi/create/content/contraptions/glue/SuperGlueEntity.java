// Stand-in for Create's SuperGlueEntity (host stand-in, not the real code).
package com.simibubi.create.content.contraptions.glue;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** A box of glue: every two neighbouring blocks inside it stick together. */
public class SuperGlueEntity extends Entity {
    public SuperGlueEntity(Level level, AABB box) {
        super(level, 0, 0);
        setBoundingBox(box);
    }

    /**
     * True when one glue box covers both pos and its neighbour in dir. The glue found near pos is
     * added to cache.
     */
    public static boolean isGlued(Level level, BlockPos pos, Direction dir, Set<SuperGlueEntity> cache) {
        BlockPos q = pos.m_121945_(dir);
        cache.addAll(level.m_45976_(SuperGlueEntity.class, span(pos, q)));
        for (SuperGlueEntity g : cache)
            if (!g.isRemoved() && g.covers(pos) && g.covers(q)) return true;
        return false;
    }

    /** The box of whole blocks from one position to another, both included. */
    public static AABB span(BlockPos a, BlockPos b) {
        return new AABB(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()),
                Math.min(a.m_123343_(), b.m_123343_()), Math.max(a.m_123341_(), b.m_123341_()) + 1,
                Math.max(a.m_123342_(), b.m_123342_()) + 1, Math.max(a.m_123343_(), b.m_123343_()) + 1);
    }

    /** Whether the box holds the centre of a block. */
    public boolean covers(BlockPos p) {
        AABB b = m_20191_();
        double x = p.m_123341_() + 0.5, y = p.m_123342_() + 0.5, z = p.m_123343_() + 0.5;
        return b.f_82288_ < x && x < b.f_82291_ && b.f_82289_ < y && y < b.f_82292_ && b.f_82290_ < z && z < b.f_82293_;
    }
}
