package com.pelsara.client;

import com.pelsara.block.FlagpoleBaseBlock;
import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagAssembler;
import com.pelsara.flag.FlagData;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.common.Tags;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;

/**
 * The flagpole scene rendered straight into the GUI: the base block, the pole,
 * the flag through its real renderer, and a backdrop of the surrounding
 * terrain.
 *
 * The terrain is baked into meshes a few rows per frame and then just drawn
 * until it is rebuilt.
 */
final class FlagPreview {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Viewport size in GUI pixels. */
    static final int VW = 162, VH = 130;
    /** Padding around the viewport. */
    static final int PAD = 6;
    /** The whole preview element: viewport plus padding each side. */
    static final int W = VW + PAD * 2, H = VH + PAD * 2;

    /** Edge length of the sampled terrain cube, centred on the base. */
    private static final int AREA = 48;
    /** Ticks of elapsed time before terrain is retaken. */
    private static final int RESAMPLE_TICKS = 200;
    /** Terrain cut this far above the highest flag or pole block. */
    private static final int CUT_ABOVE = 2;

    final FlagGizmo gizmo = new FlagGizmo();

    float yaw = 40f, pitch = 30f;
    float zoom = 1f;
    boolean dragging;
    boolean panning;
    /** Screen-space pan, in GUI pixels added onto the model origin. */
    float panX, panY;

    // Terrain mesh: opaque and translucent apart, because they are different
    // blend states and must be submitted separately to ever look right.
    private static final class Mesh {
        /** x y z u v per vertex, packed. */
        float[] v = new float[5 * 4096];
        int[] c = new int[4096];
        int n;
        void vertex(float x, float y, float z, float u, float w, int argb) {
            // Only c is checked, because v is always five times c's length. Resizing one without
            // the other would overflow v.
            if (n == c.length) {
                c = Arrays.copyOf(c, n * 2);
                // Both arrays grow together so each vertex keeps five floats and one colour. At
                // 4096 vertices, c grows to 8192 entries and v to 40960.
                v = Arrays.copyOf(v, n * 10);
            }
            int o = n * 5;
            v[o] = x;
            v[o + 1] = y;
            v[o + 2] = z;
            v[o + 3] = u;
            v[o + 4] = w;
            c[n++] = argb;
        }
    }
    private Mesh opaque, translucent;
    private BlockPos meshBase;
    private long sampledAt = Long.MIN_VALUE;

    // The build in progress, created once per resample. Mutating the cached
    // meshes instead would be seen half-done mid-build; these only swap in when
    // complete.
    private static final int ROWS_PER_FRAME = 4;
    private Mesh bOpaque, bTranslucent;
    private boolean building;
    private int bX0, bZ0, bY0, bYTop, bRow;
    private BlockPos bBase;
    /** The base, the flag's own blocks and the pole column - kept out of the
     *  terrain so it does not draw through the real models. */
    private final Set<Long> skip = new HashSet<>();
    private final RandomSource rand = RandomSource.m_216327_();
    private boolean failedLogged;

    boolean inViewport(double vx, double vy, int px, int py) {
        // The right and bottom edges are excluded.
        return vx >= px + PAD && vx < px + PAD + VW && vy >= py + PAD && vy < py + PAD + VH;
    }

    void drag(double dvx, double dvy) {
        // When the pitch turns the view upside down, horizontal drag is reversed so the model
        // still follows the mouse. Pitch 170 plus a 20 drag gives 190, whose cosine is negative.
        // Java's % keeps the sign, so pitch stays between -360 and 360.
        float flip = Math.cos(Math.toRadians(pitch)) < 0 ? -1 : 1;
        yaw = (yaw + flip * (float) dvx * 0.7f) % 360f;
        pitch = (pitch + (float) dvy * 0.5f) % 360f;
    }

    void pan(double dvx, double dvy) {
        panX += (float) dvx;
        panY += (float) dvy;
    }

    void resetView() {
        yaw = 40f;
        pitch = 30f;
        zoom = 1f;
        panX = 0;
        panY = 0;
    }

    boolean gizmoPress(double mx, double my, int px, int py) {
        // The viewport's buttons claim a click before the gizmo rings can -
        // they sit on top of it.
        if (gizmo.clickButton(mx, my, px + PAD, py + PAD, VW, VH)) return true;
        return gizmo.press(mx, my);
    }

    boolean gizmoDragging() {
        return gizmo.dragging();
    }

    void gizmoDrag(double dvx, double dvy, boolean shift, boolean ctrl) {
        gizmo.drag(dvx, dvy, shift, ctrl);
    }

    void gizmoRelease() {
        gizmo.release();
    }

    /** Hint for the hovered ring or button. */
    Component gizmoHint(double mx, double my, int px, int py) {
        return gizmo.hintAt(mx, my, px + PAD, py + PAD, VW, VH);
    }

    void zoom(double delta) {
        // Zoom is clamped to 1..5 and steps by a factor of 1.18. From 1, ten steps in reach the
        // cap, since 1.18^10 is about 5.23. A zero delta counts as zooming out.
        zoom = (float) Math.max(1.0, Math.min(5.0, zoom * (delta > 0 ? 1.18 : 1 / 1.18)));
    }

    void render(GuiGraphics g, FlagpoleBaseBlockEntity be, int px, int py, float scale, float partialTick,
            int mx, int my) {
        // Without a level nothing is drawn at all, not even the panel.
        Level level = be.m_58904_();
        if (level == null) return;

        final int vx = px + PAD, vy = py + PAD;
        CreateStyle.panel(g, px - 4, py - 4, W + 8, H + 8);
        CreateStyle.inset(g, vx - 1, vy - 1, VW + 2, VH + 2, false, false);
        g.m_280509_(vx, vy, vx + VW, vy + VH, 0xFF161B24);

        BlockPos base = be.m_58899_();
        try {
            updateTerrain(level, base, be);
        } catch (Throwable t) {
            // Losing the backdrop is fine; losing the whole preview is not.
            building = false;
            if (!failedLogged) {
                failedLogged = true;
                LOGGER.error("Pelsara: terrain preview failed", t);
            }
        }
        Minecraft mc = Minecraft.m_91087_();
        g.m_280262_();
        // The viewport is multiplied by scale and rounded. With vx 100 and scale 2, the left edge
        // is 200.
        g.m_280588_(Math.round(vx * scale), Math.round(vy * scale), Math.round((vx + VW) * scale),
                Math.round((vy + VH) * scale));
        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        try {
            // Centre the view on the flag's vertical middle above the base.
            float fy = 2f;
            FlagData flag = be.getFlag();
            if (flag != null) {
                AABB b = flag.bounds(base);
                // The midpoint height of the flag's bounds above the base is clamped to 0..30.
                // Bounds from y 64 to 70 over a base at 60 give 7.
                fy = (float) Math.max(0, Math.min(30, (b.f_82289_ + b.f_82292_) / 2 - base.m_123342_()));
            }
            // This gives 2.25 to 11.25 GUI pixels per block. The negative y flips the model
            // upright, because GUI y grows downward.
            float s = 2.25f * zoom;
            // The gizmo gets the same transform the pose stack is given below.
            gizmo.begin(new Matrix4f()
                    .translate(vx + VW / 2f + panX, vy + 75.4f + panY, 0)
                    .scale(s, -s, s).rotate(Axis.f_252529_.m_252977_(pitch))
                    .rotate(Axis.f_252436_.m_252977_(yaw)).translate(-0.5f, -fy, -0.5f), s, flag);
            ps.m_252880_(vx + VW / 2f + panX, vy + 75.4f + panY, 250);
            ps.m_85841_(s, -s, s);
            ps.m_252781_(Axis.f_252529_.m_252977_(pitch));
            ps.m_252781_(Axis.f_252436_.m_252977_(yaw));
            // This centres the view on the middle of the base block horizontally and on fy
            // vertically.
            ps.m_252880_(-0.5f, -fy, -0.5f);

            // Terrain first, so the pole and flag draw over it.
            drawTerrain(ps.m_85850_().m_252922_());
            RenderSystem.enableDepthTest();

            Lighting.m_84931_();
            MultiBufferSource.BufferSource bs = g.m_280091_();
            // Full block and sky light.
            int full = 15728880;
            BlockRenderDispatcher blocks = mc.m_91289_();
            ps.m_85836_();
            blocks.renderSingleBlock(be.m_58900_(), ps, bs, full, OverlayTexture.f_118083_, ModelData.EMPTY, null);
            ps.m_85849_();
            for (BlockPos q : FlagAssembler.findPole(level, base, be.m_58900_().m_61143_(FlagpoleBaseBlock.FACING))) {
                ps.m_85836_();
                ps.m_252880_(q.m_123341_() - base.m_123341_(), q.m_123342_() - base.m_123342_(),
                        q.m_123343_() - base.m_123343_());
                blocks.renderSingleBlock(level.m_8055_(q), ps, bs, full, OverlayTexture.f_118083_, ModelData.EMPTY, null);
                ps.m_85849_();
            }
            // The real renderer, through the block entity render dispatcher.
            FlagpoleBaseRenderer.previewing = true;
            // The flag is cleared in finally, so a failing render cannot leave it set for later
            // renders.
            try {
                mc.m_167982_().m_112267_(be, partialTick, ps, bs);
            } finally {
                FlagpoleBaseRenderer.previewing = false;
            }
            g.m_280262_();
            // The gizmo last, over the model.
            gizmo.draw(ps.m_85850_().m_252922_(), mx, my);
        } catch (Throwable t) {
            if (!failedLogged) {
                failedLogged = true;
                LOGGER.error("Pelsara: flag preview failed", t);
            }
        } finally {
            // This balances the push before the try, even when drawing fails part way. Every inner
            // push above has its own pop.
            ps.m_85849_();
            // Clear depth so the GUI drawn after this is not hidden behind the model.
            RenderSystem.enableCull();
            RenderSystem.enableDepthTest();
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
            g.m_280618_();
        }
        // The viewport's buttons, drawn over the model.
        gizmo.drawButtons(g, vx, vy, VW, VH, mx, my);
    }

    /** Rebuild the backdrop when needed: the base moved, there is no mesh yet,
     *  or it is older than RESAMPLE_TICKS. For the same base the existing
     *  meshes stay on screen until the replacement finishes. */
    private void updateTerrain(Level level, BlockPos base, FlagpoleBaseBlockEntity be) {
        // A build for another base is abandoned. The next block then drops the old meshes, so
        // terrain from the old base is never drawn around the new one.
        if (building && !base.equals(bBase)) building = false;
        if (!base.equals(meshBase) && !building) {
            translucent = opaque = null;
        }
        if (!building && (opaque == null || !base.equals(meshBase)
                || level.m_46467_() - sampledAt > RESAMPLE_TICKS)) {
            startBuild(level, base, be);
        }
        if (!building) return;

        // At 4 rows of 48 columns per frame, a full cube takes 12 frames. That is at most 9216
        // block positions per frame.
        int end = Math.min(AREA, bRow + ROWS_PER_FRAME);
        while (bRow < end) {
            for (int j = 0; j < AREA; j++) buildColumn(level, bBase, bRow, j);
            bRow++;
        }
        // The finished meshes replace the shown ones only here, all at once, together with their
        // base and sample time.
        if (bRow >= AREA) {
            opaque = bOpaque;
            translucent = bTranslucent;
            meshBase = bBase;
            sampledAt = level.m_46467_();
            building = false;
        }
    }

    /** Capture the build inputs and start a fresh pair of mesh buffers. */
    private void startBuild(Level level, BlockPos base, FlagpoleBaseBlockEntity be) {
        building = true;
        bBase = base;
        bRow = 0;
        bOpaque = new Mesh();
        bTranslucent = new Mesh();
        // The cube spans 24 below to 23 above the base on each axis, before the top is cut.
        bX0 = base.m_123341_() - AREA / 2;
        bZ0 = base.m_123343_() - AREA / 2;
        bY0 = base.m_123342_() - AREA / 2;

        // Carve out the occupied volume: terrain drawn inside the flag or pole
        // would show through the real models.
        int top = base.m_123342_();
        skip.clear();
        // Positions are stored in the same long form that buildColumn, buried and faceVisible look
        // up.
        skip.add(base.m_121878_());
        FlagData flag = be.getFlag();
        if (flag != null) {
            for (FlagData.Entry e : flag.entries()) {
                BlockPos q = base.m_121955_(e.rel());
                skip.add(q.m_121878_());
                top = Math.max(top, q.m_123342_());
            }
            // Pole entries only raise the cut height. They are not carved out.
            for (FlagData.Entry e : flag.poleEntries()) top = Math.max(top, base.m_121955_(e.rel()).m_123342_());
        }
        for (BlockPos q : FlagAssembler.findPole(level, base, be.m_58900_().m_61143_(FlagpoleBaseBlock.FACING))) {
            skip.add(q.m_121878_());
            top = Math.max(top, q.m_123342_());
        }
        // Cut the top of the cube at CUT_ABOVE over the highest flag or pole block.
        bYTop = Math.min(base.m_123342_() + AREA / 2 - 1, top + CUT_ABOVE);
    }

    /** Emit one column's blocks and fluid surfaces into the build meshes. */
    private void buildColumn(Level level, BlockPos base, int i, int j) {
        int wx = bX0 + i, wz = bZ0 + j;
        // Never force a chunk in to draw a backdrop.
        if (!level.m_7232_(wx >> 4, wz >> 4)) return;
        // Chunk tint, so terrain is not one undifferentiated sheet.
        float chunk = (((wx >> 4) + (wz >> 4)) & 1) == 0 ? 1f : 0.9f;
        // The sampled range is also clamped to the level's build height.
        int yMin = Math.max(bY0, level.m_141937_()), yMax = Math.min(bYTop, level.m_151558_() - 1);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = yMin; y <= yMax; y++) {
            pos.m_122178_(wx, y, wz);
            // Ore is swapped before the air and shape tests, so it is treated exactly as the block
            // it is shown as.
            BlockState st = disguiseOre(level.m_8055_(pos));
            if (st.m_60795_() || skip.contains(pos.m_121878_())) continue;

            RenderShape shape = st.m_60799_();
            FluidState fs = st.m_60819_();
            // Apart from a fluid surface, a state that does not render as a model adds nothing.
            if (shape != RenderShape.MODEL) {
                // A fluid only shows where no fluid is directly above it.
                if (!fs.m_76178_() && level.m_6425_(pos.m_7494_()).m_76178_())
                    addFluidTop(level, base, pos, fs, chunk);
                continue;
            }
            // Buried leaves are skipped; everything else is drawn.
            if (st.m_60734_() instanceof LeavesBlock && buried(level, pos)) continue;
            addBlock(level, base, pos, st, chunk);
        }
    }

    /** Resolve ore to its host rock for display. */
    private static BlockState disguiseOre(BlockState st) {
        // The specific cases come first. Anything else tagged as ore falls through to the last,
        // generic case.
        if (st.m_60713_(Blocks.f_50722_)) return Blocks.f_50134_.m_49966_();
        if (st.m_60713_(Blocks.f_50706_)) return Blocks.f_50730_.m_49966_();
        if (st.m_204336_(Tags.Blocks.ORES_IN_GROUND_NETHERRACK)) return Blocks.f_50134_.m_49966_();
        if (st.m_204336_(Tags.Blocks.ORES_IN_GROUND_DEEPSLATE)) return Blocks.f_152550_.m_49966_();
        if (st.m_204336_(Tags.Blocks.ORES_IN_GROUND_STONE)
                || st.m_204336_(Tags.Blocks.ORES)) return Blocks.f_50069_.m_49966_();
        return st;
    }

    /** True when every neighbour is non-air terrain inside the cube: this cannot show. */
    private boolean buried(Level level, BlockPos pos) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            // A neighbour outside the cube, carved out, or air makes the block count as showing.
            if (!inCube(level, n) || skip.contains(n.m_121878_()) || level.m_8055_(n).m_60795_()) return false;
        }
        return true;
    }

    /** Whether p lies inside the sampled cube, within build height, in a loaded chunk. */
    private boolean inCube(Level level, BlockPos p) {
        return p.m_123341_() >= bX0 && p.m_123341_() < bX0 + AREA
                && p.m_123343_() >= bZ0 && p.m_123343_() < bZ0 + AREA
                && p.m_123342_() >= Math.max(bY0, level.m_141937_())
                && p.m_123342_() <= Math.min(bYTop, level.m_151558_() - 1)
                && level.m_7232_(p.m_123341_() >> 4, p.m_123343_() >> 4);
    }

    /** A face towards a neighbour outside the cube or in a carved-out position
     *  is always drawn, so the edges read as a surface. */
    private boolean faceVisible(Level level, BlockState st, BlockPos pos, Direction dir) {
        BlockPos n = pos.m_121945_(dir);
        if (!inCube(level, n) || skip.contains(n.m_121878_())) return true;
        return Block.m_152444_(st, level, pos, dir, n);
    }

    /** One quad for a fluid's top surface, using its still texture, tint and
     *  height; water goes into the translucent mesh, other fluids the opaque one. */
    private void addFluidTop(Level level, BlockPos base, BlockPos pos, FluidState fs, float chunk) {
        Minecraft mc = Minecraft.m_91087_();
        IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fs);
        TextureAtlasSprite sprite = mc.m_91258_(TextureAtlas.f_118259_).apply(ext.getStillTexture());
        int tint = ext.getTintColor(fs, level, pos);
        boolean water = fs.m_205070_(FluidTags.f_13131_);
        // Each tint channel is scaled by the chunk brightness, so 200 becomes 180 in a dimmed
        // chunk.
        int r = (int) (((tint >> 16) & 0xff) * chunk), g = (int) (((tint >> 8) & 0xff) * chunk),
                b = (int) ((tint & 0xff) * chunk);
        // Water gets alpha 190, so it shows what lies below. Other fluids are fully opaque.
        int argb = (water ? 190 : 255) << 24 | r << 16 | g << 8 | b;
        Mesh m = water ? bTranslucent : bOpaque;

        float x = pos.m_123341_() - base.m_123341_();
        // The quad sits at the fluid's own height within its block, not at the block top.
        float y = pos.m_123342_() - base.m_123342_() + fs.m_76155_(level, pos);
        float z = pos.m_123343_() - base.m_123343_();
        float u0 = sprite.m_118409_(), u1 = sprite.m_118410_(), v0 = sprite.m_118411_(), v1 = sprite.m_118412_();
        m.vertex(x, y, z, u0, v0, argb);
        m.vertex(x + 1, y, z, u1, v0, argb);
        m.vertex(x + 1, y, z + 1, u1, v1, argb);
        m.vertex(x, y, z + 1, u0, v1, argb);
    }

    /** Every render layer of the model this state draws with, baked to
     *  coordinates relative to the base and shaded as it lies. */
    private void addBlock(Level level, BlockPos base, BlockPos pos, BlockState st, float chunk) {
        Minecraft mc = Minecraft.m_91087_();
        BakedModel model = mc.m_91289_().m_110910_(st);
        float ox = pos.m_123341_() - base.m_123341_();
        float oy = pos.m_123342_() - base.m_123342_();
        float oz = pos.m_123343_() - base.m_123343_();
        for (RenderType rt : model.getRenderTypes(st, rand, ModelData.EMPTY)) {
            Mesh m = rt == RenderType.m_110466_() ? bTranslucent : bOpaque;
            // Index -1 stands for the null direction, the quads not tied to any side, which are
            // always emitted. Indexes 0 to 5 are the six sides, each dropped when faceVisible says
            // it is hidden.
            for (int di = -1; di < 6; di++) {
                Direction dir = di < 0 ? null : Direction.values()[di];
                if (dir != null && !faceVisible(level, st, pos, dir)) continue;
                // The same seed is used before every getQuads call. Every block and side then
                // picks the same random model variant, and a rebuild reproduces the previous mesh.
                rand.m_188584_(42L);
                for (BakedQuad q : model.getQuads(st, dir, rand, ModelData.EMPTY, rt)) {
                    float shade = (q.m_111307_() ? level.m_7717_(q.m_111306_(), true) : 1f) * chunk;
                    // Block colour tint multiplied into the shade.
                    float cr = shade, cg = shade, cb = shade;
                    if (q.m_111305_() >= 0) {
                        int tint = mc.m_91298_().m_92577_(st, level, pos, q.m_111305_());
                        // A white tint leaves the shade unchanged, so it is skipped.
                        if (tint != 0xFFFFFFFF) {
                            cr *= ((tint >> 16) & 0xFF) / 255f;
                            cg *= ((tint >> 8) & 0xFF) / 255f;
                            cb *= (tint & 0xFF) / 255f;
                        }
                    }
                    // Each channel is clamped to 255. A shade of 0.9 times a tint channel of 128
                    // gives 0.45, stored as 114.
                    int argb = 0xFF000000 | Math.min(255, (int) (cr * 255)) << 16
                            | Math.min(255, (int) (cg * 255)) << 8 | Math.min(255, (int) (cb * 255));
                    int[] vd = q.m_111303_();
                    // This assumes 8 ints per vertex, with the position at offsets 0-2 and the
                    // texture coordinates at 4-5.
                    for (int k = 0; k < 4; k++) {
                        int o = k * 8;
                        m.vertex(ox + Float.intBitsToFloat(vd[o]), oy + Float.intBitsToFloat(vd[o + 1]),
                                oz + Float.intBitsToFloat(vd[o + 2]),
                                Float.intBitsToFloat(vd[o + 4]), Float.intBitsToFloat(vd[o + 5]), argb);
                    }
                }
            }
        }
    }

    private void drawTerrain(Matrix4f m) {
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172814_);
        RenderSystem.setShaderTexture(0, TextureAtlas.f_118259_);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        // Opaque terrain goes first, so translucent water blends over what is already drawn.
        drawMesh(opaque, m, false);
        drawMesh(translucent, m, true);
        // Blend is turned off and cull back on, leaving this state for the block models drawn
        // next.
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
    }

    private static void drawMesh(Mesh mesh, Matrix4f m, boolean blend) {
        if (mesh == null || mesh.n == 0) return;
        if (blend) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        } else {
            RenderSystem.disableBlend();
        }
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
        for (int i = 0; i < mesh.n; i++) {
            int o = i * 5, c = mesh.c[i];
            bb.m_252986_(m, mesh.v[o], mesh.v[o + 1], mesh.v[o + 2])
                    .m_6122_((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff, c >>> 24)
                    .m_7421_(mesh.v[o + 3], mesh.v[o + 4]).m_5752_();
        }
        BufferUploader.m_231202_(bb.m_231175_());
    }
}
