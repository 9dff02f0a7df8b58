/*
 * Keeps the GPU copy of one flag mesh and draws it with a custom shader. create() checks the
 * driver's texture size limit and allocates two RGBA32F textures: one for node data and one for
 * per-block light. uploadNodes and uploadLight refill those textures in place. draw() uploads each
 * LOD's part geometry once, binds a VAO for each part and shader program, sets the uniforms and
 * issues one indexed draw per part. GL object ids live in a separate Ids holder. close() or
 * garbage collection hands them to FlagGpu.GARBAGE rather than deleting them on the spot.
 */
package com.pelsara.client;

import com.pelsara.flag.FlagCloth;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.ref.Cleaner;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.Sheets;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * GPU-side state for one {@link FlagMesh}: a float texture of node data, a
 * float texture of light values, and per LOD one VBO/EBO per mesh part, with a
 * VAO built for the shader program that draws it.
 */
final class FlagGpuMesh {

    /**
     * Holds every GL id this mesh owns. It is a static nested class with no reference back to the
     * mesh, so registering it with the Cleaner does not keep the mesh reachable.
     */
    private static final class Ids implements Runnable {
        int nodeTex;
        int lightTex;
        final List<Integer> vaos = new ArrayList<>();
        final List<Integer> buffers = new ArrayList<>();

        /**
         * Runs at most once, from close() or from the Cleaner's own thread. It only queues
         * deleteAll on FlagGpu.GARBAGE and issues no GL call itself.
         */
        @Override
        public void run() {
            FlagGpu.GARBAGE.add(this::deleteAll);
        }

        /**
         * Zero ids are skipped. Afterwards every id is reset and the lists are emptied, so a
         * second call deletes nothing.
         */
        void deleteAll() {
            if (nodeTex != 0) GlStateManager._deleteTexture(nodeTex);
            if (lightTex != 0) GlStateManager._deleteTexture(lightTex);
            for (int v : vaos) GL30.glDeleteVertexArrays(v);
            for (int b : buffers) GL15.glDeleteBuffers(b);
            lightTex = 0;
            nodeTex = 0;
            vaos.clear();
            buffers.clear();
        }
    }

    /**
     * One shared Cleaner, and so one cleanup thread, serves all instances.
     */
    private static final Cleaner CLEANER = Cleaner.create();
    /** Floats per vertex: pos3, uv2, nrm3, col3, flutter4, grid3. */
    private static final int VF = 18;
    /**
     * Caches GL_MAX_TEXTURE_SIZE; -1 means it has not been queried yet. It is read once, on the
     * first create().
     */
    private static int maxTexture = -1;

    /**
     * Matches two Sheets render types by identity, or any type whose toString contains
     * "translucent" in any letter case, such as one printing "Translucent_Cull".
     */
    private static boolean isTranslucent(RenderType type) {
        return type == Sheets.m_110792_()
                || type == Sheets.m_110791_()
                || type.toString().toLowerCase(Locale.ROOT).contains("translucent");
    }

    private final Ids ids;
    // If close() is never called, collecting this instance queues the GL
    // objects for deletion instead of leaking them.
    private final Cleaner.Cleanable cleanable;

    /**
     * gw and gh give the node grid's columns and rows, and blocks gives the number of light
     * texels. All three are fixed for the instance and size the staging buffers and textures.
     */
    private final int gw, gh, blocks;
    private final FloatBuffer nodeBuf;
    private final FloatBuffer lightBuf;
    /**
     * Part arrays are cached per LOD, filled lazily by parts(); only LODs 0 to 3 have a slot.
     */
    private final GpuPart[][] lodParts = new GpuPart[4][];

    private FlagGpuMesh(int gw, int gh, int blocks) {
        this.ids = new Ids();
        this.gw = gw;
        this.gh = gh;
        this.blocks = blocks;
        this.nodeBuf = BufferUtils.createFloatBuffer(gw * gh * FlagCloth.STRIDE);
        this.lightBuf = BufferUtils.createFloatBuffer(blocks * 4);
        this.cleanable = CLEANER.register(this, ids);
    }

    /** Allocates the node/light textures, or returns null when the grid does
     * not fit the driver's texture limits. */
    static FlagGpuMesh create(int gw, int gh, int blocks) {
        // The limit is queried on the first create() and reused afterwards.
        if (maxTexture < 0) maxTexture = GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
        // The node texture is gw*4 texels wide, so with a limit of 16384 the grid can have at most
        // 4096 columns. Zero blocks is refused as well.
        if (gw * 4 > maxTexture || gh > maxTexture || blocks > maxTexture || blocks < 1) return null;

        FlagGpuMesh m = new FlagGpuMesh(gw, gh, blocks);
        m.ids.nodeTex = m.floatTexture(gw * 4, gh);
        m.ids.lightTex = m.floatTexture(blocks, 1);
        return m;
    }

    private int floatTexture(int w, int h) {
        int id = GlStateManager._genTexture();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(id);
        // NEAREST filtering makes every texel fetch return exact stored floats, with no blending
        // between neighbouring nodes or blocks.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        resetUnpackState();
        // A null data pointer only allocates storage; the contents stay undefined until the first
        // sub-image upload. The new texture is left bound on unit 0.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA32F, w, h, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (FloatBuffer) null);
        return id;
    }

    /** Unbinds any pixel-unpack buffer and resets the pixel-store unpack
     * parameters to their defaults, so values left set by other code cannot
     * corrupt the upload. */
    private static void resetUnpackState() {
        GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
        GL11.glPixelStorei(GL12.GL_UNPACK_IMAGE_HEIGHT, 0);
        GL11.glPixelStorei(GL12.GL_UNPACK_SKIP_IMAGES, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
    }

    void uploadNodes(float[] nodes) {
        // Only the first gw*gh*STRIDE floats are copied, and a longer array's tail is ignored. The
        // upload covers gw*4 by gh texels of four floats each, which is 16 floats per grid column
        // in every row.
        int count = gw * gh * FlagCloth.STRIDE;
        if (nodes.length < count) {
            throw new IllegalStateException("node array too small: " + nodes.length + " < " + count);
        }
        // clear, put, then flip leaves position 0 and limit count, so glTexSubImage2D reads from
        // the start of the buffer.
        nodeBuf.clear();
        nodeBuf.put(nodes, 0, count);
        nodeBuf.flip();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(ids.nodeTex);
        resetUnpackState();
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, gw * 4, gh, GL11.GL_RGBA, GL11.GL_FLOAT, nodeBuf);
    }

    /**
     * Each light int becomes one texel. R holds the low 16 bits and G the next 16, both stored as
     * floats. For example, l = 5*65536 + 3 gives R=3 and G=5. Entries past light.length are filled
     * with zero, and entries past blocks are ignored.
     */
    void uploadLight(int[] light) {
        lightBuf.clear();
        for (int i = 0; i < blocks; i++) {
            int l = i < light.length ? light[i] : 0;
            lightBuf.put(l & 0xFFFF).put((l >> 16) & 0xFFFF).put(0f).put(0f);
        }
        lightBuf.flip();
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._bindTexture(ids.lightTex);
        resetUnpackState();
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, blocks, 1, GL11.GL_RGBA, GL11.GL_FLOAT, lightBuf);
    }

    // ---- part geometry ------------------------------------------------------

    private static final class GpuPart {
        /**
         * translucent is fixed at construction and chooses which of the two FlagGpu shaders draws
         * this part.
         */
        final RenderType type;
        final boolean translucent;
        int vao, vbo, ebo;
        int indexCount;
        int vertexCount;
        /**
         * program is the program the VAO was built for, and attribsOk caches whether all six
         * attributes were found in it.
         */
        int program;
        boolean attribsOk;

        GpuPart(RenderType type) {
            this.type = type;
            this.translucent = FlagGpuMesh.isTranslucent(type);
        }
    }

    /**
     * Geometry for a LOD is built and uploaded on first request and then reused for the life of
     * this object. Only the two textures are refreshed after that. Parts with zero vertices get no
     * GPU buffers.
     */
    private GpuPart[] parts(FlagMesh m, int lod) {
        GpuPart[] ps = lodParts[lod];
        if (ps != null) return ps;

        List<GpuPart> list = new ArrayList<>();
        for (FlagMesh.Part part : m.parts(lod)) {
            if (part.vertices == 0) continue;
            list.add(buildPart(part));
        }

        ps = list.toArray(new GpuPart[0]);
        lodParts[lod] = ps;
        return ps;
    }

    private GpuPart buildPart(FlagMesh.Part part) {
        GpuPart gp = new GpuPart(part.type);
        // Vertices are consumed in whole quads, so any remainder is dropped. With 10 vertices,
        // n=8, which gives 2 quads, 8 vertices and 12 indices.
        int n = part.vertices & ~3;
        // Off-heap staging buffers, freed below once uploaded.
        FloatBuffer vertexBuf = MemoryUtil.memAllocFloat(n * VF);
        IntBuffer indexBuf = MemoryUtil.memAllocInt((n / 4) * 6);
        try {
            float[] floats = part.f.a;
            int[] ints = part.i.a;
            for (int v = 0; v < n; v++) {
                // Each source vertex takes 14 floats in part.f.a and 3 ints in part.i.a, and is
                // repacked into the 18-float layout given by VF.
                int o = v * 14;
                int oi = v * 3;
                int grid = ints[oi];
                vertexBuf.put(floats[o]).put(floats[o + 1]).put(floats[o + 2]); // pos
                vertexBuf.put(floats[o + 3]).put(floats[o + 4]); // uv
                vertexBuf.put(floats[o + 5]).put(floats[o + 6]).put(floats[o + 7]); // normal
                vertexBuf.put(floats[o + 8]).put(floats[o + 9]).put(floats[o + 10]); // colour
                // The fourth flutter component comes from the second int, converted to float.
                vertexBuf.put(floats[o + 11]).put(floats[o + 12]).put(floats[o + 13]).put(ints[oi + 1]); // flutter
                // The first int is a flat node index split by gw. With gw=8, index 19 gives column
                // 3 and row 2.
                vertexBuf.put(grid % gw).put(grid / gw).put(ints[oi + 2]); // grid column, grid row, third int
            }
            vertexBuf.flip();
            for (int q = 0; q < n / 4; q++) {
                int b = q * 4;
                // Splits quad b..b+3 into triangles (b,b+1,b+2) and (b+2,b+3,b). The second quad,
                // for example, gives 4,5,6,6,7,4.
                indexBuf.put(b).put(b + 1).put(b + 2).put(b + 2).put(b + 3).put(b);
            }
            indexBuf.flip();
            gp.indexCount = (n / 4) * 6;
            gp.vertexCount = n;

            gp.vbo = GL15.glGenBuffers();
            gp.ebo = GL15.glGenBuffers();
            // The ids are recorded at once, so they are deleted even if a later step throws.
            ids.buffers.add(gp.vbo);
            ids.buffers.add(gp.ebo);
            // Both buffers are filled through the array-buffer target so no
            // currently bound VAO picks up the index buffer.
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, gp.vbo);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, vertexBuf, GL15.GL_STATIC_DRAW);
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, gp.ebo);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, indexBuf, GL15.GL_STATIC_DRAW);
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        } finally {
            MemoryUtil.memFree(vertexBuf);
            MemoryUtil.memFree(indexBuf);
        }
        return gp;
    }

    /** Binds the part's VAO, building it on first use. The attribute layout is
     * tied to the program object, so a reloaded shader program triggers a
     * rebuild. */
    private boolean bindVao(GpuPart p, int program) {
        // The VAO is reused only while the program is unchanged. The cached attribsOk is returned,
        // so a program missing attributes keeps failing without being probed again.
        if (p.vao != 0 && p.program == program) {
            GlStateManager._glBindVertexArray(p.vao);
            return p.attribsOk;
        }
        if (p.vao != 0) {
            GL30.glDeleteVertexArrays(p.vao);
            // The id is removed as an Integer object, not as a list index, so the correct entry
            // leaves the delete list.
            ids.vaos.remove(Integer.valueOf(p.vao));
        }
        p.vao = GL30.glGenVertexArrays();
        p.program = program;
        ids.vaos.add(p.vao);

        GlStateManager._glBindVertexArray(p.vao);
        GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, p.vbo);
        // 18 floats times 4 bytes gives a 72-byte stride. Offsets are passed in floats and scaled
        // to bytes inside attrib, so a_g starts at byte 60.
        int stride = VF * 4;
        // The non-short-circuit & tries every attribute, so all those present are enabled even
        // when one is missing.
        boolean ok = attrib(program, "a_pos", 3, 0, stride)
                & attrib(program, "a_uv", 2, 3, stride)
                & attrib(program, "a_nrm", 3, 5, stride)
                & attrib(program, "a_col", 3, 8, stride)
                & attrib(program, "a_f", 4, 11, stride)
                & attrib(program, "a_g", 3, 15, stride);
        // Binding the element buffer while the VAO is bound records it in the VAO. Unbinding the
        // array buffer next does not undo the attribute pointers already captured.
        GlStateManager._glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, p.ebo);
        GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        if (!ok) {
            p.attribsOk = false;
            return false;
        }
        p.attribsOk = true;
        return true;
    }

    private static boolean attrib(int program, String name, int size, int floatOffset, int stride) {
        int loc = GL20.glGetAttribLocation(program, name);
        // A negative location means the program has no active attribute of that name, which counts
        // as failure.
        if (loc < 0) return false;
        GL20.glEnableVertexAttribArray(loc);
        GL20.glVertexAttribPointer(loc, size, GL11.GL_FLOAT, false, stride, floatOffset * 4L);
        return true;
    }

    /**
     * The whole draw for this mesh. Returns false to make the caller fall back.
     *
     * <p>The previous VAO and array-buffer bindings are restored on success as
     * well as on exception.
     */
    boolean draw(FlagMesh m, PoseStack.Pose pose, int lod) {
        // Both bindings are read before drawParts changes them, so the finally block can restore
        // whatever the caller had bound.
        int prevVao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int prevArray = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
        try {
            return drawParts(m, pose, lod);
        } finally {
            GlStateManager._glBindVertexArray(prevVao);
            GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, prevArray);
        }
    }

    private boolean drawParts(FlagMesh m, PoseStack.Pose pose, int lod) {
        // Until FlagGpu reports a verified draw, each draw drains earlier errors and checks for
        // new ones after drawing. A clean pass stops this checking.
        boolean firstTime = !FlagGpu.verified();
        if (firstTime) {
            // Drain errors raised by anything that ran before us so the first
            // frame's check attributes cleanly.
            while (GL11.glGetError() != GL11.GL_NO_ERROR) {
                // drain
            }
        }
        FlagGpu.collectGarbage();

        // The global model-view is copied before the pose matrix is multiplied in, so
        // RenderSystem's own matrix is left unchanged.
        Matrix4f modelView = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(pose.m_252922_());
        Matrix3f normalMatrix = pose.m_252943_();

        GpuPart[] parts = parts(m, lod);
        BufferUploader.m_166835_();

        for (GpuPart p : parts) {
            ShaderInstance sh = p.translucent ? FlagGpu.translucent() : FlagGpu.opaque();
            // A missing shader ends the whole draw with false at this part; any parts before it
            // have already been drawn.
            if (sh == null) return false;
            // A part whose quads round down to none, such as one with 3 vertices, has indexCount 0
            // and is skipped here.
            if (p.vbo == 0 || p.ebo == 0 || p.indexCount <= 0) continue;

            // Paired with the call in the finally block, so it runs even if uniform setup or the
            // draw throws.
            p.type.m_110185_();
            try {
                // Sampler0 to Sampler11 take the textures currently set in RenderSystem's shader
                // texture slots.
                for (int i = 0; i < 12; i++) {
                    sh.m_173350_("Sampler" + i, RenderSystem.getShaderTexture(i));
                }
                set(sh, sh.f_173308_, modelView);
                if (sh.f_173309_ != null) sh.f_173309_.m_5679_(RenderSystem.getProjectionMatrix());
                if (sh.f_173312_ != null) sh.f_173312_.m_5941_(RenderSystem.getShaderColor());
                if (sh.f_173315_ != null) sh.f_173315_.m_5985_(RenderSystem.getShaderFogStart());
                if (sh.f_173316_ != null) sh.f_173316_.m_5985_(RenderSystem.getShaderFogEnd());
                if (sh.f_173317_ != null) sh.f_173317_.m_5941_(RenderSystem.getShaderFogColor());
                if (sh.f_202432_ != null) sh.f_202432_.m_142617_(RenderSystem.getShaderFogShape().m_202324_());
                RenderSystem.setupShaderLights(sh);

                // The mesh's basis and transform state.
                vec(sh, "AxisS", m.S[0], m.S[1], m.S[2]);
                vec(sh, "AxisT", m.T[0], m.T[1], m.T[2]);
                vec(sh, "AxisV", m.V[0], m.V[1], m.V[2]);
                vec(sh, "Pivot", m.pvx, m.pvy, m.pvz);
                vec(sh, "Move", m.tdx, m.tdy, m.tdz);
                vec(sh, "Scale", m.sc[0], m.sc[1], m.sc[2]);
                vec(sh, "RotR0", m.rot[0], m.rot[1], m.rot[2]);
                vec(sh, "RotR1", m.rot[3], m.rot[4], m.rot[5]);
                vec(sh, "RotR2", m.rot[6], m.rot[7], m.rot[8]);
                // Rows of the normal matrix are sent as vectors. In JOML, mXY is column X and row
                // Y, so m00, m10 and m20 form row 0.
                vec(sh, "NrmR0", normalMatrix.m00(), normalMatrix.m10(), normalMatrix.m20());
                vec(sh, "NrmR1", normalMatrix.m01(), normalMatrix.m11(), normalMatrix.m21());
                vec(sh, "NrmR2", normalMatrix.m02(), normalMatrix.m12(), normalMatrix.m22());

                Uniform mode = sh.m_173348_("Mode");
                // x is 1 when the mesh is moved and y is 1 when it is scaled; the other two
                // components are always 0.
                if (mode != null) mode.m_5805_(m.moved ? 1f : 0f, m.scaled ? 1f : 0f, 0f, 0f);

                Uniform ba = sh.m_173348_("BrightA");
                // The six brightness values are split into a vec4 (BrightA) and a vec2 (BrightB).
                if (ba != null) ba.m_5805_(m.brightness[0], m.brightness[1], m.brightness[2], m.brightness[3]);
                Uniform bb = sh.m_173348_("BrightB");
                if (bb != null) bb.m_7971_(m.brightness[4], m.brightness[5]);

                sh.m_173350_("NodeTex", ids.nodeTex);
                sh.m_173350_("LightTex", ids.lightTex);

                sh.m_173363_();
                // The VAO is keyed on the int returned by m_108943_. On failure, m_173362_ is
                // still called to pair with m_173363_, and the GPU path is then disabled.
                if (!bindVao(p, sh.m_108943_())) {
                    sh.m_173362_();
                    FlagGpu.disable("flag shader does not expose the vertex attributes",
                            new IllegalStateException("attributes"));
                    return false;
                }
                // The index offset 0 refers to the element buffer recorded in the VAO. indexCount
                // unsigned ints are read, 6 for each quad.
                GL11.glDrawElements(GL11.GL_TRIANGLES, p.indexCount, GL11.GL_UNSIGNED_INT, 0L);
                GlStateManager._glBindVertexArray(0);
                sh.m_173362_();
            } finally {
                p.type.m_110188_();
            }
        }
        BufferUploader.m_166835_();

        // The error check runs once, after all parts are drawn. The path is marked verified only
        // if no error appeared.
        if (firstTime) {
            int err = GL11.glGetError();
            if (err != GL11.GL_NO_ERROR) {
                FlagGpu.disable("OpenGL error 0x" + Integer.toHexString(err) + " on the first draw",
                        new IllegalStateException("GL error"));
                return false;
            }
            FlagGpu.markVerified();
        }
        return true;
    }

    private static void set(ShaderInstance sh, Uniform u, Matrix4f m) {
        if (u != null) u.m_5679_(m);
    }

    /**
     * The uniform is looked up by name on every call, and a name the shader lacks is silently
     * skipped.
     */
    private static void vec(ShaderInstance sh, String name, float x, float y, float z) {
        Uniform u = sh.m_173348_(name);
        if (u != null) u.m_5889_(x, y, z);
    }

    /**
     * clean() runs Ids.run at most once and unregisters it, so later collection of this object
     * does nothing more. The GL deletion itself still goes through the GARBAGE queue.
     */
    void close() {
        cleanable.clean();
    }
}
