package com.pelsara.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.pelsara.FlagWorld;
import com.pelsara.flag.FlagTransform;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.RenderType;
import org.junit.jupiter.api.Test;
import standin.Game;
import standin.Ui;

class PreviewGizmoTest {
    /**
     * ARGB colours compared exactly with vertex colours; in these tests RED moves or turns on x,
     * GREEN moves on y and GREY marks the gizmo's centre.
     */
    private static final int RED = 0xFFE5483E, GREEN = 0xFF6CCB3D, GREY = 0xFFB0B0B0;
    /** Top-left of the preview's viewport. */
    private static int vx, vy;

    /** The designer of an assembled flag, with the preview's terrain built (12 frames). */
    private static void open() {
        DesignerScreenTest.open(true);
        AbstractWidget tab = Ui.find("pelsara.menu.props");
        // The panel starts 4 px right of and 18 px below the tab; the preview sits 12 px right of the 314 px panel.
        vx = tab.m_252754_() + 4 + 314 + 12 + FlagPreview.PAD;
        vy = tab.m_252907_() + 18 + FlagPreview.PAD;
        Ui.move(0, 0);
        for (int i = 0; i < 12; i++) Ui.render();
    }

    private static List<BufferUploader.Draw> frame() {
        // Clearing first makes draws() hold only the draws of the frame rendered next.
        BufferUploader.clear();
        Ui.render();
        return BufferUploader.draws();
    }

    /**
     * Render types are compared by identity, so the type passed in must be one taken from a
     * recorded draw.
     */
    private static List<Vertex> drawn(List<BufferUploader.Draw> frame, RenderType type) {
        List<Vertex> out = new ArrayList<>();
        for (BufferUploader.Draw d : frame) if (d.type() == type) out.addAll(d.buffer().vertices());
        return out;
    }

    /**
     * Every call renders a new frame, so results from two calls can differ if the view changed
     * between them.
     */
    private static List<Vertex> gizmo(int color) {
        List<Vertex> out = new ArrayList<>();
        for (BufferUploader.Draw d : frame()) {
            if (d.buffer().format() != DefaultVertexFormat.f_85815_) continue;
            for (Vertex v : d.buffer().vertices()) if (v.color() == color) out.add(v);
        }
        return out;
    }

    /**
     * Plain mean of x and y; an empty list gives NaN.
     */
    private static double[] centre(List<Vertex> vs) {
        double x = 0, y = 0;
        for (Vertex v : vs) {
            x += v.x();
            y += v.y();
        }
        return new double[] {x / vs.size(), y / vs.size()};
    }

    /**
     * The first vertex wins a tie; an empty list throws on get(0).
     */
    private static double[] farthest(List<Vertex> vs, double[] from) {
        Vertex best = vs.get(0);
        for (Vertex v : vs) if (Math.hypot(v.x() - from[0], v.y() - from[1]) > Math.hypot(best.x() - from[0], best.y() - from[1])) best = v;
        return new double[] {best.x(), best.y()};
    }

    /** Grabs an arrow or scale handle of a colour halfway along and drags it outward by half its length. */
    private static void dragHandle(int color) {
        // Example: origin (100, 100) and tip (140, 100) give a grab at (120, 100) and a release at
        // (140, 100).
        double[] o = centre(gizmo(GREY));
        double[] tip = farthest(gizmo(color), o);
        double gx = (o[0] + tip[0]) / 2, gy = (o[1] + tip[1]) / 2;
        Ui.drag(gx, gy, gx + (tip[0] - o[0]) / 2, gy + (tip[1] - o[1]) / 2, 0, 5);
    }

    private static void modeButton(int i) {
        // Buttons are 24 px apart, starting at the left edge of a 70 px strip centred in the
        // viewport; +11 reaches the centre of a button and the y is 11 px above the bottom of the
        // viewport. Button 1 turns drags into rotation and button 2 into scale; pressing 2 a
        // second time hides the gizmo.
        Ui.click(vx + (FlagPreview.VW - 70) / 2 + i * 24 + 11, vy + FlagPreview.VH - 11, 0);
    }

    private static FlagTransform sent() {
        // The tick carries the client's edit to the server before the transform is read.
        Game.tick();
        return FlagWorld.server().getTransform();
    }

    @Test
    void previewDrawsTheBackdropTheFlagAndTheGizmo() {
        open();
        List<BufferUploader.Draw> f = frame();
        List<Vertex> terrain = new ArrayList<>();
        for (BufferUploader.Draw d : f) if (d.buffer().format() == DefaultVertexFormat.f_85818_) terrain.addAll(d.buffer().vertices());
        // The 13x13 stone floor: top, bottom and rim faces; faces between two stones are culled.
        assertEquals((169 * 2 + 4 * 13) * 4, terrain.size());
        assertTrue(drawn(f, solid()).size() > 0);
        assertTrue(!gizmo(RED).isEmpty() && !gizmo(GREEN).isEmpty() && !gizmo(GREY).isEmpty());
    }

    @Test
    void orbitZoomPanAndSpaceMoveTheDrawnFlag() {
        open();
        RenderType solid = solid();
        double[] c0 = centre(drawn(frame(), solid));
        double w0 = width(drawn(frame(), solid));
        Ui.drag(vx + 10, vy + 10, vx + 40, vy + 10, 0, 3);
        assertNotEquals(c0[0], centre(drawn(frame(), solid))[0]);
        // Key 32 resets the view: the centre returns to its first x within 1e-4.
        Ui.key(32);
        assertEquals(c0[0], centre(drawn(frame(), solid))[0], 1e-4);

        Ui.scroll(vx + 10, vy + 10, 1);
        // One scroll notch widens the flag 1.18 times.
        assertEquals(w0 * 1.18, width(drawn(frame(), solid)), 1e-3);
        for (int i = 0; i < 12; i++) Ui.scroll(vx + 10, vy + 10, 1);
        // Thirteen notches would give 1.18^13, about 8.6, so the width must stop at a cap of 5
        // times.
        assertEquals(w0 * 5, width(drawn(frame(), solid)), 1e-3);
        Ui.key(32);

        // This drag, with 2 in place of the 0 used to orbit, pans: the flag's centre has to follow
        // the pointer exactly, 10 px right and 5 px down.
        Ui.drag(vx + 10, vy + 10, vx + 20, vy + 15, 2, 2);
        double[] c1 = centre(drawn(frame(), solid));
        assertEquals(c0[0] + 10, c1[0], 1e-3);
        assertEquals(c0[1] + 5, c1[1], 1e-3);
    }

    private static RenderType solid() {
        // The flag's render type is found by the "entity_solid" in its name; a frame without it
        // fails with an AssertionError.
        for (BufferUploader.Draw d : frame()) if (d.type() != null && d.type().toString().contains("entity_solid")) return d.type();
        throw new AssertionError("no flag drawn");
    }

    /**
     * An empty list gives negative infinity, because -MAX_VALUE - MAX_VALUE overflows.
     */
    private static double width(List<Vertex> vs) {
        double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
        for (Vertex v : vs) {
            lo = Math.min(lo, v.x());
            hi = Math.max(hi, v.x());
        }
        return hi - lo;
    }

    @Test
    void draggingAMoveArrowChangesOnlyItsAxisAndCtrlSnapsToBlocks() {
        open();
        dragHandle(RED);
        FlagTransform t = sent();
        assertTrue(t.dx() > 0, "dx " + t.dx());
        // A drag along the red arrow must leave the other two axes at exactly 0.
        assertEquals(0, t.dy());
        assertEquals(0, t.dz());

        // Ui.hold(2) stays on for the whole drag and is released before sent(); with it, dy has to
        // land on a whole number of at least one block.
        Ui.hold(2);
        dragHandle(GREEN);
        Ui.hold(0);
        t = sent();
        assertTrue(t.dy() >= 1 && t.dy() == Math.rint(t.dy()), "dy " + t.dy());
    }

    @Test
    void modeButtonsTurnTheDragIntoRotationOrScaleAndOffHidesTheGizmo() {
        open();
        modeButton(1);
        List<Vertex> ring = gizmo(RED);
        Vertex low = ring.get(0);
        // The largest screen y is the lowest point of the red ring on screen; a 15 px drag there
        // must turn only rx and move nothing.
        for (Vertex v : ring) if (v.y() > low.y()) low = v;
        Ui.drag(low.x(), low.y(), low.x() + 15, low.y(), 0, 3);
        FlagTransform t = sent();
        assertNotEquals(0, t.rx());
        assertEquals(0, t.ry(), 1e-9);
        assertEquals(0, t.rz(), 1e-9);
        assertEquals(0, t.dx());

        modeButton(2);
        // With Ui.hold(1) held, a drag on the green handle has to scale all three axes by the same
        // factor, above 1.
        Ui.hold(1);
        dragHandle(GREEN);
        Ui.hold(0);
        t = sent();
        assertTrue(t.su() > 1);
        assertEquals(t.su(), t.sv(), 1e-9);
        assertEquals(t.su(), t.st(), 1e-9);

        modeButton(2);
        assertTrue(gizmo(GREY).isEmpty());
    }
}
