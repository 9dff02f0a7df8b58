// Stand-in for Ponder's PonderStoryBoard (host stand-in, not the real code).
package net.createmod.ponder.api.scene;

@FunctionalInterface
public interface PonderStoryBoard {
    void program(SceneBuilder scene, SceneBuildingUtil util);
}
