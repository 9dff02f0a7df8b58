package com.pelsara.client;

import com.pelsara.flag.FlagCloth;
import com.pelsara.flag.FlagData;
import com.pelsara.flag.FlagProfile;
import com.pelsara.flag.FlagResample;
import com.pelsara.flag.FlagStyle;
import com.pelsara.flag.FlagTransform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.RenderTypeHelper;
import net.minecraftforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.joml.FrustumIntersection;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The animated cloth of one flag: its baked block quads cut into pieces per level of detail, each
 * vertex bound to a node of a grid that {@link FlagCloth} moves every frame.
 *
 * <p>Positions are relative to the base. The basis is S (away from the pole), V (up the cloth)
 * and T (across the thickness); u runs from the hoist (0) to the tip (length), v from the bottom
 * edge (0) to the top edge (span). The vertex function in {@link #render} is mirrored by the
 * flag shader of the GPU path, which draws the same parts through {@link FlagGpuMesh}.
 *
 * <p>The mesh keeps no reference to its FlagData, which is the weak key it is cached under.
 */
final class FlagMesh {

    /** Floats and ints of one vertex record. */
    private static final int VF = 14, VI = 3;
    /** Ints per vertex of a baked quad (BLOCK layout: position 0-2, uv 4-5). */
    private static final int QV = 8;
    /** Pieces per block along u and along v per LOD; 0 leaves baked quads whole. */
    private static final int FULL = -1, HALF = -2;
    private static final int[][] PIECES = {{FULL, FULL}, {FULL, HALF}, {HALF, 1}, {0, 0}};

    /** Growable float array; {@code a} may be longer than used. */
    static final class Floats {
        float[] a = new float[VF * 64];
        private int n;

        void add(float x) {
            if (n == a.length) a = Arrays.copyOf(a, n * 2);
            a[n++] = x;
        }
    }

    /** Growable int array; {@code a} may be longer than used. */
    static final class Ints {
        int[] a = new int[VI * 64];
        private int n;

        void add(int x) {
            if (n == a.length) a = Arrays.copyOf(a, n * 2);
            a[n++] = x;
        }
    }

    /**
     * The quads of one entity render type. Per vertex, f holds 14 floats: rest position 0-2, atlas
     * uv 3-4, rest normal 5-7, tint rgb 8-10, offsets ds, dt, dv from the bound node 11-13; i holds
     * 3 ints: grid index iy * gw + ix, face (Direction ordinal, index into brightness), slot (entry
     * index, index into the light values).
     */
    static final class Part {
        final RenderType type;
        int vertices;
        final Floats f = new Floats();
        final Ints i = new Ints();

        Part(RenderType type) {
            this.type = type;
        }
    }

    /** A baked quad of the cloth, kept so each LOD can be cut from it when first asked for. */
    private record Quad(RenderType type, int[] vd, BlockPos rel, float r, float g, float b, int face, int slot) {}

    /** Pivot: hoist edge, top edge, middle of the thickness. Fixed by the constructor. */
    float pvx, pvy, pvz;
    final float[] S = new float[3], T = new float[3], V = new float[3];
    /** Transform: offset, per-axis scale, rotation (row-major). */
    float tdx, tdy, tdz;
    final float[] sc = {1f, 1f, 1f};
    final float[] rot = {1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
    boolean moved, scaled;
    /** Per-face brightness in Direction order, 50 neutral. */
    final float[] brightness = new float[FlagStyle.FACES];

    private final int detail, span, gw, gh, rows;
    private final float h;
    private final FlagCloth.Mode mode;
    /** Axis ordinals of the side, v and thickness axes (scale indices). */
    private final int sAxis, vAxis, tAxis;
    private final BlockPos[] rels, srcs;
    private final List<Quad> quads = new ArrayList<>();
    private final Part[][] lods = new Part[4][];
    private final float[] nodes;
    private final int[] light;
    /** Largest distance of a vertex from the middle of the thickness. */
    private float tHalf;
    /** Cull box (min xyz, max xyz), base-relative, before the transform. */
    private final float[] box = new float[6];

    private double phase;
    private double lastTick = Double.NaN;
    private long lightTime = Long.MIN_VALUE;
    private boolean nodesChanged, lightChanged;
    private FlagGpuMesh gpu;
    private boolean noGpu;

    FlagMesh(Level level, BlockPos base, FlagData flag, BlockRenderDispatcher dispatcher, int detail) {
        Direction side = flag.side();
        Direction.Axis sa = side.m_122434_(), va = flag.vAxis(), ta = flag.thickAxis();
        boolean positive = side.m_122421_() == Direction.AxisDirection.POSITIVE;
        sAxis = sa.ordinal();
        vAxis = va.ordinal();
        tAxis = ta.ordinal();
        S[sAxis] = positive ? 1f : -1f;
        V[vAxis] = 1f;
        T[tAxis] = 1f;
        BlockPos min = flag.min(), max = flag.max();
        // The same pivot as the gizmo: a negative side with max 5 on its axis hoists at 6, the
        // outer face of the max block.
        float[] pv = new float[3];
        pv[sAxis] = positive ? min.m_123304_(sa) : max.m_123304_(sa) + 1;
        pv[vAxis] = max.m_123304_(va) + 1;
        pv[tAxis] = (min.m_123304_(ta) + max.m_123304_(ta) + 1) / 2f;
        pvx = pv[0];
        pvy = pv[1];
        pvz = pv[2];

        this.detail = detail;
        int length = flag.length();
        span = flag.span();
        h = 1f / detail;
        gw = length * detail + 1;
        rows = span * detail;
        // Two spare rows above the top edge; FlagCloth reads the span back as (gh - 3) * h.
        gh = rows + 3;
        mode = Math.abs(S[1]) > 0.5f ? FlagCloth.Mode.ALONG_VERTICAL
                : V[1] > 0.5f ? FlagCloth.Mode.CROSS_VERTICAL
                : span <= 1 ? FlagCloth.Mode.RIBBON_HANG : FlagCloth.Mode.THICK_VERTICAL;
        nodes = new float[gw * gh * FlagCloth.STRIDE];
        Arrays.fill(brightness, (float) FlagStyle.BRIGHTNESS_DEFAULT);

        List<FlagData.Entry> entries = flag.entries();
        int blocks = entries.size();
        rels = new BlockPos[blocks];
        srcs = new BlockPos[blocks];
        light = new int[blocks];
        // A resampled flag takes its light from the source cells, a shorter list counting as
        // having no source past its end.
        BlockPos[] cs = FlagResample.cellSources(flag);
        Map<BlockPos, BlockState> at = new HashMap<>();
        for (int b = 0; b < blocks; b++) {
            rels[b] = entries.get(b).rel();
            srcs[b] = cs != null && b < cs.length ? cs[b] : null;
            at.put(rels[b], entries.get(b).state());
        }

        // The view is only needed while the quads are collected, so it is not kept.
        FlagBlockView view = new FlagBlockView(level, base, flag);
        RandomSource rand = RandomSource.m_216327_();
        for (int b = 0; b < blocks; b++) {
            FlagData.Entry e = entries.get(b);
            BlockState st = e.state();
            BlockPos pos = base.m_121955_(e.rel());
            BakedModel model = dispatcher.m_110910_(st);
            ModelData md = e.beTag() != null ? view.modelData(model, st, pos) : ModelData.EMPTY;
            for (RenderType rt : model.getRenderTypes(st, rand, md)) {
                // Chunk render types are mapped to entity ones, as for the pole.
                RenderType type = RenderTypeHelper.getEntityRenderType(rt, false);
                for (int di = -1; di < 6; di++) {
                    Direction dir = di < 0 ? null : Direction.values()[di];
                    BlockState n;
                    if (dir != null && (n = at.get(e.rel().m_121945_(dir))) != null
                            && n.m_60804_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_)) {
                        continue; // a solid neighbour in the cloth hides this face
                    }
                    rand.m_188584_(42L);
                    for (BakedQuad q : model.getQuads(st, dir, rand, md, rt)) {
                        int tint = q.m_111304_()
                                ? Minecraft.m_91087_().m_91298_().m_92577_(st, view, pos, q.m_111305_()) : -1;
                        Direction face = q.m_111306_();
                        int[] vd = q.m_111303_();
                        quads.add(new Quad(type, vd, e.rel(), (tint >> 16 & 255) / 255f, (tint >> 8 & 255) / 255f,
                                (tint & 255) / 255f, face != null ? face.ordinal() : Direction.UP.ordinal(), b));
                        for (int k = 0; k < 4; k++) {
                            float t = (Float.intBitsToFloat(vd[k * QV]) + e.rel().m_123341_() - pvx) * T[0]
                                    + (Float.intBitsToFloat(vd[k * QV + 1]) + e.rel().m_123342_() - pvy) * T[1]
                                    + (Float.intBitsToFloat(vd[k * QV + 2]) + e.rel().m_123343_() - pvz) * T[2];
                            tHalf = Math.max(tHalf, Math.abs(t));
                        }
                    }
                }
            }
        }

        // Until the first node update the cull box is the rest box grown by length + span.
        float grow = length + span;
        box[0] = min.m_123341_() - grow;
        box[1] = min.m_123342_() - grow;
        box[2] = min.m_123343_() - grow;
        box[3] = max.m_123341_() + 1 + grow;
        box[4] = max.m_123342_() + 1 + grow;
        box[5] = max.m_123343_() + 1 + grow;
    }

    /** Packed light of a flag or pole block, read at its source cell when it has one. */
    static int lightOf(Level level, BlockPos base, BlockPos rel, @Nullable BlockPos src) {
        return LevelRenderer.m_109541_(level, base.m_121955_(src != null ? src : rel));
    }

    /** Takes the transform; it matches the pole's pose T(pv + d) Rz Ry Rx Scale(sc) T(-pv). */
    void setTransform(FlagTransform t) {
        double[] r = t.rotationMatrix();
        for (int i = 0; i < 9; i++) {
            rot[i] = (float) r[i];
        }
        sc[0] = sc[1] = sc[2] = 1f;
        sc[sAxis] = (float) t.su();
        sc[vAxis] = (float) t.sv();
        sc[tAxis] = (float) t.st();
        tdx = (float) t.dx();
        tdy = (float) t.dy();
        tdz = (float) t.dz();
        moved = !t.isIdentity();
        scaled = t.isScaled();
    }

    /**
     * Advances the wave phase by the ticks since the last call; the first call only stores the
     * tick. The phase wraps at 10 turns, where every phase multiple FlagCloth uses (1, 2.7, 0.2)
     * completes whole turns, so the wrap shows no jump.
     */
    void advance(double tick, float frequency) {
        if (!Double.isNaN(lastTick)) {
            double dt = Math.max(0, tick - lastTick);
            phase = (phase + FlagCloth.TWO_PI * frequency * dt / 20.0) % (10.0 * FlagCloth.TWO_PI);
        }
        lastTick = tick;
    }

    /** Whether the cloth's box is inside the view frustum; true when the box is not a number. */
    boolean visible(Matrix4f pose) {
        float[] b = box;
        if (moved) {
            float[] lo = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
            float[] hi = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            float[] c = new float[3];
            for (int k = 0; k < 8; k++) {
                c[0] = box[(k & 1) != 0 ? 3 : 0];
                c[1] = box[(k & 2) != 0 ? 4 : 1];
                c[2] = box[(k & 4) != 0 ? 5 : 2];
                movePoint(c);
                for (int i = 0; i < 3; i++) {
                    lo[i] = Math.min(lo[i], c[i]);
                    hi[i] = Math.max(hi[i], c[i]);
                }
            }
            b = new float[]{lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]};
        }
        for (float x : b) {
            if (Float.isNaN(x)) {
                return true;
            }
        }
        // The GPU path's chain: projection x model-view x pose.
        Matrix4f m = new Matrix4f(RenderSystem.getProjectionMatrix())
                .mul(RenderSystem.getModelViewMatrix()).mul(pose);
        return new FrustumIntersection(m).testAab(b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    /** Per-face brightness, clamped; null or fewer than six values leave every face at 50. */
    void setBrightness(double[] faceBrightness) {
        boolean given = faceBrightness != null && faceBrightness.length >= FlagStyle.FACES;
        for (int i = 0; i < FlagStyle.FACES; i++) {
            brightness[i] = given ? (float) FlagStyle.clampBrightness(faceBrightness[i]) : (float) FlagStyle.BRIGHTNESS_DEFAULT;
        }
    }

    /** Moves the nodes for this frame and refreshes the cull box from them. */
    void updateNodes(FlagProfile.Motion m, int length) {
        FlagCloth.compute(mode, 1f, S, T, V, m, length, detail, gw, gh, (float) phase, nodes);
        nodesChanged = true;
        float[] lo = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] hi = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] pv = {pvx, pvy, pvz};
        // Only rows up to the top edge carry vertices.
        for (int iy = 0; iy <= rows; iy++) {
            for (int ix = 0; ix < gw; ix++) {
                int o = (iy * gw + ix) * FlagCloth.STRIDE;
                for (int i = 0; i < 3; i++) {
                    // rest position P = pivot + u S + (v - span) V, plus the node's offset D
                    float p = pv[i] + ix * h * S[i] + (iy * h - span) * V[i] + nodes[o + i];
                    lo[i] = Math.min(lo[i], p);
                    hi[i] = Math.max(hi[i], p);
                }
            }
        }
        float pad = tHalf * Math.abs(m.thickness()) + h + 1f;
        for (int i = 0; i < 3; i++) {
            box[i] = lo[i] - pad;
            box[i + 3] = hi[i] + pad;
        }
    }

    /** Reads the light of every block, at most once per game tick. */
    void updateLight(Level level, BlockPos base, long gameTime) {
        if (gameTime == lightTime) {
            return;
        }
        lightTime = gameTime;
        for (int b = 0; b < light.length; b++) {
            int l = lightOf(level, base, rels[b], srcs[b]);
            if (l != light[b]) {
                light[b] = l;
                lightChanged = true;
            }
        }
    }

    /** The parts of a level of detail (0 full to 3 coarsest), cut on first use and kept. */
    List<Part> parts(int lod) {
        if (lods[lod] == null) {
            lods[lod] = build(lod);
        }
        return Arrays.asList(lods[lod]);
    }

    /** Draws the cloth through the flag shader; false when the GPU path can't draw it. */
    boolean renderGpu(PoseStack.Pose pose, int lod) {
        if (noGpu) {
            return false;
        }
        try {
            if (gpu == null) {
                gpu = FlagGpuMesh.create(gw, gh, light.length);
                if (gpu == null) {
                    noGpu = true; // the grid does not fit the driver's texture limits
                    return false;
                }
                // The textures are allocated empty, so both are filled on the first draw.
                nodesChanged = true;
                lightChanged = true;
            }
            if (nodesChanged) {
                gpu.uploadNodes(nodes);
                nodesChanged = false;
            }
            if (lightChanged) {
                gpu.uploadLight(light);
                lightChanged = false;
            }
            return gpu.draw(this, pose, lod);
        } catch (Throwable e) {
            FlagGpu.disable("the flag mesh failed to draw", e);
            return false;
        }
    }

    /** Draws the cloth on the CPU: the vertex function of the flag shader, vertex by vertex. */
    void render(MultiBufferSource buf, PoseStack.Pose pose, int lod) {
        Matrix4f mat = pose.m_252922_();
        Matrix3f nrm = pose.m_252943_();
        float[] p = new float[3], n = new float[3];
        for (Part part : parts(lod)) {
            VertexConsumer vc = buf.m_6299_(part.type);
            float[] f = part.f.a;
            int[] in = part.i.a;
            for (int v = 0; v < part.vertices; v++) {
                int o = v * VF, oi = v * VI;
                int nd = in[oi] * FlagCloth.STRIDE;
                float ds = f[o + 11], dt = f[o + 12], dv = f[o + 13];
                // p = pos + D + ds dS + dt dK + dv dV
                for (int i = 0; i < 3; i++) {
                    p[i] = f[o + i] + nodes[nd + i] + ds * nodes[nd + 3 + i] + dt * nodes[nd + 12 + i]
                            + dv * nodes[nd + 9 + i];
                }
                // n = nrm + (nrm.S) dS + (nrm.T) dT + (nrm.V) dV, the rest normal carried by the
                // node's rotated axes
                float nx0 = f[o + 5], ny0 = f[o + 6], nz0 = f[o + 7];
                float ns = nx0 * S[0] + ny0 * S[1] + nz0 * S[2];
                float nt = nx0 * T[0] + ny0 * T[1] + nz0 * T[2];
                float nv = nx0 * V[0] + ny0 * V[1] + nz0 * V[2];
                for (int i = 0; i < 3; i++) {
                    n[i] = f[o + 5 + i] + ns * nodes[nd + 3 + i] + nt * nodes[nd + 6 + i] + nv * nodes[nd + 9 + i];
                }
                if (!normalize(n)) {
                    n[0] = nx0;
                    n[1] = ny0;
                    n[2] = nz0;
                }
                // Brightness as for the pole's faces: below 50 dims the colour, above 50 tilts the
                // normal up and raises the light toward 240.
                float pc = Math.max(0f, Math.min(100f, brightness[in[oi + 1]]));
                float dim = pc >= 50f ? 1f : pc / 50f;
                float boost = pc <= 50f ? 0f : (pc - 50f) / 50f;
                int l = light[in[oi + 2]];
                int bl = l & 0xFFFF;
                int sl = (l >>> 16) & 0xFFFF;
                if (boost > 0f) {
                    n[0] += (0f - n[0]) * boost;
                    n[1] += (1f - n[1]) * boost;
                    n[2] += (0f - n[2]) * boost;
                    if (!normalize(n)) {
                        n[0] = 0f;
                        n[1] = 1f;
                        n[2] = 0f;
                    }
                    bl = (int) Math.floor(bl + (240 - bl) * boost + 0.5f);
                    sl = (int) Math.floor(sl + (240 - sl) * boost + 0.5f);
                }
                if (moved) {
                    movePoint(p);
                    moveNormal(n);
                }
                vc.m_252986_(mat, p[0], p[1], p[2])
                        .m_6122_((int) (Math.min(f[o + 8] * dim, 1f) * 255f), (int) (Math.min(f[o + 9] * dim, 1f) * 255f),
                                (int) (Math.min(f[o + 10] * dim, 1f) * 255f), 255)
                        .m_7421_(f[o + 3], f[o + 4])
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(bl | sl << 16)
                        .m_252939_(nrm, n[0], n[1], n[2])
                        .m_5752_();
            }
        }
    }

    /** Releases the GPU resources; harmless twice. */
    void close() {
        if (gpu != null) {
            gpu.close();
            gpu = null;
        }
        noGpu = true;
    }

    // === Transform ===

    /** p = pv + d + R (sc (p - pv)). */
    private void movePoint(float[] p) {
        float x = (p[0] - pvx) * sc[0], y = (p[1] - pvy) * sc[1], z = (p[2] - pvz) * sc[2];
        p[0] = pvx + tdx + rot[0] * x + rot[1] * y + rot[2] * z;
        p[1] = pvy + tdy + rot[3] * x + rot[4] * y + rot[5] * z;
        p[2] = pvz + tdz + rot[6] * x + rot[7] * y + rot[8] * z;
    }

    /** n = normalize(R (n / sc)) when scaled, else normalize(R n). */
    private void moveNormal(float[] n) {
        float x = scaled ? n[0] / sc[0] : n[0], y = scaled ? n[1] / sc[1] : n[1], z = scaled ? n[2] / sc[2] : n[2];
        n[0] = rot[0] * x + rot[1] * y + rot[2] * z;
        n[1] = rot[3] * x + rot[4] * y + rot[5] * z;
        n[2] = rot[6] * x + rot[7] * y + rot[8] * z;
        normalize(n);
    }

    /** Scales n to unit length; false, leaving n as it is, when it is shorter than 1e-6. */
    private static boolean normalize(float[] n) {
        float len = (float) Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
        if (len <= 1e-6f) {
            return false;
        }
        n[0] /= len;
        n[1] /= len;
        n[2] /= len;
        return true;
    }

    // === Level of detail ===

    /**
     * Cuts every quad into pieces along u and v. LOD 0 cuts detail x detail pieces per block face,
     * LOD 1 detail x ceil(detail/2), LOD 2 ceil(detail/2) x 1, and LOD 3 leaves the quads whole.
     * Cuts fall on node lines, so neighbouring pieces share their corners' nodes.
     */
    private Part[] build(int lod) {
        boolean[] cu = cuts(PIECES[lod][0]), cv = cuts(PIECES[lod][1]);
        Map<RenderType, Part> parts = new LinkedHashMap<>();
        float[] c = new float[12], uv = new float[8], n = new float[3];
        for (Quad q : quads) {
            Part part = parts.computeIfAbsent(q.type, Part::new);
            for (int k = 0; k < 4; k++) {
                c[k * 3] = Float.intBitsToFloat(q.vd[k * QV]) + q.rel.m_123341_();
                c[k * 3 + 1] = Float.intBitsToFloat(q.vd[k * QV + 1]) + q.rel.m_123342_();
                c[k * 3 + 2] = Float.intBitsToFloat(q.vd[k * QV + 2]) + q.rel.m_123343_();
                uv[k * 2] = Float.intBitsToFloat(q.vd[k * QV + 4]);
                uv[k * 2 + 1] = Float.intBitsToFloat(q.vd[k * QV + 5]);
            }
            // Rest normal from the diagonals (counter-clockwise seen from outside points it
            // outward); the face's own direction when the quad is degenerate.
            float ax = c[6] - c[0], ay = c[7] - c[1], az = c[8] - c[2];
            float bx = c[9] - c[3], by = c[10] - c[4], bz = c[11] - c[5];
            n[0] = ay * bz - az * by;
            n[1] = az * bx - ax * bz;
            n[2] = ax * by - ay * bx;
            if (!normalize(n)) {
                Direction d = Direction.values()[q.face];
                n[0] = d.m_122429_();
                n[1] = d.m_122430_();
                n[2] = d.m_122431_();
            }
            // s runs along corners 0 -> 1, r along 0 -> 3. Each is cut along the grid axis it
            // runs along most; an edge across the thickness is never cut.
            int[] axis = new int[1];
            float[] ss = splits(c, 0, 3, 1, 2, cu, cv, axis, -1);
            float[] rs = splits(c, 0, 1, 3, 2, cu, cv, new int[1], axis[0]);
            for (int i = 0; i + 1 < ss.length; i++) {
                for (int j = 0; j + 1 < rs.length; j++) {
                    corner(part, q, c, uv, n, ss[i], rs[j]);
                    corner(part, q, c, uv, n, ss[i + 1], rs[j]);
                    corner(part, q, c, uv, n, ss[i + 1], rs[j + 1]);
                    corner(part, q, c, uv, n, ss[i], rs[j + 1]);
                }
            }
        }
        return parts.values().toArray(new Part[0]);
    }

    /**
     * Which node lines of a block cut it, for n pieces a block: FULL (detail), HALF
     * (ceil(detail/2)), or null for none. Example: detail 3 in 2 pieces cuts at nodes 0 and 2.
     */
    @Nullable
    private boolean[] cuts(int n) {
        if (n == 0) {
            return null;
        }
        int pieces = n == FULL ? detail : n == HALF ? (detail + 1) / 2 : n;
        boolean[] cut = new boolean[detail];
        for (int k = 0; k < pieces; k++) {
            cut[Math.round((float) k * detail / pieces) % detail] = true;
        }
        return cut;
    }

    /**
     * Cut fractions, 0 to 1 ascending, along the edge from the middle of corners a0/a1 to the
     * middle of b0/b1. {@code axis[0]} returns the grid axis used (0 u, 1 v, -1 none); an edge
     * does not use {@code other}, the axis the other edge took.
     */
    private float[] splits(float[] c, int a0, int a1, int b0, int b1, boolean[] cu, boolean[] cv, int[] axis, int other) {
        float ua = gridU(c, a0, a1), ub = gridU(c, b0, b1);
        float va = gridV(c, a0, a1), vb = gridV(c, b0, b1);
        float x0, x1;
        boolean[] cut;
        if (Math.abs(ub - ua) > 1e-3f && Math.abs(ub - ua) >= Math.abs(vb - va) && other != 0) {
            axis[0] = 0;
            x0 = ua;
            x1 = ub;
            cut = cu;
        } else if (Math.abs(vb - va) > 1e-3f && other != 1) {
            axis[0] = 1;
            x0 = va;
            x1 = vb;
            cut = cv;
        } else {
            axis[0] = -1;
            return new float[]{0f, 1f};
        }
        List<Float> out = new ArrayList<>();
        out.add(0f);
        if (cut != null) {
            float lo = Math.min(x0, x1), hi = Math.max(x0, x1);
            for (int i = (int) Math.floor(lo) + 1; i < hi - 1e-3f; i++) {
                if (i > lo + 1e-3f && cut[Math.floorMod(i, detail)]) {
                    out.add((i - x0) / (x1 - x0));
                }
            }
        }
        out.add(1f);
        out.sort(null);
        float[] r = new float[out.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = out.get(i);
        }
        return r;
    }

    /** u in node units of the middle of corners a and b. */
    private float gridU(float[] c, int a, int b) {
        return (((c[a * 3] + c[b * 3]) / 2 - pvx) * S[0] + ((c[a * 3 + 1] + c[b * 3 + 1]) / 2 - pvy) * S[1]
                + ((c[a * 3 + 2] + c[b * 3 + 2]) / 2 - pvz) * S[2]) / h;
    }

    /** v in node units (0 at the bottom edge) of the middle of corners a and b. */
    private float gridV(float[] c, int a, int b) {
        return (span + ((c[a * 3] + c[b * 3]) / 2 - pvx) * V[0] + ((c[a * 3 + 1] + c[b * 3 + 1]) / 2 - pvy) * V[1]
                + ((c[a * 3 + 2] + c[b * 3 + 2]) / 2 - pvz) * V[2]) / h;
    }

    /**
     * Adds the vertex at (s, r) of the quad, interpolated bilinearly, bound to its nearest node:
     * u = (p - pv).S, v = span + (p - pv).V, t = (p - pv).T.
     */
    private void corner(Part part, Quad q, float[] c, float[] uv, float[] n, float s, float r) {
        float w0 = (1 - s) * (1 - r), w1 = s * (1 - r), w2 = s * r, w3 = (1 - s) * r;
        float x = w0 * c[0] + w1 * c[3] + w2 * c[6] + w3 * c[9];
        float y = w0 * c[1] + w1 * c[4] + w2 * c[7] + w3 * c[10];
        float z = w0 * c[2] + w1 * c[5] + w2 * c[8] + w3 * c[11];
        float dx = x - pvx, dy = y - pvy, dz = z - pvz;
        float u = dx * S[0] + dy * S[1] + dz * S[2];
        float v = span + dx * V[0] + dy * V[1] + dz * V[2];
        float t = dx * T[0] + dy * T[1] + dz * T[2];
        int ix = Math.max(0, Math.min(gw - 1, Math.round(u / h)));
        int iy = Math.max(0, Math.min(rows, Math.round(v / h)));
        Floats f = part.f;
        f.add(x);
        f.add(y);
        f.add(z);
        f.add(w0 * uv[0] + w1 * uv[2] + w2 * uv[4] + w3 * uv[6]);
        f.add(w0 * uv[1] + w1 * uv[3] + w2 * uv[5] + w3 * uv[7]);
        f.add(n[0]);
        f.add(n[1]);
        f.add(n[2]);
        f.add(q.r);
        f.add(q.g);
        f.add(q.b);
        f.add(u - ix * h);
        f.add(t);
        f.add(v - iy * h);
        part.i.add(iy * gw + ix);
        part.i.add(q.face);
        part.i.add(q.slot);
        part.vertices++;
    }
}
