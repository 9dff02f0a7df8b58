// Stand-in for Create's SmartBlockEntity (host stand-in, not the real code).
package com.simibubi.create.foundation.blockEntity;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * A block entity that saves and syncs through one write/read pair (clientPacket tells a sync from
 * a save), ticks its behaviours and caches its render box.
 */
public abstract class SmartBlockEntity extends BlockEntity {
    private List<BlockEntityBehaviour> behaviours;
    private AABB renderBox;

    public SmartBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    public void tick() {
        if (behaviours == null) {
            behaviours = new ArrayList<>();
            addBehaviours(behaviours);
        }
        for (BlockEntityBehaviour b : behaviours) b.tick();
    }

    protected void write(CompoundTag tag, boolean clientPacket) {}

    protected void read(CompoundTag tag, boolean clientPacket) {}

    @Override
    protected void m_183515_(CompoundTag tag) { write(tag, false); }

    @Override
    public void m_142466_(CompoundTag tag) { read(tag, false); }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        write(tag, true);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) { read(tag, true); }

    /** Sends the entity's state to the clients (server side). */
    public void sendData() {
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 22);
    }

    /** Marks the entity changed and syncs it. */
    public void notifyUpdate() {
        m_6596_();
        sendData();
    }

    protected AABB createRenderBoundingBox() { return super.getRenderBoundingBox(); }

    public void invalidateRenderBoundingBox() { renderBox = null; }

    @Override
    public AABB getRenderBoundingBox() {
        if (renderBox == null) renderBox = createRenderBoundingBox();
        return renderBox;
    }
}
