// Stand-in for the host's entity render types on the block atlas (host stand-in, not the real code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureAtlas;

public class Sheets {
    private static final RenderType SOLID = sheet("entity_solid", false, true);
    private static final RenderType CUTOUT = sheet("entity_cutout", false, true);
    private static final RenderType TRANSLUCENT_CULL = sheet("entity_translucent_cull", true, true);
    private static final RenderType TRANSLUCENT_ITEM = sheet("item_entity_translucent_cull", true, true);

    private static RenderType sheet(String name, boolean blend, boolean cull) {
        return new RenderType(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, TextureAtlas.f_118259_, blend, cull);
    }

    public static RenderType solidBlockSheet() {
        return SOLID;
    }

    public static RenderType cutoutBlockSheet() {
        return CUTOUT;
    }

    public static RenderType m_110791_() { // translucent items on the block atlas
        return TRANSLUCENT_ITEM;
    }

    public static RenderType m_110792_() { // translucent blocks on the block atlas, back faces culled
        return TRANSLUCENT_CULL;
    }
}
