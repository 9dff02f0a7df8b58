// Stand-in for the host's render types (host stand-in, not the real code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/** A named vertex format plus the GL state it is drawn with. */
public class RenderType {
    /** The light map texture bound as sampler 2 by types that take block and sky light. */
    public static final ResourceLocation LIGHTMAP = new ResourceLocation("minecraft", "lightmap");

    private static final RenderType SOLID = chunk("solid", false);
    private static final RenderType CUTOUT = chunk("cutout", false);
    private static final RenderType TRANSLUCENT = chunk("translucent", true);

    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final ResourceLocation texture;
    private final boolean blend, cull;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, ResourceLocation texture,
                      boolean blend, boolean cull) {
        this.name = name;
        this.format = format;
        this.mode = mode;
        this.texture = texture;
        this.blend = blend;
        this.cull = cull;
    }

    private static RenderType chunk(String name, boolean blend) {
        return new RenderType(name, DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, TextureAtlas.f_118259_, blend, true);
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType cutout() {
        return CUTOUT;
    }

    public static RenderType m_110466_() { // translucent terrain
        return TRANSLUCENT;
    }

    /**
     * Chooses no shader, unlike Minecraft, whose render types also set their core shader; blending
     * types here use the default blend function, whereas Minecraft's translucent terrain blends
     * alpha with one and one minus source alpha.
     */
    public void m_110185_() { // set up the GL state
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);
        if (blend) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        } else {
            RenderSystem.disableBlend();
        }
        if (cull) RenderSystem.enableCull();
        else RenderSystem.disableCull();
        if (texture != null) RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShaderTexture(2, LIGHTMAP);
    }

    public void m_110188_() { // clear the GL state
        if (blend) RenderSystem.disableBlend();
        if (!cull) RenderSystem.enableCull();
        RenderSystem.disableDepthTest();
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }
}
