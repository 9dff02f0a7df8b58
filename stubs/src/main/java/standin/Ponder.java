// Stand-in for the Ponder scene viewer, as a driver that records the scenes of an item (host stand-in, not the real code).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class Ponder {

    /** What a storyboard built; times are scene ticks (the idle time before the call). */
    public static final class Scene {
        public final ResourceLocation component, schematic;
        public String id, title;
        public int basePlateX, basePlateZ, basePlateSize;
        public boolean basePlateShown, finished;
        /** Total idle time, the scene's length. */
        public int ticks;
        public final List<Integer> keyframes = new ArrayList<>();
        public final List<Section> sections = new ArrayList<>();
        public final List<Text> texts = new ArrayList<>();
        public final List<Control> controls = new ArrayList<>();

        Scene(ResourceLocation component, ResourceLocation schematic) {
            this.component = component;
            this.schematic = schematic;
        }

        public record Section(int at, Set<BlockPos> positions, Direction from) {}

        public static final class Text {
            public final int at, duration;
            public String text;
            public Vec3 pointAt;
            public boolean nearTarget;

            public Text(int at, int duration) { this.at = at; this.duration = duration; }
        }

        public static final class Control {
            public final int at, duration;
            public final Vec3 pos;
            public final Pointing pointing;
            public boolean rightClick;
            public ItemStack item;

            public Control(int at, int duration, Vec3 pos, Pointing pointing) {
                this.at = at;
                this.duration = duration;
                this.pos = pos;
                this.pointing = pointing;
            }
        }
    }

    /** The scenes of an item ("pelsara:flagpole_base"), in registration order; empty when it has none. */
    public static List<Scene> show(String itemId) {
        ResourceLocation id = new ResourceLocation(itemId);
        List<Scene> out = new ArrayList<>();
        // Each call runs every plugin's registerScenes again on a fresh helper and records the
        // storyboards into Scene objects instead of rendering them, unlike Ponder, which registers
        // scenes once at startup.
        for (PonderPlugin plugin : PonderIndex.getPlugins()) {
            PonderSceneRegistrationHelper<ResourceLocation> helper = new PonderSceneRegistrationHelper<>(plugin.getModId());
            plugin.registerScenes(helper);
            for (PonderSceneRegistrationHelper.Entry e : helper.getScenes(id)) {
                Scene scene = new Scene(id, e.schematic());
                e.storyBoard().program(new SceneBuilder(scene), new SceneBuildingUtil());
                out.add(scene);
            }
        }
        return out;
    }

    private Ponder() {}
}
