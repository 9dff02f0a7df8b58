package com.pelsara.client;

import com.pelsara.flag.FlagData;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * One flag's captured blocks laid over the real level, positioned relative to the base. Positions
 * the flag doesn't cover fall through to the level.
 *
 * <p>Blocks with a saved block-entity tag get a block entity created from that tag on first
 * request, so baked models can read its model data with this view as the BlockAndTintGetter.
 */
final class FlagBlockView implements BlockAndTintGetter {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final Level level;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, FlagData.Entry> withEntity = new HashMap<>(); // not yet created
    private final Map<BlockPos, BlockEntity> entities = new HashMap<>();     // created

    FlagBlockView(Level level, BlockPos base, FlagData flag) {
        this.level = level;
        // Entry positions are relative to the base.
        List<FlagData.Entry> all = new ArrayList<>(flag.entries());
        all.addAll(flag.poleEntries());
        for (FlagData.Entry e : all) {
            BlockPos wp = base.m_121955_(e.rel()).m_7949_();
            states.put(wp, e.state());
            if (e.beTag() != null) {
                withEntity.put(wp, e);
            }
        }
    }

    /**
     * Model data for a block in this view, built from its block entity if it has one. Any failure
     * falls back to empty model data so the block is still drawn.
     */
    ModelData modelData(BakedModel model, BlockState state, BlockPos pos) {
        try {
            BlockEntity be = m_7702_(pos);
            // Even without a block entity, the model still gets to build its data against this
            // view.
            ModelData data = be != null ? be.getModelData() : ModelData.EMPTY;
            return model.getModelData(this, pos, state, data);
        } catch (Throwable t) {
            LOGGER.warn("Pelsara: could not get model data for {}, drawing it with the plain model", state, t);
            return ModelData.EMPTY;
        }
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        // Created entities are cached, so each position's entity is built at most once per view.
        BlockEntity be = entities.get(pos);
        if (be != null) {
            return be;
        }
        FlagData.Entry e = withEntity.get(pos);
        if (e == null) {
            return null;
        }
        try {
            be = BlockEntity.m_155241_(pos, e.state(), e.beTag());
            if (be != null) {
                // The entity is given the real level, not this view.
                be.m_142339_(level);
                restoreReinforcement(be, e.beTag());
            }
        } catch (Throwable t) {
            LOGGER.warn("Pelsara: could not restore the block entity of {} for rendering", e.state(), t);
            be = null;
        }
        // The entry is removed even after a failure, so a broken tag logs one warning per view
        // rather than one on every lookup.
        withEntity.remove(pos); // attempted once, never retried
        if (be != null) {
            entities.put(pos.m_7949_(), be);
        }
        return be;
    }

    /**
     * If the tag marks the block as reinforced, sets the reinforced flag on the block entity's
     * model data through reflection. Any failure is ignored.
     */
    private static void restoreReinforcement(BlockEntity be, CompoundTag tag) {
        if (!tag.m_128471_("reinforced")) {
            return;
        }
        try {
            Method get = null;
            // This walks up the superclasses because getDeclaredMethod only sees methods declared
            // on that exact class, including non-public ones.
            for (Class<?> c = be.getClass(); c != null && get == null; c = c.getSuperclass()) {
                try {
                    get = c.getDeclaredMethod("getModelDataInternal");
                } catch (NoSuchMethodException expected) {
                    // not declared on this level of the chain
                }
            }
            if (get == null) {
                return;
            }
            // This is required because the method found may not be public.
            get.setAccessible(true);
            Object data = get.invoke(be);
            if (data == null) {
                return;
            }
            // getMethod only finds public methods, looked up here on the data object's runtime
            // class.
            Method set = data.getClass().getMethod("setReinforced", boolean.class);
            set.invoke(data, true);
        } catch (Throwable t) {
            // best effort: failures are ignored
        }
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = states.get(pos);
        return s != null ? s : level.m_8055_(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        BlockState s = states.get(pos);
        // The fluid follows the overlaid block state, which keeps it consistent with m_8055_.
        return s != null ? s.m_60819_() : level.m_6425_(pos);
    }

    @Override
    public float m_7717_(Direction dir, boolean shade) {
        // Shading, light, tint and height limits all come from the real level unchanged.
        return level.m_7717_(dir, shade);
    }

    @Override
    public LevelLightEngine m_5518_() {
        return level.m_5518_();
    }

    @Override
    public int m_6171_(BlockPos pos, ColorResolver resolver) {
        return level.m_6171_(pos, resolver);
    }

    @Override
    public int m_141937_() {
        return level.m_141937_();
    }

    @Override
    public int m_141928_() {
        return level.m_141928_();
    }
}
