// Stand-in for the host's vertex sink (host stand-in, not the real code).
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Receives vertices element by element; each vertex ends with m_5752_. */
public interface VertexConsumer {
    VertexConsumer vertex(double x, double y, double z);

    VertexConsumer m_6122_(int r, int g, int b, int a); // colour

    VertexConsumer m_7421_(float u, float v); // texture uv

    VertexConsumer m_86008_(int overlay); // packed overlay coordinates

    VertexConsumer m_85969_(int light); // packed light: block in the low 16 bits, sky in the high

    VertexConsumer normal(float x, float y, float z);

    void m_5752_(); // end the vertex

    default VertexConsumer m_85950_(float r, float g, float b, float a) { // colour from 0..1
        return m_6122_((int) (r * 255f), (int) (g * 255f), (int) (b * 255f), (int) (a * 255f));
    }

    default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) { // transformed position
        Vector4f v = m.transform(new Vector4f(x, y, z, 1f));
        return vertex(v.x, v.y, v.z);
    }

    default VertexConsumer m_252939_(Matrix3f m, float x, float y, float z) { // transformed normal
        Vector3f n = m.transform(new Vector3f(x, y, z));
        return normal(n.x, n.y, n.z);
    }

    /** One baked quad (BLOCK layout) with a colour multiplier, light and overlay. */
    default void m_85987_(PoseStack.Pose pose, BakedQuad q, float r, float g, float b, int light, int overlay) {
        int[] d = q.m_111303_();
        Direction f = q.m_111306_();
        for (int k = 0; k < 4; k++) {
            int o = k * 8;
            m_252986_(pose.m_252922_(), Float.intBitsToFloat(d[o]), Float.intBitsToFloat(d[o + 1]), Float.intBitsToFloat(d[o + 2]))
                    .m_85950_(r, g, b, 1f)
                    .m_7421_(Float.intBitsToFloat(d[o + 4]), Float.intBitsToFloat(d[o + 5]))
                    .m_86008_(overlay)
                    .m_85969_(light)
                    .m_252939_(pose.m_252943_(), f.m_122429_(), f.m_122430_(), f.m_122431_());
            m_5752_();
        }
    }
}
