// Stand-in for the host's render type mapping (host stand-in, not the real code).
package net.minecraftforge.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;

public final class RenderTypeHelper {
    private RenderTypeHelper() { }

    /** The entity render type that draws a chunk render type's quads through a buffer source. */
    public static RenderType getEntityRenderType(RenderType chunkType, boolean cull) {
        if (chunkType == RenderType.solid()) return Sheets.solidBlockSheet();
        if (chunkType == RenderType.m_110466_()) return cull ? Sheets.m_110792_() : Sheets.m_110791_();
        return Sheets.cutoutBlockSheet();
    }
}
