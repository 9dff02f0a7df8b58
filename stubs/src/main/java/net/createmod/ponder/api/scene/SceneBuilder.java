// Stand-in for Ponder's SceneBuilder: records the scene instead of playing it (host stand-in, not the real code).
package net.createmod.ponder.api.scene;

import net.createmod.catnip.math.Pointing;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import standin.Ponder.Scene;

/**
 * In this stub the calls only record the scene into a Scene object, unlike Ponder, which queues
 * instructions to play: idle just adds to a tick count, each later section, text and control is
 * stamped with that count, and a keyframe stores it.
 */
public class SceneBuilder {
    private final Scene scene;
    private final World world = new World();
    private final Overlay overlay = new Overlay();

    public SceneBuilder(Scene scene) { this.scene = scene; }

    public void title(String sceneId, String title) {
        scene.id = sceneId;
        scene.title = title;
    }

    /** The base plate: a square of the given size from (xOffset, 0, zOffset). */
    public void configureBasePlate(int xOffset, int zOffset, int size) {
        scene.basePlateX = xOffset;
        scene.basePlateZ = zOffset;
        scene.basePlateSize = size;
    }

    public void showBasePlate() { scene.basePlateShown = true; }

    public void idle(int ticks) { scene.ticks += ticks; }

    public void addKeyframe() { scene.keyframes.add(scene.ticks); }

    public void markAsFinished() { scene.finished = true; }

    public World world() { return world; }

    public Overlay overlay() { return overlay; }

    public class World {
        public void showSection(Selection selection, Direction fadeInDirection) {
            scene.sections.add(new Scene.Section(scene.ticks, selection.positions(), fadeInDirection));
        }
    }

    public class Overlay {
        public TextBuilder showText(int duration) {
            Scene.Text t = new Scene.Text(scene.ticks, duration);
            scene.texts.add(t);
            return new TextBuilder(t);
        }

        public ControlsBuilder showControls(Vec3 pos, Pointing pointing, int duration) {
            Scene.Control c = new Scene.Control(scene.ticks, duration, pos, pointing);
            scene.controls.add(c);
            return new ControlsBuilder(c);
        }
    }

    public static class TextBuilder {
        private final Scene.Text t;

        TextBuilder(Scene.Text t) { this.t = t; }

        public TextBuilder text(String text) { t.text = text; return this; }

        public TextBuilder pointAt(Vec3 v) { t.pointAt = v; return this; }

        public TextBuilder placeNearTarget() { t.nearTarget = true; return this; }
    }

    public static class ControlsBuilder {
        private final Scene.Control c;

        ControlsBuilder(Scene.Control c) { this.c = c; }

        public ControlsBuilder rightClick() { c.rightClick = true; return this; }

        public ControlsBuilder withItem(ItemStack stack) { c.item = stack; return this; }
    }
}
