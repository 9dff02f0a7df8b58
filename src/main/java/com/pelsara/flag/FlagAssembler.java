package com.pelsara.flag;

import com.pelsara.FlagConfig;
import com.pelsara.ModRegistry;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the flagpole in front of a base and the Super-Glued flag blocks
 * attached to it, and captures them as {@link FlagData}.
 */
public final class FlagAssembler {

    /**
     * How many rings {@link #widenPole} may grow the pole outward.
     */
    private static final int MAX_POLE_RADIUS = 15;

    public record Result(@Nullable FlagData data, List<SuperGlueEntity> glue, @Nullable Component error) {

        static Result fail(String key, Object... args) {
            // The message key is "pelsara.error." plus key, and args fill its placeholders. A
            // failure never carries data or glue.
            return new Result(null, List.of(), Component.m_237110_("pelsara.error." + key, args));
        }

        @Nullable
        public FlagData data() {
            return data;
        }

        @Nullable
        public Component error() {
            return error;
        }
    }

    /**
     * Flood-fill and assemble. When {@code side} equals {@code facing} the flag
     * is a straight one continuing past the end of the pole; otherwise it sits
     * on the given side of the pole. The thickness axis is derived from the
     * orientation and the flag's extents.
     *
     * <p>{@code includePole} also captures the pole blocks and the Super Glue
     * touching them, apart from the glue already taken for the flag.
     */
    public static Result assemble(Level level, BlockPos base, Direction facing, Direction side, boolean includePole) {
        int maxBlocks = FlagConfig.MAX_BLOCKS.get();
        int maxPole = FlagConfig.MAX_POLE_LENGTH.get();
        int maxThick = FlagConfig.MAX_THICKNESS.get();
        // A straight flag is signalled by side equal to facing and changes both the pole scan and
        // the seeding.
        boolean straight = side == facing;

        // Pole: the non-air column from the base along its facing, up to the
        // configured length.
        BlockPos straightStart = null;
        Set<BlockPos> pole = new HashSet<>();
        pole.add(base);
        // Straight flag: the pole only continues over blocks of the same type as
        // its first block; the first block of another type is where the flag
        // starts.
        if (straight) {
            BlockPos p = base.m_121945_(facing);
            Block poleBlock = null;
            // The scan stops after maxPole blocks, at an unloaded position or at air.
            for (int i = 0; i < maxPole && level.m_46749_(p) && !level.m_8055_(p).m_60795_(); i++) {
                Block b = level.m_8055_(p).m_60734_();
                // The first block fixes the pole type, and every later pole block has to match it.
                if (poleBlock == null) {
                    poleBlock = b;
                    pole.add(p);
                    p = p.m_121945_(facing);
                } else if (b == poleBlock) {
                    pole.add(p);
                    p = p.m_121945_(facing);
                } else
                    break;
            }
            // A size of 1 means only the base is present, with nothing in front of it.
            if (pole.size() == 1)
                return Result.fail("no_pole");
            // The base is left out of the column so that no ring is grown around it.
            pole.addAll(widenPole(level, columnOf(pole, base), facing));
            // p is now the first position that is not pole. It is air, unloaded, another block
            // type, or a same-type block past maxPole.
            if (!level.m_46749_(p))
                return Result.fail("unloaded");
            // Air, or the same type left after hitting maxPole, means there is no block where the
            // flag should begin.
            if (level.m_8055_(p).m_60795_() || level.m_8055_(p).m_60734_() == poleBlock)
                return Result.fail("no_flag_straight");
            straightStart = p;
        } else {
            BlockPos p = base.m_121945_(facing);
            int i = 0;
            // Side flags accept any non-air block in the column, with no type check.
            for (; i < maxPole && level.m_46749_(p) && !level.m_8055_(p).m_60795_(); i++, p = p.m_121945_(facing))
                pole.add(p);
            if (pole.size() == 1)
                return Result.fail("no_pole");
            pole.addAll(widenPole(level, columnOf(pole, base), facing));
        }

        // Seeds: for a straight flag only the block past the pole's end, if it
        // is glued to the pole; for a side flag every non-air block next to the
        // pole on that side that is glued to it.
        Set<SuperGlueEntity> cache = new HashSet<>();
        Set<BlockPos> flag = new LinkedHashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        if (straight) {
            // This is the last pole block, and only glue between it and the block after it counts
            // for a straight flag.
            BlockPos last = straightStart.m_121945_(facing.m_122424_());
            if (SuperGlueEntity.isGlued(level, last, facing, cache)) {
                flag.add(straightStart);
                queue.add(straightStart);
            }
        } else
            for (BlockPos p : pole) {
                BlockPos q = p.m_121945_(side);
                // flag.add comes last, so a block next to two pole blocks is queued only once.
                if (!pole.contains(q) && level.m_46749_(q) && !level.m_8055_(q).m_60795_()
                        && SuperGlueEntity.isGlued(level, p, side, cache) && flag.add(q))
                    queue.add(q);
            }
        if (flag.isEmpty())
            return Result.fail(straight ? "no_flag_straight" : "no_flag");
        if (flag.size() > maxBlocks)
            return Result.fail("too_big", maxBlocks);

        // Flood-fill through glued faces of the flag blocks; pole blocks are
        // never entered.
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos q = p.m_121945_(d);
                // Pole blocks are never entered, so the fill cannot cross the pole to its other
                // side.
                if (flag.contains(q) || pole.contains(q))
                    continue;
                // Any unloaded neighbour aborts the whole assembly, even when it is not glued,
                // rather than capturing part of a flag.
                if (!level.m_46749_(q))
                    return Result.fail("unloaded");
                if (level.m_8055_(q).m_60795_())
                    continue;
                if (SuperGlueEntity.isGlued(level, p, d, cache)) {
                    flag.add(q);
                    // The check runs after adding, so exactly maxBlocks blocks pass and one more
                    // fails.
                    if (flag.size() > maxBlocks)
                        return Result.fail("too_big", maxBlocks);
                    queue.add(q);
                }
            }
        }

        // Bounds and checks: no flagpole base inside the flag.
        int x0 = Integer.MAX_VALUE, y0 = x0, z0 = x0, x1 = Integer.MIN_VALUE, y1 = x1, z1 = x1;
        for (BlockPos p : flag) {
            BlockState s = level.m_8055_(p);
            if (s.m_60713_(ModRegistry.FLAGPOLE_BASE.get()))
                return Result.fail("bad_block");
            // Every flag block must lie at least one block past the base along
            // the side direction.
            if (side.m_122429_() * (p.m_123341_() - base.m_123341_()) + side.m_122430_() * (p.m_123342_() - base.m_123342_())
                    + side.m_122431_() * (p.m_123343_() - base.m_123343_()) < 1)
                return Result.fail("wrong_side");
            x0 = Math.min(x0, p.m_123341_());
            y0 = Math.min(y0, p.m_123342_());
            z0 = Math.min(z0, p.m_123343_());
            x1 = Math.max(x1, p.m_123341_());
            y1 = Math.max(y1, p.m_123342_());
            z1 = Math.max(z1, p.m_123343_());
        }
        // These are inclusive sizes indexed by axis ordinal, X, Y, Z. For example, x 3..5 gives 3.
        int[] ext = {x1 - x0 + 1, y1 - y0 + 1, z1 - z0 + 1};
        // Straight flag: thickness goes along the thinner of the two axes
        // across the side direction, ties decided by the axis order below.
        Direction.Axis thickAxis;
        if (straight) {
            Direction.Axis c1 = null, c2 = null;
            // With this order, a side along X gives c1=Z and c2=Y, a side along Z gives c1=X and
            // c2=Y, and a side along Y gives c1=X and c2=Z.
            for (Direction.Axis a : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z, Direction.Axis.Y})
                if (a != side.m_122434_())
                    if (c1 == null)
                        c1 = a;
                    else
                        c2 = a;
            // The two branches differ only on a tie: the first prefers c2 and the second prefers
            // c1.
            if (side.m_122434_().m_122479_())
                thickAxis = ext[c2.ordinal()] <= ext[c1.ordinal()] ? c2 : c1;
            else
                thickAxis = ext[c1.ordinal()] <= ext[c2.ordinal()] ? c1 : c2;
        } else {
            // Side flag: prefer the axis across both side and pole if it fits
            // the thickness limit, then the pole axis, else the thinner one.
            Direction.Axis third = null;
            for (Direction.Axis a : Direction.Axis.values())
                if (a != side.m_122434_() && a != facing.m_122434_())
                    third = a;
            Direction.Axis fa = facing.m_122434_();
            // With maxThick 2 and a third-axis extent of 1, the result is third. With 5 on the
            // third axis and 2 on the pole axis, it is the pole axis. If both exceed the limit,
            // the smaller extent wins and a tie goes to third.
            thickAxis = ext[third.ordinal()] <= maxThick ? third
                    : ext[fa.ordinal()] <= maxThick ? fa
                    : ext[third.ordinal()] <= ext[fa.ordinal()] ? third : fa;
        }

        // Glue boxes connected to the flag blocks.
        AABB search = new AABB(x0, y0, z0, x1 + 1, y1 + 1, z1 + 1).m_82400_(2.0);
        List<SuperGlueEntity> glue = new ArrayList<>();
        List<AABB> glueBoxes = new ArrayList<>();
        for (SuperGlueEntity g : level.m_45976_(SuperGlueEntity.class, search)) {
            AABB bb = g.m_20191_();
            // Pulling in by 0.01 keeps a box that ends on a block boundary from counting the next
            // block. For example, 3.0..5.0 covers blocks 3 and 4.
            BlockPos lo = BlockPos.m_274561_(bb.f_82288_ + 0.01, bb.f_82289_ + 0.01, bb.f_82290_ + 0.01);
            BlockPos hi = BlockPos.m_274561_(bb.f_82291_ - 0.01, bb.f_82292_ - 0.01, bb.f_82293_ - 0.01);
            boolean touches = false;
            for (BlockPos p : BlockPos.m_121940_(lo, hi))
                if (flag.contains(p)) {
                    touches = true;
                    break;
                }
            if (touches) {
                glue.add(g);
                // Glue boxes are stored relative to the base, in the same frame as the entries.
                glueBoxes.add(bb.m_82386_(-base.m_123341_(), -base.m_123342_(), -base.m_123343_()));
            }
        }

        List<FlagData.Entry> entries = new ArrayList<>(flag.size());
        for (BlockPos p : flag) {
            BlockEntity be = level.m_7702_(p);
            // The offset is taken from the base, and the block entity data is stored only when a
            // block entity exists.
            entries.add(new FlagData.Entry(p.m_121996_(base), level.m_8055_(p),
                    be != null ? be.m_187480_() : null));
        }

        List<FlagData.Entry> poleEntries = List.of();
        List<AABB> poleGlue = List.of();
        List<SuperGlueEntity> allGlue = glue;
        if (includePole) {
            // The glue already taken for the flag is skipped so it is not
            // captured twice.
            Set<BlockPos> poleBlocks = new LinkedHashSet<>(pole);
            // The base is excluded so that it never becomes part of the captured pole.
            poleBlocks.remove(base);
            // Glue touching both the flag and the pole ends up only in the flag's list.
            Pole cap = capturePole(level, base, poleBlocks, new HashSet<>(glue));
            poleEntries = cap.entries();
            poleGlue = cap.glueBoxes();
            allGlue = new ArrayList<>(glue);
            allGlue.addAll(cap.glue());
        }
        return new Result(new FlagData(facing, side, thickAxis, entries, glueBoxes, poleEntries, poleGlue), allGlue,
                null);
    }

    /**
     * The flagpole: its blocks plus the Create Super Glue boxes that touch
     * them. Position-based and block-agnostic, so it does not care what the
     * pole is made of. Coordinates are stored relative to the base, same as
     * the cloth.
     */
    public record Pole(List<FlagData.Entry> entries, List<AABB> glueBoxes, List<SuperGlueEntity> glue) {
    }

    /**
     * Captures blocks and the touching glue relative to base. An empty set returns empty lists
     * without querying the level.
     */
    public static Pole capturePole(Level level, BlockPos base, Set<BlockPos> blocks, Set<SuperGlueEntity> skip) {
        List<FlagData.Entry> entries = new ArrayList<>(blocks.size());
        List<AABB> boxes = new ArrayList<>();
        List<SuperGlueEntity> glue = new ArrayList<>();
        if (blocks.isEmpty())
            return new Pole(entries, boxes, glue);

        int x0 = Integer.MAX_VALUE, y0 = x0, z0 = x0, x1 = Integer.MIN_VALUE, y1 = x1, z1 = x1;
        for (BlockPos p : blocks) {
            BlockEntity be = level.m_7702_(p);
            entries.add(new FlagData.Entry(p.m_121996_(base), level.m_8055_(p),
                    be != null ? be.m_187480_() : null));
            x0 = Math.min(x0, p.m_123341_());
            y0 = Math.min(y0, p.m_123342_());
            z0 = Math.min(z0, p.m_123343_());
            x1 = Math.max(x1, p.m_123341_());
            y1 = Math.max(y1, p.m_123342_());
            z1 = Math.max(z1, p.m_123343_());
        }
        AABB search = new AABB(x0, y0, z0, x1 + 1, y1 + 1, z1 + 1).m_82400_(2.0);
        for (SuperGlueEntity g : level.m_45976_(SuperGlueEntity.class, search)) {
            if (skip.contains(g))
                continue;
            AABB bb = g.m_20191_();
            BlockPos lo = BlockPos.m_274561_(bb.f_82288_ + 0.01, bb.f_82289_ + 0.01, bb.f_82290_ + 0.01);
            BlockPos hi = BlockPos.m_274561_(bb.f_82291_ - 0.01, bb.f_82292_ - 0.01, bb.f_82293_ - 0.01);
            boolean touches = false;
            for (BlockPos p : BlockPos.m_121940_(lo, hi))
                if (blocks.contains(p)) {
                    touches = true;
                    break;
                }
            if (touches) {
                glue.add(g);
                boxes.add(bb.m_82386_(-base.m_123341_(), -base.m_123342_(), -base.m_123343_()));
            }
        }
        return new Pole(entries, boxes, glue);
    }

    // Extends the pole column outward, one square ring at a time, up to
    // MAX_POLE_RADIUS. A ring is only added when all of its blocks are loaded,
    // have the same block type as their column block and are glued inward;
    // the first ring that fails stops the growth.
    public static Set<BlockPos> widenPole(Level level, Collection<BlockPos> column, Direction facing) {
        // The result always contains the column, and an empty column is returned unchanged.
        Set<BlockPos> out = new LinkedHashSet<>(column);
        if (column.isEmpty())
            return out;
        Direction.Axis[] lat = lateralAxes(facing);
        Set<SuperGlueEntity> cache = new HashSet<>();
        // Ring k is the square outline at distance k in the plane across facing, which is 8k
        // positions per column block. For example, k=1 gives 8.
        for (int k = 1; k <= MAX_POLE_RADIUS; k++) {
            List<BlockPos> ring = new ArrayList<>();
            for (BlockPos c : column) {
                // Each ring block is compared with the column block at its own height, so a pole
                // can mix types along its length.
                Block type = level.m_8055_(c).m_60734_();
                for (int a = -k; a <= k; a++)
                    for (int b = -k; b <= k; b++) {
                        // Only the ring at distance k; the inner rings are
                        // already in the pole.
                        if (Math.max(Math.abs(a), Math.abs(b)) != k)
                            continue;
                        BlockPos q = c
                                .m_5484_(Direction.m_122387_(lat[0],
                                        a > 0 ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE),
                                        Math.abs(a))
                                .m_5484_(Direction.m_122387_(lat[1],
                                        b > 0 ? Direction.AxisDirection.POSITIVE : Direction.AxisDirection.NEGATIVE),
                                        Math.abs(b));
                        // An unloaded or different block ends the widening.
                        if (!level.m_46749_(q) || level.m_8055_(q).m_60734_() != type)
                            return out;
                        ring.add(q);
                    }
            }
            // Each ring block must be glued to its inward neighbour, which has
            // to be part of the pole so far or of this ring.
            Set<BlockPos> inRing = new HashSet<>(ring);
            // The current ring is included because a corner's only inward neighbours lie in the
            // same ring.
            Set<BlockPos> known = new HashSet<>(out);
            known.addAll(inRing);
            for (BlockPos q : ring) {
                int ka = 0, kb = 0;
                // This finds the column block at q's height, and ka and kb become q's lateral
                // offset from it.
                for (BlockPos c : column) {
                    if (q.m_123304_(facing.m_122434_()) != c.m_123304_(facing.m_122434_()))
                        continue;
                    ka = q.m_123304_(lat[0]) - c.m_123304_(lat[0]);
                    kb = q.m_123304_(lat[1]) - c.m_123304_(lat[1]);
                    if (Math.max(Math.abs(ka), Math.abs(kb)) == k)
                        break;
                }
                // One ring block without inward glue stops the widening at the previous ring.
                if (!glueInward(level, q, ka, kb, lat, cache, known))
                    return out;
            }
            out.addAll(ring);
        }
        return out;
    }

    // True when q is glued to its neighbour one step toward the column along
    // either lateral axis, and that neighbour is in the given pole set.
    private static boolean glueInward(Level level, BlockPos q, int a, int b, Direction.Axis[] lat,
            Set<SuperGlueEntity> cache, Set<BlockPos> pole) {
        // A positive offset means the inward step points in the negative direction along that
        // axis.
        if (a != 0) {
            Direction d = Direction.m_122387_(lat[0],
                    a > 0 ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE);
            if (pole.contains(q.m_121945_(d)) && SuperGlueEntity.isGlued(level, q, d, cache))
                return true;
        }
        if (b != 0) {
            Direction d = Direction.m_122387_(lat[1],
                    b > 0 ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE);
            if (pole.contains(q.m_121945_(d)) && SuperGlueEntity.isGlued(level, q, d, cache))
                return true;
        }
        return false;
    }

    /**
     * Returns the two axes other than facing's axis, in X, Y, Z order.
     */
    private static Direction.Axis[] lateralAxes(Direction facing) {
        Direction.Axis[] r = new Direction.Axis[2];
        int n = 0;
        for (Direction.Axis ax : Direction.Axis.values())
            if (ax != facing.m_122434_())
                r[n++] = ax;
        return r;
    }

    /**
     * The pole positions in front of {@code base}: the non-air column along
     * {@code facing}, widened by {@link #widenPole}. Only positions, nothing is
     * checked about the flag.
     */
    public static Set<BlockPos> findPole(Level level, BlockPos base, Direction facing) {
        // This uses the same scan as a side flag, with no block-type check, and the base is never
        // included.
        Set<BlockPos> out = new LinkedHashSet<>();
        BlockPos p = base.m_121945_(facing);
        for (int i = 0; i < FlagConfig.MAX_POLE_LENGTH.get() && level.m_46749_(p)
                && !level.m_8055_(p).m_60795_(); i++, p = p.m_121945_(facing))
            out.add(p);
        return widenPole(level, out, facing);
    }

    /**
     * Returns the pole without the base, as the column that widenPole grows from.
     */
    private static List<BlockPos> columnOf(Set<BlockPos> pole, BlockPos base) {
        List<BlockPos> c = new ArrayList<>(pole);
        c.remove(base);
        return c;
    }

    private FlagAssembler() {
    }
}
