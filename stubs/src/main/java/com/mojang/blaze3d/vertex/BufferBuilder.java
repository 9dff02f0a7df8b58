// Stand-in for the host's vertex buffer builder (host stand-in, not the real code).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

/** Builds vertices in memory; every finished vertex is kept with all its elements. */
public class BufferBuilder implements VertexConsumer {
    /** One recorded vertex: position, ARGB colour, uv, packed overlay, packed light, normal. */
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                         float nx, float ny, float nz) {
        public int red() { return color >> 16 & 255; }
        public int blockLight() { return light & 0xFFFF; }
        public int skyLight() { return light >>> 16 & 0xFFFF; }
    }

    /** A finished buffer, as handed to BufferUploader. */
    public record RenderedBuffer(VertexFormat format, List<Vertex> vertices) { }

    private final List<Vertex> vertices = new ArrayList<>();
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private boolean building;
    private float x, y, z, u, v, nx, ny, nz;
    private int color = -1, overlay, light;

    public BufferBuilder() { }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { // begin
        if (building) throw new IllegalStateException("already building");
        building = true;
        this.mode = mode;
        this.format = format;
        vertices.clear();
    }

    public RenderedBuffer m_231175_() { // end
        if (!building) throw new IllegalStateException("not building");
        building = false;
        if (vertices.size() % mode.perPrimitive != 0) {
            throw new IllegalStateException(vertices.size() + " vertices do not make whole primitives of " + mode);
        }
        RenderedBuffer b = new RenderedBuffer(format, List.copyOf(vertices));
        vertices.clear();
        return b;
    }

    /** The vertices finished since begin. */
    public List<Vertex> vertices() {
        return vertices;
    }

    @Override
    public VertexConsumer vertex(double x, double y, double z) {
        if (!building) throw new IllegalStateException("not building");
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        color = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int overlay) {
        this.overlay = overlay;
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int light) {
        this.light = light;
        return this;
    }

    @Override
    public VertexConsumer normal(float x, float y, float z) {
        // This stub scales any non-zero normal to unit length before storing it. The game's
        // BufferBuilder does not normalize; it packs the given components into bytes as they are,
        // so unnormalized input behaves differently there.
        Vector3f n = new Vector3f(x, y, z);
        if (n.lengthSquared() > 0) n.normalize();
        nx = n.x;
        ny = n.y;
        nz = n.z;
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, nx, ny, nz));
        color = -1;
        u = v = nx = ny = nz = 0;
        overlay = light = 0;
    }
}
