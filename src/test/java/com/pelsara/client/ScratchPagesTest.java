package com.pelsara.client;

import java.nio.file.Path;

import com.pelsara.FlagWorld;
import com.simibubi.create.AllItems;

import net.minecraft.core.Direction;
import org.junit.jupiter.api.Test;
import standin.Game;
import standin.Ui;

class ScratchPagesTest {
    @Test
    void pages() throws Exception {
        FlagWorld.assembled(3, 2);
        Game.hold(AllItems.WRENCH.asStack());
        Ui.size(640, 300, 2);
        Game.use(FlagWorld.BASE, Direction.UP);
        System.out.println("screen " + Ui.screen());
        Ui.savePng(Path.of("target/pages/main.png"));
        for (var w : Ui.widgets()) System.out.println(w.getClass().getSimpleName() + " '" + w.m_6035_().getString() + "' " + w.m_252754_() + "," + w.m_252907_() + " " + w.m_5711_() + "x" + w.m_93694_());
        String[][] pages = {{"pelsara.menu.calm_page", "calm"}, {"pelsara.menu.move_page", "move"}, {"pelsara.menu.brightness_page", "brightness"}, {"pelsara.menu.scale_page", "scale"}};
        for (String[] p : pages) {
            Ui.click(p[0]);
            Ui.savePng(Path.of("target/pages/" + p[1] + ".png"));
            Ui.click("pelsara.menu.back");
        }
        Ui.click("pelsara.menu.props");
        Ui.savePng(Path.of("target/pages/props.png"));
        Ui.click("pelsara.menu.adv");
        Ui.savePng(Path.of("target/pages/advanced.png"));
        for (var d : com.mojang.blaze3d.vertex.BufferUploader.draws()) System.out.println("draw " + d.type() + " " + d.buffer().vertices().size());
    }
}
