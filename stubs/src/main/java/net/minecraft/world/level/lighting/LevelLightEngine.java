// Stand-in for Minecraft's light engine (host stand-in, not the real code).
package net.minecraft.world.level.lighting;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;

/** Light per layer and position: open sky (15) and no block light unless a value was set. */
public class LevelLightEngine {
    private final Map<BlockPos, Integer> sky = new HashMap<>(), block = new HashMap<>();

    public int brightness(LightLayer layer, BlockPos pos) {
        return (layer == LightLayer.SKY ? sky : block).getOrDefault(pos, layer == LightLayer.SKY ? 15 : 0);
    }

    public void set(LightLayer layer, BlockPos pos, int value) {
        (layer == LightLayer.SKY ? sky : block).put(pos.m_7949_(), Math.max(0, Math.min(15, value)));
    }
}
