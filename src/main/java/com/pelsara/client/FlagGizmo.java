package com.pelsara.client;

import com.pelsara.flag.FlagData;
import com.pelsara.flag.FlagTransform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The flag editor gizmo helper: Move (per-axis arrows), Rotate (rings about
 * each axis, in degrees) and Scale (axis handles with cubes along the flag's
 * rotated bounding-box frame), plus the mode buttons that switch between them.
 */
final class FlagGizmo {

    /**
     * Order matters: the mode buttons map index i to Mode.values()[i], and icon() draws index 0, 1
     * and 2 as move, rotate and scale.
     */
    enum Mode { MOVE, ROTATE, SCALE }

    /** Value readout + writer for whatever is being edited. */
    interface Target {
        boolean enabled();

        /** Current values: offset x,y,z, rotX,rotY,rotZ (°), then three scale factors. */
        double[] get();

        void set(double[] values);

        /** Drag finished. */
        void end();
    }

    /**
     * Indexed by axis 0..2 (x, y, z). Scale handles take the colour of the world axis their base
     * bbox axis lies on.
     */
    private static final int[] AXIS_RGB = {0xE5483E, 0x6CCB3D, 0x3F7FEA};
    private static final int HOT_RGB = 0xFFE066;

    private static final int KIND_MOVE = 0;
    private static final int KIND_RING = 1;
    private static final int KIND_SCALE = 2;

    /**
     * Sizes are in screen pixels. Dividing by s turns them into world units, so the gizmo keeps
     * the same on-screen size at any zoom.
     */
    private static final float LEN_PX = 38;      // arrow / scale-axis length, screen px
    private static final float SHAFT_PX = 1f;    // shaft half-thickness
    private static final float CONE_LEN_PX = 10; // MOVE arrowhead length
    private static final float CONE_R_PX = 3.6f; // MOVE arrowhead half spread
    private static final float CUBE_PX = 3.2f;   // SCALE handle cube half-size
    private static final float RING_R_PX = 30;   // rotate ring radius
    private static final float TUBE_PX = 0.9f;   // rotate ring tube radius
    private static final int RING_SEGS = 48;
    private static final int SIDES = 6;

    /**
     * Only handles strictly closer than this many pixels can be grabbed or highlighted.
     */
    private static final double PICK_PX = 7.0;

    Mode mode = Mode.MOVE;
    Target target;

    private Matrix4f view;
    private float s = 1f;
    private boolean ready;
    private float[] sAx = new float[3], vAx = new float[3], tAx = new float[3];
    private float[] pivot = new float[3]; // gizmo anchor on the flag's bounding box, world coords
    private final float[] o = new float[3]; // live world origin (pivot + offset)
    private final float[][] local = new float[3][3]; // live bbox frame axes (rotation-applied)
    private final float[][] baseAxes = new float[3][]; // fixed bbox frame {sAx,vAx,tAx}

    private static final class Handle {
        final int kind;
        final int index;
        final float[] dir;
        final int rgb;

        Handle(int kind, int index, float[] dir, int rgb) {
            this.kind = kind;
            this.index = index;
            this.dir = dir;
            this.rgb = rgb;
        }
    }

    private final List<Handle> handles = new ArrayList<>();
    private Handle active;
    private double activePhi; // RING: tangent-local angle of the grab point on the ring
    // Drag session: the starting sizes, the starting values and the snap accumulator
    private final float[] size = {1, 1, 1}; // A0, V0, T0 at begin()
    private double[] startT;
    private double acc;
    private boolean lastCtrl;

    /** Start of a frame: store the view matrix and the flag's bbox frame. */
    void begin(Matrix4f view, float overlayScale, FlagData flag) {
        this.view = view;
        // The clamp keeps s positive, because every pixel-to-world conversion divides by it.
        this.s = Math.max(0.01f, overlayScale);
        if (flag == null) {
            ready = false;
            return;
        }
        // The side axis carries the side's sign, so uOff below is negated for negative sides and
        // pivot still lands on a real face.
        sAx = axis(flag.side().m_122434_(), flag.side().m_122421_() == Direction.AxisDirection.POSITIVE ? 1 : -1);
        vAx = axis(flag.vAxis(), 1);
        tAx = axis(flag.thickAxis(), 1);
        baseAxes[0] = sAx; // bbox local x ↔ world axis
        baseAxes[1] = vAx; // bbox local y ↔ world axis
        baseAxes[2] = tAx; // bbox local z ↔ world axis

        Direction side = flag.side();
        boolean positive = side.m_122421_() == Direction.AxisDirection.POSITIVE;
        BlockPos min = flag.min();
        BlockPos max = flag.max();
        // Example on X: a positive side with min.x=2 gives pivot.x=2. A negative side with max.x=5
        // gives uOff=-6, and with sAx.x=-1 that is pivot.x=6, the outer face of the max block.
        float uOff = positive ? min.m_123304_(side.m_122434_()) : -(max.m_123304_(side.m_122434_()) + 1f);
        size[0] = Math.max(1, flag.length()); // A0
        size[1] = Math.max(1, flag.span());    // V0
        size[2] = Math.max(1, max.m_123304_(flag.thickAxis()) - min.m_123304_(flag.thickAxis()) + 1); // T0
        float vMin = min.m_123304_(flag.vAxis());
        // Centre across the thickness, counting the far block's full width: min 3 and max 4 give
        // (3+4+1)/2 = 4.
        float tMid = (min.m_123304_(flag.thickAxis()) + max.m_123304_(flag.thickAxis()) + 1) / 2f;
        // Top edge along vAxis: vMin 10 with span 3 gives 13.
        float top = vMin + Math.max(1, flag.span());
        for (int i = 0; i < 3; i++) {
            pivot[i] = uOff * sAx[i] + top * vAx[i] + tMid * tAx[i];
        }
        ready = true;
    }

    private static float[] axis(Direction.Axis a, int sign) {
        return new float[]{a == Direction.Axis.X ? sign : 0, a == Direction.Axis.Y ? sign : 0, a == Direction.Axis.Z ? sign : 0};
    }

    private static float[] unit(int i) {
        float[] v = new float[3];
        v[i] = 1;
        return v;
    }

    /**
     * Assumes an axis-aligned vector. The first component above 0.5 wins, and Z is the fallback.
     */
    private static int dominant(float[] a) {
        return Math.abs(a[0]) > 0.5f ? 0 : Math.abs(a[1]) > 0.5f ? 1 : 2;
    }

    /**
     * A null mode means every button is toggled off. Nothing is drawn or grabbed, but the buttons
     * stay visible.
     */
    private boolean active() {
        return ready && mode != null && target != null && target.enabled();
    }

    /** Rebuild origin + handle frames from the live target values for the current mode. */
    private void layout(double[] t) {
        // Origin = pivot + offset (t[0..2]), in world blocks.
        for (int i = 0; i < 3; i++) o[i] = pivot[i] + (float) t[i];
        double[] r = new FlagTransform(t[0], t[1], t[2], t[3], t[4], t[5]).rotationMatrix();
        // Live bbox frame = applied rotation × fixed base axes
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Row-major r: local[i] = R · baseAxes[i], so scale handles follow the flag's
                // applied rotation.
                local[i][j] = (float) (r[j * 3] * baseAxes[i][0] + r[j * 3 + 1] * baseAxes[i][1] + r[j * 3 + 2] * baseAxes[i][2]);
            }
        }
        handles.clear();
        for (int i = 0; i < 3; i++) {
            // Move and rotate handles act along world axes. Only scale handles use the rotated
            // bbox frame.
            if (mode == Mode.MOVE) {
                handles.add(new Handle(KIND_MOVE, i, unit(i), AXIS_RGB[i]));
            } else if (mode == Mode.ROTATE) {
                handles.add(new Handle(KIND_RING, i, unit(i), AXIS_RGB[i]));
            } else {
                // dir aliases local[i], so a held handle's direction follows later layout() calls.
                handles.add(new Handle(KIND_SCALE, i, local[i], AXIS_RGB[dominant(baseAxes[i])]));
            }
        }
    }

    private float[] proj(float x, float y, float z) {
        Vector3f v = view.transformPosition(x, y, z, new Vector3f());
        return new float[]{v.x, v.y, v.z};
    }

    /** RING: a point on the circle around {@code h.index} at {@code phi} (tangent-local angle). */
    private float[] ringPoint(Handle h, double phi) {
        // The ring lies in the plane of the other two world axes. phi=0 points along axis
        // (index+1)%3.
        float r = RING_R_PX / s;
        float[] u = unit((h.index + 1) % 3), w = unit((h.index + 2) % 3);
        float c = (float) Math.cos(phi), sn = (float) Math.sin(phi);
        return new float[]{o[0] + r * (u[0] * c + w[0] * sn),
                o[1] + r * (u[1] * c + w[1] * sn),
                o[2] + r * (u[2] * c + w[2] * sn)};
    }

    /** Distance from point (px,py) to the screen segment (a→b). */
    private static double segDist(double px, double py, float ax, float ay, float bx, float by) {
        double dx = bx - ax, dy = by - ay;
        double l2 = dx * dx + dy * dy;
        // A zero-length segment measures the distance to endpoint a.
        double t = l2 < 1e-9 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / l2));
        double cx = ax + t * dx, cy = ay + t * dy;
        return Math.hypot(px - cx, py - cy);
    }

    /** Screen distance from a cursor position to a handle's visual (segment for MOVE/SCALE, polyline for RING). */
    private double distance(Handle h, double mx, double my) {
        if (h.kind == KIND_RING) {
            double best = Double.MAX_VALUE;
            float[] prev = null;
            // Going up to k == RING_SEGS closes the polyline back at phi = 2π.
            for (int k = 0; k <= RING_SEGS; k++) {
                float[] p = ringPoint(h, 2 * Math.PI * k / RING_SEGS);
                float[] q = proj(p[0], p[1], p[2]);
                if (prev != null) best = Math.min(best, segDist(mx, my, prev[0], prev[1], q[0], q[1]));
                prev = q;
            }
            return best;
        }
        float len = LEN_PX / s;
        float[] a = proj(o[0], o[1], o[2]);
        float[] b = proj(o[0] + h.dir[0] * len, o[1] + h.dir[1] * len, o[2] + h.dir[2] * len);
        return segDist(mx, my, a[0], a[1], b[0], b[1]);
    }

    private Handle pick(double mx, double my) {
        Handle best = null;
        double bd = PICK_PX;
        for (Handle h : handles) {
            double d = distance(h, mx, my);
            // Strict comparison keeps the earlier handle on ties.
            if (d < bd) {
                bd = d;
                best = h;
            }
        }
        return best;
    }

    /** Try to grab a handle at this cursor position. Returns true if the drag now belongs to the gizmo. */
    boolean press(double mx, double my) {
        if (!active()) return false;
        // Handles depend on the current values, so they are rebuilt before picking.
        layout(target.get());
        Handle h = pick(mx, my);
        if (h == null) return false;
        active = h;
        // Snapped steps are measured from this snapshot, so it must not change with later writes
        // to t.
        startT = target.get().clone();
        acc = 0;
        lastCtrl = false;
        if (h.kind == KIND_RING) {
            double bd = Double.MAX_VALUE;
            // 72 samples fix the grab angle to within 5°.
            for (int k = 0; k < 72; k++) {
                double phi = 2 * Math.PI * k / 72;
                float[] p = ringPoint(h, phi);
                float[] q = proj(p[0], p[1], p[2]);
                double d = Math.hypot(mx - q[0], my - q[1]);
                if (d < bd) {
                    bd = d;
                    activePhi = phi;
                }
            }
        }
        return true;
    }

    boolean dragging() {
        return active != null;
    }

    void release() {
        if (active == null) return;
        active = null;
        if (target != null) target.end();
    }

    /** Apply cursor movement to the grabbed handle: dx/dy are cursor deltas, shift/ctrl modifiers. */
    void drag(double dx, double dy, boolean shift, boolean ctrl) {
        if (active == null || !active() || target == null) return;
        double[] t = target.get();
        layout(t);
        Handle h = active;
        // Toggling ctrl re-bases the snapshot and the accumulator at the current values, so the
        // handle does not jump. A null snapshot also starts a fresh session here.
        if (ctrl != lastCtrl || startT == null) { // (re)start the snapped session from here
            startT = t.clone();
            acc = 0;
            lastCtrl = ctrl;
        }
        float len = LEN_PX / s;
        if (h.kind == KIND_MOVE) {
            float[] a = proj(o[0], o[1], o[2]);
            // A one-block vector on screen. Projecting the cursor delta and dividing by its
            // squared length gives blocks. If one block is 20 px along x, dx=10 moves 0.5 block.
            float[] b = proj(o[0] + h.dir[0], o[1] + h.dir[1], o[2] + h.dir[2]);
            double vx = b[0] - a[0], vy = b[1] - a[1];
            double l2 = vx * vx + vy * vy;
            if (l2 < 1e-3) return; // axis points at the camera: no usable screen direction
            double blocks = (dx * vx + dy * vy) / l2;
            if (ctrl) {
                acc += blocks;
                // Whole-block steps from the start value, so any starting fraction is kept.
                t[h.index] = startT[h.index] + Math.round(acc);
            } else {
                t[h.index] += blocks;
            }
        } else if (h.kind == KIND_SCALE) {
            float[] a = proj(o[0], o[1], o[2]);
            float[] b = proj(o[0] + h.dir[0] * len, o[1] + h.dir[1] * len, o[2] + h.dir[2] * len);
            double vx = b[0] - a[0], vy = b[1] - a[1];
            double px = Math.hypot(vx, vy);
            if (px < 4) return; // axis points at the camera: no usable screen direction
            double along = (dx * vx + dy * vy) / px; // pixels along the gizmo direction

            if (ctrl) {
                // len/px is blocks per pixel along the handle. A 2-block handle drawn 40 px long
                // turns a 20 px drag into 1 block.
                acc += along * len / px; // sizes are blocks — convert pixels to blocks
                // Current size in blocks at drag start. With base 4 and factor 1.5 that is 6. An
                // accumulated 2 blocks gives k = 8/6 ≈ 1.333.
                double cur0 = startT[6 + h.index] * size[h.index];
                // The 0.05 floor keeps the factor positive however far the drag goes back.
                double k = Math.max(0.05, (cur0 + Math.round(acc)) / cur0);
                // Shift scales all three factors by the same ratio.
                if (shift) {
                    for (int i = 6; i < 9; i++) t[i] = startT[i] * k;
                } else {
                    t[6 + h.index] = startT[6 + h.index] * k;
                }
            } else {
                // Applied per event and compounding. Dragging one on-screen handle length doubles
                // the size. The 14 px floor limits sensitivity on foreshortened handles.
                double k = Math.max(0.05, 1 + along / Math.max(px, 14)); // ~1 gizmo length = 2× the size
                if (shift) {
                    for (int i = 6; i < 9; i++) t[i] *= k;
                } else {
                    t[6 + h.index] *= k;
                }
            }
        } else {
            // Tangent sensitivity at the grab point: how much dragging 1 rad along the ring moves
            // the cursor on screen
            double phi = activePhi;
            float[] p0 = ringPoint(h, phi), p1 = ringPoint(h, phi + 0.01);
            float[] q0 = proj(p0[0], p0[1], p0[2]), q1 = proj(p1[0], p1[1], p1[2]);
            // Finite difference over 0.01 rad gives screen pixels per radian of ring travel.
            double vx = (q1[0] - q0[0]) / 0.01, vy = (q1[1] - q0[1]) / 0.01;
            double l2 = vx * vx + vy * vy;
            // Below 2 px per radian the ring is nearly edge-on.
            if (l2 < 4) return; // edge-on ring: no usable tangent
            // Radians along the tangent, clamped to ±0.6 rad per event to avoid spikes.
            double dphi = Math.max(-0.6, Math.min(0.6, (dx * vx + dy * vy) / l2));
            double[] n;
            if (ctrl) {
                acc += dphi;
                // Rounds to 15° steps: an accumulated 0.3 rad (≈17.2°) becomes 15°.
                double snapped = Math.round(Math.toDegrees(acc) / 15) * 15;
                double[] r0 = new FlagTransform(startT[0], startT[1], startT[2], startT[3], startT[4], startT[5]).rotationMatrix();
                // Rebuilt from the start matrix each event, so repeated snaps never drift.
                // Pre-multiplying makes the turn about the world axis.
                n = mul(axisAngle(h.index, Math.toRadians(snapped)), r0); // exact = R_a(n°) applied to the start rotation
            } else {
                double[] r = new FlagTransform(t[0], t[1], t[2], t[3], t[4], t[5]).rotationMatrix();
                // Free mode composes onto the current rotation incrementally.
                n = mul(axisAngle(h.index, dphi), r);
            }
            double[] deg = euler(n);
            t[3] = deg[0];
            t[4] = deg[1];
            t[5] = deg[2];
            // Advancing the grab angle keeps the tangent under the cursor as it travels around the
            // ring.
            activePhi = phi + dphi;
        }

        target.set(t);
    }

    /** Rotation by {@code a} radians about world axis {@code axis} (0=X,1=Y,2=Z), row-major 3x3. */
    private static double[] axisAngle(int axis, double a) {
        double c = Math.cos(a), sn = Math.sin(a);
        return switch (axis) {
            case 0 -> new double[]{1, 0, 0, 0, c, -sn, 0, sn, c};
            case 1 -> new double[]{c, 0, sn, 0, 1, 0, -sn, 0, c};
            default -> new double[]{c, -sn, 0, sn, c, 0, 0, 0, 1};
        };
    }

    /**
     * Row-major product a × b.
     */
    private static double[] mul(double[] a, double[] b) {
        double[] r = new double[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[i * 3 + j] = a[i * 3] * b[j] + a[i * 3 + 1] * b[3 + j] + a[i * 3 + 2] * b[6 + j];
            }
        }
        return r;
    }

    /** Row-major rotation matrix → Euler degrees (x, y, z), each wrapped. */
    private static double[] euler(double[] r) {
        // Inverts a row-major Rz·Ry·Rx, where r[6] = −sin(ry). The clamp keeps asin in domain
        // despite rounding.
        double sy = Math.max(-1, Math.min(1, -r[6]));
        double ry = Math.asin(sy), rx, rz;
        // Near ±90° pitch, x and z rotate about the same line. rz is fixed at 0 and the whole turn
        // goes into rx.
        if (Math.abs(sy) < 0.999999) {
            rx = Math.atan2(r[7], r[8]);
            rz = Math.atan2(r[3], r[0]);
        } else {
            rz = 0;
            rx = Math.atan2(r[1] * sy, r[4]);
        }
        return new double[]{FlagTransform.wrapDegrees(Math.toDegrees(rx)),
                FlagTransform.wrapDegrees(Math.toDegrees(ry)),
                FlagTransform.wrapDegrees(Math.toDegrees(rz))};
    }

    /** Draw the handles for the given cursor position (screen pixels). */
    void draw(Matrix4f m, int mx, int my) {
        if (!active()) return;
        double[] t = target.get();
        layout(t);
        Handle hot = active != null ? active : pick(mx, my);
        float u = 1f / s;

        // Depth test off so the gizmo shows over the world. Culling is off because opposite cube
        // faces share vertex order, so one of each pair winds inward.
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        // QUADS: every primitive must emit exactly four vertices.
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // Origin marker: a small grey cube at the live origin
        cube(bb, m, o, unit(0), unit(1), unit(2), 2.2f * u, 0xB0B0B0, 255);

        // Depth of the origin, the threshold for fading far ring segments.
        float zc = proj(o[0], o[1], o[2])[2];
        for (Handle h : handles) {
            int rgb = h == hot ? HOT_RGB : h.rgb;
            if (h.kind == KIND_RING) {
                ring(bb, m, h, rgb, zc, u);
                continue;
            }
            // Each shaft stops where the arrowhead or cube begins, so the pieces don't overlap.
            float len = LEN_PX / s;
            float[] tip = {o[0] + h.dir[0] * len, o[1] + h.dir[1] * len, o[2] + h.dir[2] * len};
            if (h.kind == KIND_MOVE) {
                float cl = CONE_LEN_PX * u;
                float[] mid = {tip[0] - h.dir[0] * cl, tip[1] - h.dir[1] * cl, tip[2] - h.dir[2] * cl};
                prism(bb, m, o, mid, SHAFT_PX * u, rgb, 255);
                cone(bb, m, mid, tip, CONE_R_PX * u, rgb, 255);
            } else {
                float ch = CUBE_PX * u; // line to the cube, then a solid cube handle
                float[] mid = {tip[0] - h.dir[0] * ch, tip[1] - h.dir[1] * ch, tip[2] - h.dir[2] * ch};
                prism(bb, m, o, mid, SHAFT_PX * u, rgb, 255);
                // Centred one half-size back, so the cube's outer face sits at the tip.
                float[] c = {tip[0] - h.dir[0] * ch, tip[1] - h.dir[1] * ch, tip[2] - h.dir[2] * ch};
                float[] p = perp(h.dir);
                float[] w = cross(h.dir, p);
                cube(bb, m, c, h.dir, p, w, ch, rgb, 255);
            }
        }
        // Ends the buffer and draws everything in one upload.
        BufferUploader.m_231202_(bb.m_231175_());
        RenderSystem.disableBlend();
    }

    private void ring(BufferBuilder bb, Matrix4f m, Handle h, int rgb, float zc, float u) {
        float hw = TUBE_PX * u;
        float[] a = h.dir; // tube minor axis = rotation axis
        float[][] prevCorner = null;
        boolean prevFront = true;
        for (int k = 0; k <= RING_SEGS; k++) {
            double phi = 2 * Math.PI * k / RING_SEGS;
            float[] p = ringPoint(h, phi);
            float[] er = {p[0] - o[0], p[1] - o[1], p[2] - o[2]}; // radial = tube major axis
            float l = (float) Math.sqrt(er[0] * er[0] + er[1] * er[1] + er[2] * er[2]);
            if (l > 1e-6f) {
                er[0] /= l;
                er[1] /= l;
                er[2] /= l;
            }
            float[][] c = new float[4][3];
            for (int i = 0; i < 3; i++) {
                c[0][i] = p[i] + er[i] * hw + a[i] * hw;
                c[1][i] = p[i] + er[i] * hw - a[i] * hw;
                c[2][i] = p[i] - er[i] * hw - a[i] * hw;
                c[3][i] = p[i] - er[i] * hw + a[i] * hw;
            }
            // Compares against the origin's depth, so the split follows the view's z convention.
            boolean front = proj(p[0], p[1], p[2])[2] >= zc; // on the camera side of the origin
            if (prevCorner != null) {
                // A segment fades only when both of its ends lie behind.
                int alpha = front || prevFront ? 255 : 90; // segments behind the origin are drawn faded
                for (int i = 0; i < 4; i++) {
                    // & 3 wraps corner 3 back to 0, closing the four tube sides.
                    int j = (i + 1) & 3;
                    quad(bb, m, prevCorner[i], c[i], c[j], prevCorner[j], rgb, alpha);
                }
            }
            prevCorner = c;
            prevFront = front;
        }
    }

    // ---- geometry ----

    private static void vtx(BufferBuilder bb, Matrix4f m, float[] p, int rgb, int a) {
        bb.m_252986_(m, p[0], p[1], p[2]).m_6122_(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, a).m_5752_();
    }

    private static void quad(BufferBuilder bb, Matrix4f m, float[] a, float[] b, float[] c, float[] d, int rgb, int alpha) {
        vtx(bb, m, a, rgb, alpha);
        vtx(bb, m, b, rgb, alpha);
        vtx(bb, m, c, rgb, alpha);
        vtx(bb, m, d, rgb, alpha);
    }

    private static float[] cross(float[] a, float[] b) {
        return new float[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static float[] perp(float[] d) {
        // Crosses with up unless d is nearly vertical, which keeps the cross product away from
        // zero.
        float[] h = Math.abs(d[1]) < 0.9f ? new float[]{0, 1, 0} : new float[]{1, 0, 0};
        float[] u = cross(d, h);
        float l = (float) Math.sqrt(u[0] * u[0] + u[1] * u[1] + u[2] * u[2]);
        return new float[]{u[0] / l, u[1] / l, u[2] / l};
    }

    private static float[] ringPt(float[] c, float[] u, float[] w, float r, int k, int n) {
        double a = 2 * Math.PI * k / n;
        float cs = (float) Math.cos(a), sn = (float) Math.sin(a);
        return new float[]{c[0] + r * (u[0] * cs + w[0] * sn),
                c[1] + r * (u[1] * cs + w[1] * sn),
                c[2] + r * (u[2] * cs + w[2] * sn)};
    }

    private static void prism(BufferBuilder bb, Matrix4f m, float[] p0, float[] p1, float r, int rgb, int alpha) {
        float[] d = {p1[0] - p0[0], p1[1] - p0[1], p1[2] - p0[2]};
        float l = (float) Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
        if (l < 1e-6f) return;
        d[0] /= l;
        d[1] /= l;
        d[2] /= l;
        float[] u = perp(d), w = cross(d, u);
        for (int k = 0; k < SIDES; k++) {
            quad(bb, m, ringPt(p0, u, w, r, k, SIDES), ringPt(p0, u, w, r, k + 1, SIDES),
                    ringPt(p1, u, w, r, k + 1, SIDES), ringPt(p1, u, w, r, k, SIDES), rgb, alpha);
        }
    }

    private static void cone(BufferBuilder bb, Matrix4f m, float[] p0, float[] p1, float r, int rgb, int alpha) {
        float[] d = {p1[0] - p0[0], p1[1] - p0[1], p1[2] - p0[2]};
        float l = (float) Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
        if (l < 1e-6f) return;
        d[0] /= l;
        d[1] /= l;
        d[2] /= l;
        float[] u = perp(d), w = cross(d, u);
        for (int k = 0; k < SIDES; k++) {
            // Repeating p1 turns each quad into a triangle toward the tip.
            quad(bb, m, ringPt(p0, u, w, r, k, SIDES), ringPt(p0, u, w, r, k + 1, SIDES), p1, p1, rgb, alpha);
        }
    }

    /** A cube of half-size {@code h} centred at {@code c}, oriented by the frame {@code (a,b,d)}. */
    private static void cube(BufferBuilder bb, Matrix4f m, float[] c, float[] a, float[] b, float[] d, float h, int rgb, int alpha) {
        float[][] axes = {a, b, d};
        for (int ax = 0; ax < 3; ax++) {
            float[] n = axes[ax];
            float[] p = axes[(ax + 1) % 3];
            float[] q = axes[(ax + 2) % 3];
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                float[] cc = new float[3];
                for (int i = 0; i < 3; i++) {
                    cc[i] = c[i] + n[i] * h * sgn;
                }
                float[][] v = new float[4][3];
                for (int i = 0; i < 3; i++) {
                    v[0][i] = cc[i] - p[i] * h - q[i] * h;
                    v[1][i] = cc[i] + p[i] * h - q[i] * h;
                    v[2][i] = cc[i] + p[i] * h + q[i] * h;
                    v[3][i] = cc[i] - p[i] * h + q[i] * h;
                }
                quad(bb, m, v[0], v[1], v[2], v[3], rgb, alpha);
            }
        }
    }

    // ===== Screen buttons (bottom-centre of the viewport) =====

    private static final int BTN_W = 22, BTN_H = 14, BTN_GAP = 2;

    private static int btnX(int i, int vx, int vw) {
        // Three buttons and two gaps are 70 px wide, centred. With vx=0 and vw=200, button i
        // starts at 65 + 24i.
        return vx + (vw - (3 * BTN_W + 2 * BTN_GAP)) / 2 + i * (BTN_W + BTN_GAP);
    }

    private static int btnY(int vy, int vh) {
        // The buttons sit 4 px above the viewport's bottom edge.
        return vy + vh - BTN_H - 4;
    }

    private int buttonAt(double mx, double my, int vx, int vy, int vw, int vh) {
        int by = btnY(vy, vh);
        // Half-open ranges, so adjacent edges never hit two buttons.
        if (my < by || my >= by + BTN_H) return -1;
        for (int i = 0; i < 3; i++) {
            int bx = btnX(i, vx, vw);
            if (mx >= bx && mx < bx + BTN_W) return i;
        }
        return -1;
    }

    boolean buttonsVisible() {
        return ready && target != null && target.enabled();
    }

    /** Handle a left-click: toggle the pressed mode button. Returns true if consumed. */
    boolean clickButton(double mx, double my, int vx, int vy, int vw, int vh) {
        if (!buttonsVisible()) return false;
        int i = buttonAt(mx, my, vx, vy, vw, vh);
        if (i < 0) return false;

        Mode picked = Mode.values()[i];
        // Clicking the selected mode clears it and hides the gizmo. Any grab in progress is
        // dropped.
        mode = mode == picked ? null : picked;
        active = null;
        return true;
    }

    /** Tooltip text under the cursor, if it hovers a button. */
    Component hintAt(double mx, double my, int vx, int vy, int vw, int vh) {
        if (!buttonsVisible()) return null;
        int i = buttonAt(mx, my, vx, vy, vw, vh);
        // Locale.ROOT keeps the key's lower-casing the same in every locale.
        return i < 0 ? null : Component.m_237115_("pelsara.menu.gizmo." + Mode.values()[i].name().toLowerCase(Locale.ROOT));
    }

    void drawButtons(GuiGraphics g, int vx, int vy, int vw, int vh, int mx, int my) {
        if (!buttonsVisible()) return;
        int hover = buttonAt(mx, my, vx, vy, vw, vh);
        int by = btnY(vy, vh);
        g.m_280168_().m_85836_();
        // Pushed forward in z so the buttons render above other GUI content. This is undone by the
        // pop below.
        g.m_280168_().m_252880_(0, 0, 300);
        for (int i = 0; i < 3; i++) {
            int bx = btnX(i, vx, vw);
            boolean sel = mode == Mode.values()[i];
            CreateStyle.button(g, bx, by, BTN_W, BTN_H, hover == i, true, sel, Component.m_237119_());
            // ARGB colours: the selected icon is pale green, the others pale gold.
            icon(g, i, bx + BTN_W / 2, by + BTN_H / 2, sel ? 0xFFE6F5E0 : CreateStyle.TEXT_LIGHT);
        }
        g.m_280168_().m_85849_();
    }

    private static void px(GuiGraphics g, int x, int y, int c) {
        g.m_280509_(x, y, x + 1, y + 1, c);
    }

    private static void icon(GuiGraphics g, int i, int cx, int cy, int c) {
        if (i == 0) { // move: four arrows, one per direction
            g.m_280509_(cx - 4, cy, cx + 5, cy + 1, c); // arrow stems
            g.m_280509_(cx, cy - 4, cx + 1, cy + 5, c);
            for (int k = 0; k < 3; k++) { // arrowheads
                g.m_280509_(cx - 4 + k, cy - k, cx - 3 + k, cy + k + 1, c);
                g.m_280509_(cx + 4 - k, cy - k, cx + 5 - k, cy + k + 1, c);
                g.m_280509_(cx - k, cy - 4 + k, cx + k + 1, cy - 3 + k, c);
                g.m_280509_(cx - k, cy + 4 - k, cx + k + 1, cy + 5 - k, c);
            }
        } else if (i == 1) { // rotate: open ring with an arrowhead
            for (int a = 30; a <= 330; a += 15) // open at the right
                px(g, cx + (int) Math.round(4 * Math.cos(Math.toRadians(a))), cy - (int) Math.round(4 * Math.sin(Math.toRadians(a))), c);
            g.m_280509_(cx + 2, cy - 5, cx + 6, cy - 4, c); // arrowhead: flat top bar +
            g.m_280509_(cx + 5, cy - 5, cx + 6, cy - 1, c); // vertical bar at the right
        } else { // scale: box with a diagonal arrow out of it
            g.m_280509_(cx - 4, cy - 1, cx + 2, cy, c); // top edge
            g.m_280509_(cx - 4, cy + 4, cx + 2, cy + 5, c); // bottom edge
            g.m_280509_(cx - 4, cy - 1, cx - 3, cy + 5, c); // left edge
            g.m_280509_(cx + 1, cy - 1, cx + 2, cy + 5, c); // right edge
            for (int k = 0; k <= 5; k++) // diagonal shaft
                px(g, cx - 1 + k, cy + 1 - k, c);
            g.m_280509_(cx + 1, cy - 5, cx + 6, cy - 4, c); // arrowhead
            g.m_280509_(cx + 5, cy - 5, cx + 6, cy, c);
        }
    }
}
