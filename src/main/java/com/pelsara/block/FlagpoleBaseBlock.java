/*
 * Defines the flagpole base block. It keeps a FACING direction in its state and chooses that
 * direction when the block is placed. It owns a FlagpoleBaseBlockEntity and ticks it as a
 * SmartBlockEntity. What a player interaction does depends on the held item: a wrench opens
 * FlagSettingsMenu for this position on the server, an empty hand toggles the entity between
 * assembled and disassembled, and any other item passes. Removing the block disassembles its
 * entity first.
 */
package com.pelsara.block;

import com.pelsara.ModRegistry;
import com.pelsara.menu.FlagSettingsMenu;
import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/** Flagpole base with a configurable forward direction. */
public class FlagpoleBaseBlock extends Block implements EntityBlock {

    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public FlagpoleBaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state points UP; placement always overwrites it through the state-building
        // method below.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.UP));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING has to be registered here, because both the constructor's default state and the
        // placement state set it.
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Sneaking aims the pole along the look direction; otherwise it follows the clicked face.
        Direction facing = context.m_7078_()
                ? context.m_7820_()
                : context.m_43719_();
        return m_49966_().m_61124_(FACING, facing);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new FlagpoleBaseBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Other entity types get no ticker, and this check is what makes the cast to
        // SmartBlockEntity below hold.
        if (type != ModRegistry.FLAGPOLE_BASE_BE.get()) {
            return null;
        }
        // The same ticker is returned on both sides, so the entity's tick runs on client and
        // server alike.
        return (l, p, s, be) -> ((SmartBlockEntity) be).tick();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // A wrench opens the flag settings menu.
        if (player.m_21120_(hand).m_41720_() instanceof WrenchItem) {
            // Only the server opens the menu. The position goes both to the menu constructor and
            // into the extra buffer, so the client can rebuild the menu for the same base.
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                                (id, inv, pl) -> new FlagSettingsMenu(id, inv, pos),
                                Component.m_237115_("pelsara.menu.title")),
                        buf -> buf.m_130064_(pos));
            }
            // This uses the same side flag that gated the screen, so client and server each report
            // the wrench click as handled.
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // An empty hand toggles assemble/disassemble.
        if (player.m_21120_(hand).m_41619_()) {
            // The client reports success without touching the entity, so the toggle only ever
            // happens on the server.
            if (level.f_46443_) {
                return InteractionResult.SUCCESS;
            }
            // An assembled base disassembles; otherwise assemble receives the clicking player. If
            // no matching entity is found at pos, the code falls through to PASS.
            if (level.m_7702_(pos) instanceof FlagpoleBaseBlockEntity be) {
                if (be.isAssembled()) {
                    be.disassemble();
                } else {
                    be.assemble(player);
                }
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // The entity is disassembled only when it is still found at pos and the old and new states
        // fail the block check, and this happens before the superclass handling runs.
        if (!state.m_60713_(newState.m_60734_()) && level.m_7702_(pos) instanceof FlagpoleBaseBlockEntity be) {
            be.disassemble();
        }
        super.m_6810_(state, level, pos, newState, moving);
    }
}
