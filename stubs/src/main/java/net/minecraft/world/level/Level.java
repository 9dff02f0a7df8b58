// Stand-in for Minecraft's Level, server and client alike (host stand-in, not the real code).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * One dimension. The client level is built over the server's {@link World}: it shows the same
 * blocks, entities, time, weather and light, but keeps its own block entities, brought up to date
 * from the server's update tags in sendBlockUpdated.
 */
public class Level implements BlockAndTintGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("minecraft", "overworld"));

    /** What client and server share. */
    public static final class World {
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final List<Entity> entities = new ArrayList<>();
        final Set<BlockPos> unloaded = new HashSet<>();
        final LevelLightEngine light = new LevelLightEngine();
        public final ResourceKey<Level> dimension;
        public long gameTime, dayTime;
        public float rain, thunder;

        public World(ResourceKey<Level> dimension) { this.dimension = dimension; }
    }

    public final boolean f_46443_;
    public final World world;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** The client level that mirrors this server level, or null. */
    @Nullable
    public Level client;

    public Level(boolean clientSide, World world) {
        this.f_46443_ = clientSide;
        this.world = world;
    }

    // --- blocks -------------------------------------------------------------

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = world.blocks.get(pos);
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }

    @Override
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** Removes the block entity at a position (it is marked removed). */
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /**
     * setBlock: stores the state, calls the old block's onRemove on the server (flag 64 = moved),
     * creates the new block's entity and shows the change on the client level. False when nothing
     * changed or the position is not loaded.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        pos = pos.m_7949_();
        if (f_46443_ || !m_46749_(pos)) return false;
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) world.blocks.remove(pos); else world.blocks.put(pos, state);
        old.m_60734_().m_6810_(old, this, pos, state, (flags & 64) != 0);
        blockChanged(pos, old, state);
        if (client != null) client.blockChanged(pos, old, state);
        return true;
    }

    /** Keeps this level's block entity in step with a changed block. */
    private void blockChanged(BlockPos pos, BlockState old, BlockState state) {
        BlockEntity be = blockEntities.get(pos);
        if (be != null && !old.m_60713_(state.m_60734_())) {
            m_46747_(pos);
            be = null;
        }
        if (be != null) {
            be.setBlockState(state);
        } else if (state.m_60734_() instanceof EntityBlock eb) {
            be = eb.m_142194_(pos, state);
            if (be != null) {
                be.m_142339_(this);
                blockEntities.put(pos, be);
            }
        }
    }

    /** sendBlockUpdated: the client's block entity reads the server entity's update tag. */
    public void m_7260_(BlockPos pos, BlockState old, BlockState state, int flags) {
        if (f_46443_ || client == null) return;
        BlockEntity be = m_7702_(pos), cbe = client.m_7702_(pos);
        if (be != null && cbe != null) cbe.handleUpdateTag(be.m_5995_());
    }

    /** Runs the ticker of every block entity, as a game tick does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.m_58901_() || !(be.m_58900_().m_60734_() instanceof EntityBlock eb)) continue;
            BlockEntityTicker t = eb.m_142354_(this, be.m_58900_(), be.m_58903_());
            if (t != null) t.tick(this, be.m_58899_(), be.m_58900_(), be);
        }
    }

    public List<BlockEntity> blockEntities() { return new ArrayList<>(blockEntities.values()); }

    // --- entities -----------------------------------------------------------

    /** addFreshEntity. */
    public boolean m_7967_(Entity e) {
        world.entities.add(e);
        return true;
    }

    /** getEntitiesOfClass: live entities of the class whose box intersects the given one. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> out = new ArrayList<>();
        for (Entity e : world.entities)
            if (type.isInstance(e) && !e.isRemoved() && e.m_20191_().intersects(box)) out.add(type.cast(e));
        return out;
    }

    public void removeEntity(Entity e) { world.entities.remove(e); }

    public List<Entity> entities() { return new ArrayList<>(world.entities); }

    // --- loading, time, weather ------------------------------------------------

    /** isLoaded: inside the build height and not marked unloaded. */
    public boolean m_46749_(BlockPos pos) {
        return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_() && !world.unloaded.contains(pos);
    }

    /** hasChunkAt. */
    public boolean m_46805_(BlockPos pos) { return m_46749_(pos); }

    /** hasChunk: a chunk column counts as loaded unless one of its positions was unloaded. */
    public boolean m_7232_(int chunkX, int chunkZ) {
        for (BlockPos p : world.unloaded)
            if (p.m_123341_() >> 4 == chunkX && p.m_123343_() >> 4 == chunkZ) return false;
        return true;
    }

    public void setLoaded(BlockPos pos, boolean loaded) {
        if (loaded) world.unloaded.remove(pos); else world.unloaded.add(pos.m_7949_());
    }

    public long m_46467_() { return world.gameTime; }

    public long m_46468_() { return world.dayTime; }

    public ResourceKey<Level> m_46472_() { return world.dimension; }

    /** Rain level 0..1. */
    public float m_46722_(float partialTick) { return world.rain; }

    /** Thunder level 0..1. */
    public float m_46661_(float partialTick) { return world.thunder; }

    // --- drawing -------------------------------------------------------------

    /** Directional face shade: top full, bottom half, the sides in between. */
    @Override
    public float m_7717_(Direction dir, boolean shade) {
        if (!shade) return 1f;
        return switch (dir) {
            case DOWN -> 0.5f;
            case UP -> 1f;
            case NORTH, SOUTH -> 0.8f;
            default -> 0.6f;
        };
    }

    @Override
    public LevelLightEngine m_5518_() { return world.light; }

    @Override
    public int m_6171_(BlockPos pos, ColorResolver resolver) {
        return resolver.color(pos.m_123341_(), pos.m_123343_());
    }

    @Override
    public int m_141937_() { return -64; }

    @Override
    public int m_141928_() { return 384; }

    @Override
    public String toString() { return (f_46443_ ? "ClientLevel" : "ServerLevel") + "[" + world.dimension.m_135782_() + "]"; }
}
