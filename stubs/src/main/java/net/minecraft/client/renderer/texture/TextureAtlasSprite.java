// Stand-in for the host's atlas sprite (host stand-in, not the real code). Its pixels are blank placeholders.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A named rectangle of an atlas, in 0..1 atlas coordinates. */
public class TextureAtlasSprite {
    private final ResourceLocation name;
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(ResourceLocation name, float u0, float u1, float v0, float v1) {
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public float m_118409_() { // left u
        return u0;
    }

    public float m_118410_() { // right u
        return u1;
    }

    public float m_118411_() { // top v
        return v0;
    }

    public float m_118412_() { // bottom v
        return v1;
    }

    @Override
    public String toString() {
        return "Sprite[" + name + "]";
    }
}
