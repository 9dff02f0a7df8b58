// Stand-in for Minecraft's BlockEntityType (host stand-in, not the real code).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A kind of block entity. The stand-in's levels create block entities through EntityBlock, so a type is only its identity. */
public class BlockEntityType<T extends BlockEntity> {
    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        /** of: the factory and the blocks the entity may sit in. */
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>();
        }

        /** build; the data-fixer type the host takes here has no stand-in and is ignored. */
        public BlockEntityType<T> m_58966_(@Nullable Object dataType) { return new BlockEntityType<>(); }
    }
}
