// Stand-in for the host's texture atlas (host stand-in, not the real code). Sprites are blank placeholders.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Hands out one 16 px cell of a 1024 px atlas per sprite name, in order of first request. */
public class TextureAtlas {
    public static final ResourceLocation f_118259_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png"); // the block atlas
    private static final int CELLS = 64;

    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(ResourceLocation location) { }

    public synchronized TextureAtlasSprite sprite(ResourceLocation name) {
        return sprites.computeIfAbsent(name, n -> {
            int i = sprites.size();
            if (i >= CELLS * CELLS) throw new IllegalStateException("atlas full");
            float s = 1f / CELLS, u = (i % CELLS) * s, v = (i / CELLS) * s;
            return new TextureAtlasSprite(n, u, u + s, v, v + s);
        });
    }
}
