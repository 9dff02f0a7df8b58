// Stand-in for Minecraft's BlockEntity with Forge's additions (host stand-in, not the real code).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    private BlockState blockState;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    /** getType. */
    public BlockEntityType<?> m_58903_() { return type; }

    /** getLevel. */
    @Nullable
    public Level m_58904_() { return f_58857_; }

    /** setLevel. */
    public void m_142339_(Level level) { f_58857_ = level; }

    /** getBlockPos. */
    public BlockPos m_58899_() { return f_58858_; }

    /** getBlockState. */
    public BlockState m_58900_() { return blockState; }

    public void setBlockState(BlockState state) { blockState = state; }

    /** isRemoved. */
    public boolean m_58901_() { return removed; }

    public void setRemoved() { removed = true; }

    /** setChanged: the host marks the chunk for saving; the stand-in saves no chunks. */
    public void m_6596_() {}

    /** load: reads the saved data. */
    public void m_142466_(CompoundTag tag) {}

    /** saveAdditional: writes the entity's own data. */
    protected void m_183515_(CompoundTag tag) {}

    /** saveWithoutMetadata: the saved data without id and position. */
    public CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** getUpdateTag: what the client receives; nothing unless a subclass sends data. */
    public CompoundTag m_5995_() { return new CompoundTag(); }

    /** Forge: the client side receives an update tag. */
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }

    /** loadStatic: a new entity for the state's block, loaded from the tag; null when the block has none. */
    @Nullable
    public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) {
        if (!(state.m_60734_() instanceof EntityBlock eb)) return null;
        BlockEntity be = eb.m_142194_(pos, state);
        if (be != null) be.m_142466_(tag);
        return be;
    }

    /** Forge: model data for the block's model. */
    public ModelData getModelData() { return ModelData.EMPTY; }

    /** Forge: the box in which the entity's renderer draws. */
    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_, f_58858_.m_7918_(1, 1, 1));
    }
}
