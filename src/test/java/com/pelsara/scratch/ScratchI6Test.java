package com.pelsara.scratch;

import com.pelsara.*;
import com.simibubi.create.AllItems;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Game;
import standin.Ui;

class ScratchI6Test {
    @Test
    void explore() {
        FlagWorld.assembled(3, 2);
        Game.hold(AllItems.WRENCH.asStack());
        Game.use(FlagWorld.BASE, Direction.UP);
        System.out.println("screen " + Ui.screen() + " menu " + Game.player.containerMenu + " / " + Game.clientPlayer.containerMenu);
        Ui.widgets().forEach(w -> System.out.println(" W " + w.m_6035_().getString()));
        Ui.click("pelsara.menu.scale_page");
        Ui.widgets().forEach(w -> System.out.println(" S " + w.m_6035_().getString()));
        Ui.close();
        System.out.println("screen " + Ui.screen() + " work " + Game.SERVER_WORK.size());
        Game.tick();
        System.out.println("server page " + FlagWorld.server().getMenuPage() + " client " + FlagWorld.client().getMenuPage());
        Game.goggleTooltip(FlagWorld.BASE).forEach(c -> System.out.println(" G '" + c.getString() + "'"));
        System.out.println("wind " + FlagWorld.server().getEffectiveWind(0));
    }
}
