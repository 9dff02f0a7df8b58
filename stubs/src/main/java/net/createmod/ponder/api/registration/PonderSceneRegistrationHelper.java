// Stand-in for Ponder's scene registration helper (host stand-in, not the real code).
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

/** Collects the storyboards registered for each component (item id). */
public class PonderSceneRegistrationHelper<T> {
    public record Entry(ResourceLocation schematic, PonderStoryBoard storyBoard) {}

    private final String namespace;
    private final Map<T, List<Entry>> scenes = new LinkedHashMap<>();

    public PonderSceneRegistrationHelper(String namespace) { this.namespace = namespace; }

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        return new MultiSceneBuilder(List.of(components));
    }

    public List<Entry> getScenes(T component) { return scenes.getOrDefault(component, List.of()); }

    public final class MultiSceneBuilder {
        private final List<T> components;

        MultiSceneBuilder(List<T> components) { this.components = components; }

        /** schematicPath: the scene's structure file under the plugin's namespace. */
        public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard) {
            for (T c : components) {
                scenes.computeIfAbsent(c, k -> new ArrayList<>()).add(new Entry(new ResourceLocation(namespace, schematicPath), storyBoard));
            }
            return this;
        }
    }
}
