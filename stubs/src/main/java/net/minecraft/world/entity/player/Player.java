// Stand-in for Minecraft's Player (host stand-in, not the real code).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Player extends Entity {
    private final Inventory inventory = new Inventory(this);
    public boolean sneaking;
    /** Unit vector of where the player looks. */
    public Vec3 look = new Vec3(0, 0, 1);
    /** Messages the player was shown, on the action bar and in chat. */
    public final List<Component> actionBar = new ArrayList<>(), chat = new ArrayList<>();
    /** The open menu, or null. */
    @Nullable
    public AbstractContainerMenu containerMenu;

    public Player(Level level) { super(level, 0.6, 1.8); }

    public Inventory getInventory() { return inventory; }

    /** getItemInHand. */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else inventory.offhand = stack;
    }

    /** displayClientMessage: on the action bar, or in chat. */
    public void m_5661_(Component message, boolean actionBar) {
        (actionBar ? this.actionBar : chat).add(message);
    }

    /** Puts a stack into the inventory; what does not fit is dropped at the player's feet. A client copy gets its stacks from the server. */
    public void giveOrDrop(ItemStack stack) {
        if (level.f_46443_) return;
        if (!inventory.add(stack)) {
            level.m_7967_(new ItemEntity(level, position().f_82479_, position().f_82480_, position().f_82481_, stack));
        }
    }

    /** Closes the open menu. The client player tells the server, whose copy of the menu closes too. */
    public void closeContainer() {
        if (this == standin.Game.clientPlayer) {
            if (standin.Game.player != null) standin.Game.player.closeContainer();
            standin.Game.syncInventory();
        } else if (containerMenu != null) {
            containerMenu.m_6877_(this);
        }
        containerMenu = null;
    }
}
