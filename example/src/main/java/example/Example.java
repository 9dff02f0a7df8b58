package example;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.pelsara.ModRegistry;
import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.client.FlagGpu;
import com.simibubi.create.AllItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import standin.Frames;
import standin.Game;
import standin.Gpu;
import standin.Ui;

/**
 * The host's part and no more: starts the stand-in game with the mod, builds a pole with a glued
 * 3x2 wool flag, assembles it, draws it, opens the designer and takes the flag apart again.
 * Run with the argument "gpu" to draw through the mod's core shader (needs a display).
 */
public final class Example {

    public static void main(String[] args) throws Exception {
        boolean gpu = args.length > 0 && args[0].equals("gpu");
        Game.start(gpu);

        // A stone floor, the base on it facing up, a fence pole of four blocks above it.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                Game.setBlock(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
            }
        }
        BlockPos base = new BlockPos(0, 64, 0);
        Game.hold(new ItemStack(ModRegistry.FLAGPOLE_BASE_ITEM.get()));
        Game.place(base.m_5484_(Direction.DOWN, 1), Direction.UP, false);
        for (int y = 1; y <= 4; y++) {
            Game.setBlock(base.m_5484_(Direction.UP, y), Blocks.OAK_FENCE.m_49966_());
        }
        // Three blocks long, two high, on the pole's north side, glued together with the pole.
        for (int y = 3; y <= 4; y++) {
            for (int z = 1; z <= 3; z++) {
                Game.setBlock(base.m_5484_(Direction.UP, y).m_5484_(Direction.NORTH, z), Blocks.wool(z == 2 ? "white" : "red").m_49966_());
            }
        }
        Game.glue(base.m_5484_(Direction.UP, 3), base.m_5484_(Direction.UP, 4).m_5484_(Direction.NORTH, 3));

        Game.hold(ItemStack.f_41583_);
        Game.use(base, Direction.UP);
        print("Assemble", Game.player.actionBar);
        Game.tick(2);

        // Look at the flag from the east side and draw two frames, one second apart in the game.
        Frames.camera(new Vec3(8, 67, -2), 90, 10);
        if (gpu) {
            Gpu.clear(0xFF87CEEB);
        }
        MultiBufferSource.BufferSource first = Frames.render(0);
        System.out.print("Frame 1:\n" + Frames.summary(first));
        Game.tick(20);
        if (gpu) {
            Gpu.savePng(Path.of("target/gpu-frame-1.png"));
            Gpu.clear(0xFF87CEEB);
        }
        MultiBufferSource.BufferSource second = Frames.render(0);
        System.out.print("Frame 2 (one second later):\n" + Frames.summary(second));
        if (gpu) {
            Gpu.savePng(Path.of("target/gpu-frame.png"));
            System.out.println("GPU frames saved to target/gpu-frame-1.png and target/gpu-frame.png (GPU path in use: "
                    + FlagGpu.useGpu() + ")");
        } else {
            System.out.println("Cloth vertices moved: " + moved(first, second));
        }

        // The designer: a wrench on the base opens it through the menu.
        Game.hold(AllItems.WRENCH.asStack());
        Game.use(base, Direction.UP);
        System.out.println("Designer open: " + Ui.screen().getClass().getSimpleName());
        Ui.savePng(Path.of("target/designer.png"));
        System.out.println("Designer saved to target/designer.png");
        Ui.close();

        // An empty hand again takes the flag apart.
        Game.hold(ItemStack.f_41583_);
        Game.player.actionBar.clear();
        Game.use(base, Direction.UP);
        Game.tick();
        print("Disassemble", Game.player.actionBar);
        FlagpoleBaseBlockEntity be = (FlagpoleBaseBlockEntity) Game.server.m_7702_(base);
        System.out.println("Assembled now: " + be.isAssembled() + "; block back at the flag's tip: "
                + Game.block(base.m_5484_(Direction.UP, 4).m_5484_(Direction.NORTH, 3)));
        if (gpu) {
            Gpu.close();
        }
    }

    private static void print(String what, List<Component> messages) {
        for (Component c : messages) {
            System.out.println(what + ": " + c.getString());
        }
    }

    /** How many cloth vertices changed position between two frames. */
    private static int moved(MultiBufferSource.BufferSource a, MultiBufferSource.BufferSource b) {
        int n = 0;
        for (RenderType t : a.types()) {
            List<BufferBuilder.Vertex> va = a.vertices(t), vb = b.vertices(t);
            for (int i = 0; i < Math.min(va.size(), vb.size()); i++) {
                if (va.get(i).x() != vb.get(i).x() || va.get(i).y() != vb.get(i).y() || va.get(i).z() != vb.get(i).z()) {
                    n++;
                }
            }
        }
        return n;
    }
}
