// Stand-in for Forge's ForgeRegistries (host stand-in, not the real code).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ForgeRegistries {
    private static final ResourceLocation AIR = new ResourceLocation("minecraft", "air");

    /**
     * These start empty, unlike Forge's, which already hold the vanilla entries. So air resolves
     * only once something registers it.
     */
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>(new ResourceLocation("minecraft", "block"), AIR);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(new ResourceLocation("minecraft", "item"), AIR);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            new ForgeRegistry<>(new ResourceLocation("minecraft", "block_entity_type"), null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new ForgeRegistry<>(new ResourceLocation("minecraft", "menu"), null);

    private ForgeRegistries() {}
}
