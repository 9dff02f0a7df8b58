// Stand-in for the host's baked quad (host stand-in, not the real code).
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

/** Four vertices in the BLOCK layout, 8 ints each: position 0-2 (float bits), colour 3, uv 4-5, light 6, normal 7. */
public class BakedQuad {
    private final int[] vertices;
    private final int tintIndex;
    private final Direction direction;
    private final boolean shade;

    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.shade = shade;
    }

    public int[] m_111303_() { // vertex data
        return vertices;
    }

    public boolean m_111304_() { // tinted
        return tintIndex != -1;
    }

    public int m_111305_() { // tint index, -1 when untinted
        return tintIndex;
    }

    public Direction m_111306_() { // facing
        return direction;
    }

    public boolean m_111307_() { // shaded by the level's face shade
        return shade;
    }
}
