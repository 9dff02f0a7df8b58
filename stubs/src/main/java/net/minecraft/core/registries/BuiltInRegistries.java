// Stand-in for Minecraft's built-in registries, read from Forge's store (host stand-in, not the real code).
package net.minecraft.core.registries;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public final class BuiltInRegistries {
    /** Blocks. */
    public static final Store<Block> f_256975_ = new Store<>(ForgeRegistries.BLOCKS);

    /** A registry view over one of Forge's registries. */
    public static final class Store<T> implements Registry<T> {
        private final IForgeRegistry<T> registry;

        Store(IForgeRegistry<T> registry) { this.registry = registry; }

        /** asLookup: finds entries by id. */
        public HolderLookup.RegistryLookup<T> m_255303_() {
            return id -> registry.containsKey(id) ? Optional.of(registry.getValue(id)) : Optional.empty();
        }
    }

    private BuiltInRegistries() {}
}
