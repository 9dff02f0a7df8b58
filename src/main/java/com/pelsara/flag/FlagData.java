/*
 * Holds a captured flag cloth as block states at positions relative to a base corner, with Create
 * super-glue boxes, plus an optional pole kept as a second block list. The constructor derives the
 * cloth's bounding corners and its block counts along the side axis, the remaining axis and the
 * thickness axis from the cloth entries alone. placeInWorld writes the cloth and then the pole at
 * a chosen base, spawning each list's glue after its blocks. save and load round-trip everything
 * through NBT, using one palette-based writer and reader for both the cloth and the pole.
 */
package com.pelsara.flag;

import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * The captured flag cloth: each block at its position relative to a base corner,
 * plus the Create super-glue boxes that weld it, and an optional separately
 * captured pole.
 */
public final class FlagData {

    /** @param beTag the block entity's saved data, or null */
    public record Entry(BlockPos rel, BlockState state, @Nullable CompoundTag beTag) {}

    /**
     * Saved as its int value. Read by vAxis only as a fallback, and by load to infer a missing
     * thickness axis.
     */
    private final Direction facing;
    /**
     * Its axis is the one measured by length().
     */
    private final Direction side;
    private final Direction.Axis thickAxis;
    /**
     * Cloth blocks only. min, max and the three extents come from these, never from the pole.
     */
    private final List<Entry> entries;
    /**
     * Boxes are relative to the base corner. placeBlocks shifts each one by the base position
     * before spawning it.
     */
    private final List<AABB> glue;
    /** The attached flagpole — captured as its own piece so a flag can be restored without one. */
    private final List<Entry> poleEntries;
    private final List<AABB> poleGlue;
    /**
     * Inclusive corners of the cloth box. Both are (0,0,0) when entries is empty.
     */
    private final BlockPos min;
    private final BlockPos max;
    /**
     * Block counts along side's axis, vAxis and thickAxis. For example, entries from x=0 to x=3
     * with side on X give length 4.
     */
    private final int length;
    private final int span;
    private final int thickness;

    public FlagData(Direction facing, Direction side, Direction.Axis thickAxis,
                    List<Entry> entries, List<AABB> glue) {
        // Cloth-only form. The pole lists are empty immutable lists.
        this(facing, side, thickAxis, entries, glue, List.of(), List.of());
    }

    public FlagData(Direction facing, Direction side, Direction.Axis thickAxis,
                    List<Entry> entries, List<AABB> glue,
                    List<Entry> poleEntries, List<AABB> poleGlue) {
        // The lists are kept as given without copying, so copies made by withPole and withoutPole
        // share the cloth lists with this instance.
        this.poleEntries = poleEntries;
        this.poleGlue = poleGlue;
        this.facing = facing;
        this.side = side;
        this.thickAxis = thickAxis;
        this.entries = entries;
        this.glue = glue;

        // Starts from the extremes so the first entry sets both corners. For example, entries at
        // (0,0,0) and (2,1,0) give min (0,0,0) and max (2,1,0).
        int x0 = Integer.MAX_VALUE, y0 = x0, z0 = x0;
        int x1 = Integer.MIN_VALUE, y1 = x1, z1 = x1;
        for (Entry entry : entries) {
            BlockPos pos = entry.rel();
            x0 = Math.min(x0, pos.m_123341_());
            y0 = Math.min(y0, pos.m_123342_());
            z0 = Math.min(z0, pos.m_123343_());
            x1 = Math.max(x1, pos.m_123341_());
            y1 = Math.max(y1, pos.m_123342_());
            z1 = Math.max(z1, pos.m_123343_());
        }
        // With no entries the loop leaves the sentinels, so both corners reset to the origin and
        // each extent becomes 0 - 0 + 1 = 1.
        if (entries.isEmpty()) {
            x0 = y0 = z0 = x1 = y1 = z1 = 0;
        }
        this.min = new BlockPos(x0, y0, z0);
        this.max = new BlockPos(x1, y1, z1);
        // Must run after min and max are assigned, because extent reads those fields.
        this.length = extent(side.m_122434_());
        this.span = extent(vAxis());
        this.thickness = extent(thickAxis);
    }

    /** The axis that is neither the side axis nor the thickness axis. */
    public Direction.Axis vAxis() {
        // There are three axes. When side's axis and thickAxis differ, this returns the third one.
        // When they are equal, it returns the first other axis in declaration order.
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis != side.m_122434_() && axis != thickAxis) return axis;
        }
        return facing.m_122434_(); // unreachable
    }

    private int extent(Direction.Axis axis) {
        // Inclusive count. A range from 2 to 5 on the axis gives 5 - 2 + 1 = 4 blocks.
        return max.m_123304_(axis) - min.m_123304_(axis) + 1;
    }

    public Direction facing() { return facing; }
    public Direction side() { return side; }
    public Direction.Axis thickAxis() { return thickAxis; }
    public List<Entry> entries() { return entries; }
    public List<AABB> glue() { return glue; }
    public List<Entry> poleEntries() { return poleEntries; }
    public List<AABB> poleGlue() { return poleGlue; }

    /** A copy of this cloth with the captured pole swapped in. */
    public FlagData withPole(List<Entry> entries, List<AABB> glue) {
        // Keeps this cloth's orientation and lists, and only the pole lists change. Extents stay
        // the same because they depend on the cloth entries alone.
        return new FlagData(facing, side, thickAxis, this.entries, this.glue, entries, glue);
    }

    /** A copy of this cloth with the attached pole removed. */
    public FlagData withoutPole() {
        return new FlagData(facing, side, thickAxis, entries, glue, List.of(), List.of());
    }

    public int length() { return length; }
    public int span() { return span; }
    public int thickness() { return thickness; }
    public BlockPos min() { return min; }
    public BlockPos max() { return max; }

    /** The deployed world-space box: the flag plus any captured pole. */
    public AABB bounds(BlockPos base) {
        // Starts from the cloth corners and widens them by every pole position, so a pole outside
        // the cloth enlarges the box.
        int x0 = min.m_123341_(), y0 = min.m_123342_(), z0 = min.m_123343_();
        int x1 = max.m_123341_(), y1 = max.m_123342_(), z1 = max.m_123343_();
        for (Entry entry : poleEntries) {
            BlockPos r = entry.rel();
            x0 = Math.min(x0, r.m_123341_());
            y0 = Math.min(y0, r.m_123342_());
            z0 = Math.min(z0, r.m_123343_());
            x1 = Math.max(x1, r.m_123341_());
            y1 = Math.max(y1, r.m_123342_());
            z1 = Math.max(z1, r.m_123343_());
        }
        // The far corner gets +1 per axis so the box covers the whole last block. For example,
        // base (10,64,10) with corners (0,0,0) and (2,1,0) gives (10,64,10) to (13,66,11).
        return new AABB(base.m_7918_(x0, y0, z0), base.m_7918_(x1, y1, z1).m_7918_(1, 1, 1));
    }

    /** Places the flag and its pole with their glue, offset from base. */
    public void placeInWorld(Level level, BlockPos base) {
        // Cloth first, then pole. Each list's glue is spawned right after that list's blocks.
        placeBlocks(level, base, entries, glue);
        placePoleInWorld(level, base);
    }

    /** Places just the attached pole with its glue, offset from base. */
    public void placePoleInWorld(Level level, BlockPos base) {
        placeBlocks(level, base, poleEntries, poleGlue);
    }

    private static void placeBlocks(Level level, BlockPos base, List<Entry> entries, List<AABB> glue) {
        for (Entry entry : entries) {
            // World position is the base plus the entry's stored relative offset.
            BlockPos wp = base.m_121955_(entry.rel());
            BlockState existing = level.m_8055_(wp);
            // The captured state is set with flag 3 only when the current state passes one of
            // these two checks. Otherwise the existing block stays and the captured one is handled
            // in the else branch.
            if (existing.m_60795_() || existing.m_247087_()) {
                level.m_7731_(wp, entry.state(), 3);
                // Saved data is applied only if a block entity exists at wp after placing.
                // Otherwise it is ignored.
                if (entry.beTag() != null) {
                    BlockEntity be = level.m_7702_(wp);
                    if (be != null) {
                        // The x, y and z keys are overwritten with the world position, so the
                        // loaded data matches where the block now sits rather than its captured
                        // offset.
                        CompoundTag tag = entry.beTag().m_6426_();
                        tag.m_128405_("x", wp.m_123341_());
                        tag.m_128405_("y", wp.m_123342_());
                        tag.m_128405_("z", wp.m_123343_());
                        be.m_142466_(tag);
                        be.m_6596_();
                        level.m_7260_(wp, entry.state(), entry.state(), 3);
                    }
                }
            } else {
                // Occupied: drop the captured block as an item instead of replacing the existing one.
                ItemStack stack = new ItemStack(entry.state().m_60734_().m_5456_());
                if (!stack.m_41619_()) Block.m_49840_(level, wp, stack);
            }
        }
        for (AABB box : glue) {
            // Each box is moved by the base coordinates before its glue entity spawns. Glue is
            // spawned whether or not the blocks above were placed or dropped.
            level.m_7967_(new SuperGlueEntity(level, box.m_82386_(base.m_123341_(), base.m_123342_(), base.m_123343_())));
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Directions are stored as their int values and the thickness axis as its ordinal. load
        // reverses each with the matching lookup.
        tag.m_128405_("Facing", facing.m_122411_());
        tag.m_128405_("Side", side.m_122411_());
        tag.m_128405_("Thick", thickAxis.ordinal());
        writeBlocks(tag, entries, glue);
        // The Pole compound is written only when the pole has blocks or glue. load uses its
        // presence to tell a pole-less flag apart.
        if (!poleEntries.isEmpty() || !poleGlue.isEmpty()) {
            CompoundTag p = new CompoundTag();
            writeBlocks(p, poleEntries, poleGlue);
            tag.m_128365_("Pole", p);
        }
        return tag;
    }

    /** Writes one block list (palette + packed blocks, block entities, glue) into a tag. */
    private static void writeBlocks(CompoundTag tag, List<Entry> entries, List<AABB> glue) {
        // Palette + packed block data
        List<BlockState> palette = new ArrayList<>();
        // Maps each distinct state to its palette slot, so repeated states are written once.
        Map<BlockState, Integer> index = new HashMap<>();
        // Four ints per entry: x, y, z and palette index. For example, stone at (0,0,0), stone at
        // (1,0,0) and wool at (1,1,0) give palette [stone, wool] and data 0,0,0,0, 1,0,0,0,
        // 1,1,0,1.
        int[] data = new int[entries.size() * 4];
        ListTag beList = new ListTag();
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            Integer paletteIndex = index.get(entry.state());
            if (paletteIndex == null) {
                paletteIndex = palette.size();
                palette.add(entry.state());
                index.put(entry.state(), paletteIndex);
            }
            data[i * 4] = entry.rel().m_123341_();
            data[i * 4 + 1] = entry.rel().m_123342_();
            data[i * 4 + 2] = entry.rel().m_123343_();
            data[i * 4 + 3] = paletteIndex;
            if (entry.beTag() != null) {
                CompoundTag c = new CompoundTag();
                // Block-entity data is keyed by the entry's list position, which readBlocks
                // recovers from each group of four ints.
                c.m_128405_("I", i);
                c.m_128365_("T", entry.beTag());
                beList.add(c);
            }
        }
        ListTag pal = new ListTag();
        for (BlockState state : palette) {
            // Palette order is first-seen order, which matches the indices already written into
            // data.
            pal.add(NbtUtils.m_129202_(state));
        }
        tag.m_128365_("Palette", pal);
        tag.m_128385_("Blocks", data);
        tag.m_128365_("BlockEntities", beList);

        ListTag glueList = new ListTag();
        for (AABB box : glue) {
            CompoundTag c = new CompoundTag();
            // Each box is six named doubles. readBlocks reads back the same keys.
            c.m_128347_("x0", box.f_82288_);
            c.m_128347_("y0", box.f_82289_);
            c.m_128347_("z0", box.f_82290_);
            c.m_128347_("x1", box.f_82291_);
            c.m_128347_("y1", box.f_82292_);
            c.m_128347_("z1", box.f_82293_);
            glueList.add(c);
        }
        tag.m_128365_("Glue", glueList);
    }

    public static FlagData load(CompoundTag tag) {
        Direction facing = Direction.m_122376_(tag.m_128451_("Facing"));
        Direction side = Direction.m_122376_(tag.m_128451_("Side"));
        // Data without a thickness axis: infer the axis left over by side and facing.
        Direction.Axis thick = null;
        // The index comes from ordinal() in save, so it selects the same axis from Axis.values().
        if (tag.m_128441_("Thick")) {
            thick = Direction.Axis.values()[tag.m_128451_("Thick")];
        } else {
            // Chooses an axis used by neither side nor facing. If side and facing share an axis,
            // the later of the other two in declaration order wins.
            for (Direction.Axis axis : Direction.Axis.values()) {
                if (axis != side.m_122434_() && axis != facing.m_122434_()) thick = axis;
            }
        }
        // Cloth lists come from the top-level tag. Pole lists come from a nested Pole compound
        // (NBT type 10) when present, and are empty otherwise.
        Blocks main = readBlocks(tag);
        // The pole is a separate, optional piece.
        Blocks pole = tag.m_128425_("Pole", 10)
                ? readBlocks(tag.m_128469_("Pole"))
                : new Blocks(List.of(), List.of());
        return new FlagData(facing, side, thick, main.entries(), main.glue(),
                pole.entries(), pole.glue());
    }

    /** One block list read back from a compound (palette + blocks, block entities, glue). */
    private record Blocks(List<Entry> entries, List<AABB> glue) {}

    private static Blocks readBlocks(CompoundTag tag) {
        HolderLookup.RegistryLookup<Block> blocks =
                BuiltInRegistries.f_256975_.m_255303_();
        // Type 10 asks for a list of compound elements.
        ListTag pal = tag.m_128437_("Palette", 10);
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < pal.size(); i++) {
            // States are rebuilt in palette order through the built-in block registry lookup, so
            // the stored indices line up with this list.
            states.add(NbtUtils.m_247651_(blocks, pal.m_128728_(i)));
        }
        Map<Integer, CompoundTag> beMap = new HashMap<>();
        ListTag beList = tag.m_128437_("BlockEntities", 10);
        for (int i = 0; i < beList.size(); i++) {
            CompoundTag c = beList.m_128728_(i);
            beMap.put(c.m_128451_("I"), c.m_128469_("T"));
        }
        int[] data = tag.m_128465_("Blocks");
        List<Entry> entries = new ArrayList<>(data.length / 4);
        // Steps four ints at a time and ignores a trailing group shorter than four. i / 4 recovers
        // the entry index that writeBlocks stored as I.
        for (int i = 0; i + 3 < data.length; i += 4) {
            entries.add(new Entry(
                    new BlockPos(data[i], data[i + 1], data[i + 2]),
                    states.get(data[i + 3]),
                    beMap.get(i / 4)));
        }
        List<AABB> glue = new ArrayList<>();
        ListTag glueList = tag.m_128437_("Glue", 10);
        for (int i = 0; i < glueList.size(); i++) {
            CompoundTag c = glueList.m_128728_(i);
            // Rebuilt from the same six keys in the order writeBlocks wrote them.
            glue.add(new AABB(c.m_128459_("x0"), c.m_128459_("y0"), c.m_128459_("z0"),
                    c.m_128459_("x1"), c.m_128459_("y1"), c.m_128459_("z1")));
        }
        return new Blocks(entries, glue);
    }
}
