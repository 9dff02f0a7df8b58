// Stand-in for Create's AllItems: the Create items the mod and its tab placement name (host stand-in, not the real code).
package com.simibubi.create;

import java.util.List;

import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class AllItems {
    public static final Entry<WrenchItem> WRENCH = new Entry<>("wrench", new WrenchItem(new Item.Properties().m_41487_(1)));
    public static final Entry<Item> SUPER_GLUE = new Entry<>("super_glue", new Item(new Item.Properties().m_41487_(1)));
    public static final Entry<Item> MECHANICAL_BEARING = new Entry<>("mechanical_bearing", new Item(new Item.Properties()));
    public static final Entry<Item> EMPTY_SCHEMATIC = new Entry<>("empty_schematic", new Item(new Item.Properties()));
    public static final Entry<Item> SCHEMATIC_AND_QUILL = new Entry<>("schematic_and_quill", new Item(new Item.Properties().m_41487_(1)));
    public static final Entry<Item> SCHEMATIC = new Entry<>("schematic", new Item(new Item.Properties().m_41487_(1)));

    /** In registration (and creative tab) order. */
    public static final List<Entry<?>> ALL = List.of(MECHANICAL_BEARING, WRENCH, SUPER_GLUE, EMPTY_SCHEMATIC,
            SCHEMATIC_AND_QUILL, SCHEMATIC);

    /** Puts Create's items into the item registry under "create:". */
    public static void register() {
        for (Entry<?> e : ALL) ForgeRegistries.ITEMS.register(e.id, e.item);
    }

    /** A registered Create item. */
    public static final class Entry<T extends Item> {
        public final ResourceLocation id;
        private final T item;

        Entry(String id, T item) {
            this.id = new ResourceLocation("create", id);
            this.item = item;
        }

        public T get() { return item; }

        public ItemStack asStack() { return new ItemStack(item); }
    }

    private AllItems() {}
}
