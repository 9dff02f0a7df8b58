/*
 * Declares the deferred registers for blocks, items, block-entity types and menus under the mod
 * id, and the entries in them. These are the flagpole base block with its item and block-entity
 * type, three schematic items and the flag settings menu. Each supplier runs only when its
 * register fires during registration. That happens after register(bus) has attached all four
 * registers to the mod event bus, so that call must happen while the mod is being constructed.
 */
package com.pelsara;

import com.pelsara.block.FlagpoleBaseBlock;
import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.item.FilledSchematicItem;
import com.pelsara.menu.FlagSettingsMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRegistry {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, Pelsara.MODID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, Pelsara.MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, Pelsara.MODID);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, Pelsara.MODID);

    public static final RegistryObject<FlagpoleBaseBlock> FLAGPOLE_BASE = BLOCKS.register("flagpole_base",
            () -> new FlagpoleBaseBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60978_(2.0F)
                    .m_60918_(SoundType.f_56736_)));

    /**
     * FLAGPOLE_BASE.get() is called inside the supplier, at item registration, which Forge runs
     * after blocks, so the block already exists.
     */
    public static final RegistryObject<BlockItem> FLAGPOLE_BASE_ITEM = ITEMS.register("flagpole_base",
            () -> new BlockItem(FLAGPOLE_BASE.get(), new Item.Properties()));

    /** Blank purple schematic: a plain item. */
    public static final RegistryObject<Item> EMPTY_PURPLE_SCHEMATIC = ITEMS.register("empty_purple_schematic",
            () -> new Item(new Item.Properties()));

    /** Purple schematic and quill: a plain item that stacks to 1. */
    public static final RegistryObject<Item> PURPLE_SCHEMATIC_AND_QUILL = ITEMS.register(
            "purple_schematic_and_quill",
            () -> new Item(new Item.Properties().m_41487_(1)));

    /** Filled purple schematic, stacks to 1. */
    public static final RegistryObject<Item> FILLED_PURPLE_SCHEMATIC = ITEMS.register("filled_purple_schematic",
            () -> new FilledSchematicItem(new Item.Properties().m_41487_(1)));

    /**
     * IForgeMenuType.create makes a menu type whose client side is built with the extra data
     * buffer the server sends, matching FlagSettingsMenu's constructor.
     */
    public static final RegistryObject<MenuType<FlagSettingsMenu>> FLAG_MENU = MENUS.register("flag_settings",
            () -> IForgeMenuType.create(FlagSettingsMenu::new));

    /**
     * The block-entity type is valid only on the flagpole base block, looked up lazily inside the
     * supplier for the same ordering reason as the item.
     */
    public static final RegistryObject<BlockEntityType<FlagpoleBaseBlockEntity>> FLAGPOLE_BASE_BE =
            BLOCK_ENTITIES.register("flagpole_base", () -> BlockEntityType.Builder.m_155273_(
                    FlagpoleBaseBlockEntity::new, FLAGPOLE_BASE.get()).m_58966_(null));

    /**
     * A register not attached here never creates its entries, and every RegistryObject.get() on it
     * would fail.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
    }

    private ModRegistry() {}
}
