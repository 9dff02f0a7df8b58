package com.pelsara.client;

import com.pelsara.FlagClientConfig;
import com.pelsara.FlagConfig;
import com.pelsara.ModRegistry;
import com.pelsara.block.FlagpoleBaseBlock;
import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagData;
import com.pelsara.flag.FlagPresets;
import com.pelsara.flag.FlagProfile;
import com.pelsara.flag.FlagResample;
import com.pelsara.flag.FlagStyle;
import com.pelsara.flag.FlagTransform;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Renders a flagpole base: the flag's blocks, either as an animated cloth mesh or as static
 * block models, the pole blocks, and compass labels on the base while it is looked at.
 */
public class FlagpoleBaseRenderer implements BlockEntityRenderer<FlagpoleBaseBlockEntity> {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Sentinel cached when mesh building failed for a flag. */
    private static final Object FAILED = new Object();
    /**
     * Values are a FlagMesh or FAILED. Keys are weak, so a flag that is no longer referenced drops
     * out of the cache. Caching FAILED means a flag whose mesh failed to build is not retried or
     * logged again every frame until clearCache runs.
     */
    private static final Map<FlagData, Object> MESHES = Collections.synchronizedMap(new WeakHashMap<>());

    /** True while a floating preview model renders (suppresses compass annotations). */
    static boolean previewing;

    /**
     * Drop all cached meshes, resampled variants, block views and pole plans.
     */
    public static void clearCache() {
        // Iterating a synchronizedMap's views needs the map's own lock. Meshes are closed before
        // the map is cleared so their resources are released, not just forgotten.
        synchronized (MESHES) {
            for (Object o : MESHES.values()) {
                closeMesh(o);
            }
            MESHES.clear();
        }
        // Variant meshes are keyed by the variant's FlagData in MESHES, so the loop above has
        // already closed them.
        VARIANTS.clear();
        STATIC_VIEWS.clear();
        POLE_PLANS.clear();
    }

    /** One quad batch of a pole block, bound to the render type that draws it. */
    private static final class PolePart {
        final RenderType type;
        final java.util.List<BakedQuad> quads = new java.util.ArrayList<>();

        PolePart(RenderType type) {
            this.type = type;
        }
    }

    /**
     * A pole block with pre-baked quads grouped by render type, plus its tint color and the
     * source block used for light sampling.
     */
    private static final class PoleBlock {
        final BlockPos rel; // position relative to the base
        final BlockPos src; // source block for light sampling; may be null
        final float r, g, b;
        final java.util.List<PolePart> parts = new java.util.ArrayList<>();

        PoleBlock(BlockPos rel, BlockPos src, float r, float g, float b) {
            this.rel = rel;
            this.src = src;
            this.r = r;
            this.g = g;
            this.b = b;
        }
    }

    /**
     * Build one flat-cube pole block's quad batches into {@code plan}; false when the model
     * has no particle sprite or render type, so the caller falls back to the regular
     * pole-block paths.
     */
    private boolean flatCube(PolePlan plan, FlagData.Entry e, BlockPos src, FlagBlockView view, BlockPos base, java.util.Set<BlockPos> flatPole, Map<BlockPos, BlockState> at, RandomSource rand) {
        BlockState st = e.state();
        BlockPos pos = base.m_121955_(e.rel());
        BakedModel model = dispatcher.m_110910_(st);
        ModelData md = e.beTag() != null ? view.modelData(model, st, pos) : ModelData.EMPTY;
        TextureAtlasSprite sprite = model.getParticleIcon(md);
        RenderType rt = null;
        for (RenderType t : model.getRenderTypes(st, rand, md)) {
            rt = t;
            break;
        }
        if (sprite == null || rt == null) {
            return false;
        }
        int tint = -1;
        boolean tinted = false;
        // Faces are scanned from the unculled set (di = -1) through the six directions. The first
        // quad with a tint index decides the color. If none is found, tint stays -1, which unpacks
        // to 1, 1, 1 (untinted).
        for (int di = -1; di < 6 && !tinted; di++) {
            // The random is reseeded to the same value before every getQuads call. This keeps
            // randomized models picking the same variant for each face and on every rebuild.
            rand.m_188584_(42L);
            for (BakedQuad q : model.getQuads(st, di < 0 ? null : Direction.values()[di], rand, md, rt)) {
                if (q.m_111305_() >= 0) {
                    tint = Minecraft.m_91087_().m_91298_().m_92577_(st, view, pos, q.m_111305_());
                    tinted = true;
                    break;
                }
            }
        }
        PoleBlock pb = new PoleBlock(e.rel(), src, (tint >> 16 & 255) / 255f, (tint >> 8 & 255) / 255f, (tint & 255) / 255f);
        // Chunk render types are mapped to entity render types because these quads are emitted
        // through the block entity's MultiBufferSource.
        PolePart part = new PolePart(net.minecraftforge.client.RenderTypeHelper.getEntityRenderType(rt, false));
        part.quads.addAll(FlagCubes.quads(sprite, tinted, dir -> {
            BlockPos nr = e.rel().m_121945_(dir);
            if (flatPole.contains(nr)) {
                return true; // neighbour flat cube on the shared boundary: that face is culled
            }
            BlockState n = at.get(nr);
            // Occlusion is tested against an empty getter at the origin, so the result depends
            // only on the neighbour's state, not on the world around the base.
            return n != null
                    && n.m_60804_(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);
        }));
        // A flat cube with every face culled adds nothing but still returns true. The block is
        // fully hidden, so it must not fall back to its regular model.
        if (!part.quads.isEmpty()) {
            pb.parts.add(part);
            plan.simple.add(pb);
        }
        return true;
    }

    /** A flag's pole split into pre-baked blocks and blocks drawn through the dispatcher. */
    private static final class PolePlan {
        final java.util.List<PoleBlock> simple = new java.util.ArrayList<>();
        final java.util.List<FlagData.Entry> complex = new java.util.ArrayList<>();
        /** Source blocks, parallel to {@link #complex} (entries may be null). */
        final java.util.List<BlockPos> complexSrc = new java.util.ArrayList<>();
    }

    /** Cached pole plans per flag. */
    private static final Map<FlagData, PolePlan> POLE_PLANS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Build (once) a flag's pole rendering plan. */
    private PolePlan polePlan(FlagData flag, Level level, BlockPos base) {
        PolePlan plan = POLE_PLANS.get(flag);
        if (plan != null) return plan;
        plan = new PolePlan();
        Map<BlockPos, BlockState> at = new HashMap<>();
        for (FlagData.Entry e : flag.poleEntries()) {
            at.put(e.rel(), e.state());
        }
        RandomSource rand = RandomSource.m_216327_();
        // Pole blocks repeating an earlier source block render as flat cubes when their
        // model is partial; the first block of each source keeps its regular model.
        BlockPos[] poleSrc = FlagResample.poleSources(flag);
        FlagBlockView flatView = null;
        java.util.Set<BlockPos> flatPole = new java.util.HashSet<>();
        if (poleSrc != null) {
            flatView = STATIC_VIEWS.computeIfAbsent(flag,
                    f -> new FlagBlockView(level, base, f));
            java.util.Set<BlockPos> firstOfSource = new java.util.HashSet<>();
            for (int pi = 0; pi < flag.poleEntries().size(); pi++) {
                FlagData.Entry e = flag.poleEntries().get(pi);
                // poleSrc may be shorter than the pole entry list. Entries past its end count as
                // having no source block.
                BlockPos src = pi < poleSrc.length ? poleSrc[pi] : null;
                // Set.add returns false for a repeated source. A block without a source always
                // counts as first, so it is never flattened.
                boolean first = src == null || firstOfSource.add(src);
                if (!first && FlagCubes.partial(e.state(), flatView, base.m_121955_(e.rel()))) {
                    flatPole.add(e.rel());
                }
            }
        }
        for (int pi = 0; pi < flag.poleEntries().size(); pi++) {
            FlagData.Entry e = flag.poleEntries().get(pi);
            BlockPos src = poleSrc != null && pi < poleSrc.length ? poleSrc[pi] : null;
            BlockState st = e.state();
            // If flatCube declines (no sprite or render type), the block continues into the
            // regular complex or simple paths below.
            if (flatPole.contains(e.rel()) && flatView != null
                    && flatCube(plan, e, src, flatView, base, flatPole, at, rand)) {
                continue;
            }
            // Blocks with block entity data or a non-MODEL render shape cannot be pre-baked. They
            // are drawn through the dispatcher every frame instead.
            if (e.beTag() != null || st.m_60799_() != net.minecraft.world.level.block.RenderShape.MODEL) {
                plan.complex.add(e);
                plan.complexSrc.add(src);
                continue;
            }
            // Tint is sampled once per plan with no level or position, using tint index 0.
            // Position-dependent tints are therefore not reflected here.
            int tint = Minecraft.m_91087_().m_91298_().m_92577_(st, null, null, 0);
            PoleBlock pb = new PoleBlock(e.rel(), src, (tint >> 16 & 255) / 255f, (tint >> 8 & 255) / 255f, (tint & 255) / 255f);
            BakedModel model = dispatcher.m_110910_(st);
            for (RenderType rt : model.getRenderTypes(st, rand, ModelData.EMPTY)) {
                PolePart part = new PolePart(net.minecraftforge.client.RenderTypeHelper.getEntityRenderType(rt, false));
                // di = -1 selects the unculled quads (null direction). 0 to 5 index
                // Direction.values().
                for (int di = -1; di < 6; di++) {
                    Direction dir = di < 0 ? null : Direction.values()[di];
                    BlockState n;
                    if (dir != null && (n = at.get(e.rel().m_121945_(dir))) != null
                            && n.m_60804_(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.f_121853_)) {
                        continue; // neighbour pole block hides this face
                    }
                    rand.m_188584_(42L);
                    part.quads.addAll(model.getQuads(st, dir, rand, ModelData.EMPTY, rt));
                }
                if (!part.quads.isEmpty()) {
                    pb.parts.add(part);
                }
            }
            if (!pb.parts.isEmpty()) {
                plan.simple.add(pb);
            } // blocks without quads are skipped entirely
        }
        // The plan is built only once per flag and is reused until clearCache. Face culling and
        // flat-cube decisions are frozen at build time.
        POLE_PLANS.put(flag, plan);
        return plan;
    }

    /** Block views of a flag, used for model data lookups. */
    private static final Map<FlagData, FlagBlockView> STATIC_VIEWS = Collections.synchronizedMap(new WeakHashMap<>());

    public FlagpoleBaseRenderer(BlockEntityRendererProvider.Context ctx) {
        dispatcher = ctx.m_173584_();
    }

    private static final float TEXT_SCALE = 0.03f;
    /** Compass label colors: normal, selected side, and the text outline. */
    private static final int COLOR_NORMAL = 0xFFFFFFFF;
    private static final int COLOR_SELECTED = 0xFFFFAA00;
    private static final int OUTLINE = 0xFF000000;
    /** How far side labels are shifted toward the facing direction. */
    private static final double LABEL_ALONG = 0.25;
    private final BlockRenderDispatcher dispatcher;

    @Override
    public void m_6922_(FlagpoleBaseBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        Level level = be.m_58904_();
        // The block entity was removed or its block replaced. The base mesh and every resampled
        // variant mesh are released so their resources do not linger until the weak keys clear.
        if (be.m_58901_() || level == null || !level.m_8055_(be.m_58899_()).m_60713_(ModRegistry.FLAGPOLE_BASE.get())) {
            // removed block entity or replaced block: release the cached meshes and skip
            // all drawing
            if (be.getFlag() != null) {
                closeMesh(MESHES.remove(be.getFlag()));
                dropVariants(be.getFlag());
            }
            return;
        }
        if (!previewing) {
            renderCompass(be, poseStack, buffer);
        }
        if (be.getFlag() == null || be.m_58904_() == null) {
            return;
        }
        // The static path is taken when animation is off or renderAnimated declines: no profile,
        // or mesh building failed.
        if (!FlagClientConfig.animated() || !renderAnimated(be, partialTick, poseStack, buffer)) {
            renderStatic(be, poseStack, buffer);
        }
    }

    // === Flag resampling ===
    //
    // With texture scaling the flag is resampled to a different cell grid; the scale left
    // over after rounding to whole cells is applied as a residual factor.

    /** A resampled flag, its profile and the residual scale factors. */
    private record Variant(FlagData data, FlagProfile profile, double sFactor, double vFactor) { }

    /** Cache marker for a resampling that produced no flag. */
    private static final Object NO_VARIANT = new Object();
    /** Number of distinct texture-scale values kept resampled per flag (LRU). */
    private static final int MAX_VARIANTS = 6;
    /** flag → (sample-grid key → variant | NO_VARIANT). Weak keys. */
    private static final Map<FlagData, Map<Long, Object>> VARIANTS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The sampling variant for this transform, or null when resampling isn't viable (see
     * {@link FlagResample#apply}); callers fall back to the untouched base flag.
     */
    private static Variant variant(FlagData flag, FlagTransform t) {
        int nS = FlagResample.cells(t.su(), flag.length());
        int nV = FlagResample.cells(t.sv(), flag.span());
        double sFactor = FlagResample.residual(1.0, flag.length(), nS);
        double vFactor = FlagResample.residual(1.0, flag.span(), nV);
        // With an unchanged grid, the returned variant wraps the flag itself. The base flag's
        // cached mesh is therefore reused, and nothing is stored in VARIANTS.
        if (nS == flag.length() && nV == flag.span()) {
            // grid unchanged: use the flag itself with only the residual scale
            return makeVariant(flag, sFactor, vFactor);
        }
        // nS fills the high 32 bits and nV the low 32. The mask keeps a negative nV from
        // sign-extending over nS. Example: nS = 3, nV = 5 gives 0x0000000300000005.
        long key = ((long) nS << 32) | (nV & 0xFFFFFFFFL);
        // Capped LRU per flag: when the cap evicts a variant, its mesh is closed as well
        Map<Long, Object> m;
        synchronized (VARIANTS) {
            // Access order (true) makes get() refresh an entry, which turns this into an LRU.
            // After a put takes the map past six entries, the eldest is evicted and its mesh
            // closed. NO_VARIANT markers are evicted without closing anything.
            m = VARIANTS.computeIfAbsent(flag, f -> new java.util.LinkedHashMap<Long, Object>(8, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest) {
                    if (size() <= MAX_VARIANTS) {
                        return false;
                    }
                    if (eldest.getValue() instanceof Variant v) {
                        closeMesh(MESHES.remove(v.data));
                    }
                    return true;
                }
            });
        }
        Object o = m.get(key);
        if (o == null) {
            // The resample limit is at least 8192 entries, or the original entry count if larger.
            int cap = Math.max(8192, flag.entries().size());
            FlagData data = FlagResample.apply(flag, nS, nV, cap);
            o = data == null ? NO_VARIANT : makeVariant(data, sFactor, vFactor);
            m.put(key, o);
        }
        return o instanceof Variant v ? v : null;
    }

    private static Variant makeVariant(FlagData data, double sFactor, double vFactor) {
        FlagProfile p = FlagProfile.of(data.length(), data.span(), data.entries().size(),
                FlagConfig.weightThresholds());
        return new Variant(data, p, sFactor, vFactor);
    }

    /** Drop all cached variants of a flag and their meshes. */
    private static void dropVariants(FlagData flag) {
        Map<Long, Object> m = VARIANTS.remove(flag);
        if (m == null) {
            return;
        }
        for (Object o : m.values()) {
            if (o instanceof Variant v) {
                closeMesh(MESHES.remove(v.data));
            }
        }
    }

    /** Close a cached flag mesh. */
    private static void closeMesh(Object o) {
        if (o instanceof FlagMesh m) {
            m.close();
        }
    }

    // === Animated rendering ===

    private boolean renderAnimated(FlagpoleBaseBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        FlagData flag = be.getFlag();
        FlagProfile profile = be.getProfile();
        Level level = be.m_58904_();
        if (profile == null) {
            return false;
        }

        // partialTick is added so the cloth animates smoothly between game ticks.
        double tick = level.m_46467_() + (double) partialTick;
        float wind = be.getEffectiveWind(partialTick);

        // While this flag's settings screen is open the live style and transform are shown;
        // otherwise the active preset decides
        boolean editing = be.m_58899_().equals(FlagSettingsScreen.editing);
        FlagStyle style = be.getStyle();
        FlagTransform transform = be.getTransform();
        if (!editing) {
            FlagPresets.Result resolved = be.resolve(wind, level.m_46468_());
            style = resolved.style();
            transform = resolved.transform();
        }
        // resample the flag when the texture scales with it
        if (be.isTextureScale() && (transform.su() != 1 || transform.sv() != 1)) {
            Variant v = variant(flag, transform);
            if (v != null) {
                flag = v.data;
                profile = v.profile;
                // Only su and sv change. They are multiplied by the residual left after rounding
                // to whole cells. Offsets, rotations and thickness scale are kept.
                transform = new FlagTransform(transform.dx(), transform.dy(), transform.dz(),
                        transform.rx(), transform.ry(), transform.rz(),
                        transform.su() * v.sFactor, transform.sv() * v.vFactor, transform.st());
            }
        }

        // Meshes are keyed by the FlagData actually drawn, which may be a resampled variant. Each
        // distinct grid therefore gets its own mesh.
        Object cached = MESHES.get(flag);
        if (cached == null) {
            try {
                cached = new FlagMesh(level, be.m_58899_(), flag, dispatcher, detailFor(flag.entries().size()));
            } catch (Exception e) {
                LOGGER.error("Pelsara: failed to build flag mesh, falling back to static rendering", e);
                cached = FAILED;
            }
            MESHES.put(flag, cached);
        }
        if (!(cached instanceof FlagMesh mesh)) {
            return false;
        }

        FlagProfile.Motion motion = profile.motion(wind, style);
        mesh.setTransform(transform);
        // pole before the cloth
        renderPole(be, flag, poseStack, buffer, mesh, transform, style);
        // The mesh advances before the culling check, so its clock keeps running while it is not
        // drawn.
        mesh.advance(tick, motion.frequency());
        // frustum culling, skipped while previewing or when culling isn't allowed
        if (!previewing && FlagGpu.cullingAllowed()
                && !mesh.visible(poseStack.m_85850_().m_252922_())) {
            return true;
        }
        mesh.setBrightness(style.faceBrightness());
        mesh.updateNodes(motion, profile.length());
        mesh.updateLight(level, be.m_58899_(), level.m_46467_());

        // Level-of-detail pick by squared distance from camera to the base block; previews
        // always use full detail.
        net.minecraft.world.phys.Vec3 camPos = Minecraft.m_91087_()
                .f_91063_.m_109153_().m_90583_();
        double cdx = be.m_58899_().m_123341_() + 0.5 - camPos.f_82479_;
        double cdy = be.m_58899_().m_123342_() + 0.5 - camPos.f_82480_;
        double cdz = be.m_58899_().m_123343_() + 0.5 - camPos.f_82481_;
        double dist2 = cdx * cdx + cdy * cdy + cdz * cdz;
        double[] lodD = FlagClientConfig.lodDistances();
        // Squared distances are compared to avoid a square root. lodDistances must hold at least
        // three ascending values. Example: with 16, 32 and 64, a camera 40 blocks away gives dist2
        // = 1600, which is above 1024 and at most 4096, so LOD 2.
        int lod = dist2 <= lodD[0] * lodD[0] ? 0
                : dist2 <= lodD[1] * lodD[1] ? 1
                : dist2 <= lodD[2] * lodD[2] ? 2 : 3;
        if (previewing) {
            lod = 0;
        }

        // GPU path first; falls back to the CPU mesh when disabled or when it doesn't render.
        if (previewing || !FlagGpu.useGpu() || !mesh.renderGpu(poseStack.m_85850_(), lod)) {
            mesh.render(buffer, poseStack.m_85850_(), lod);
        }
        return true;
    }

    /** Block count → detail level (1 coarse … 6 fine) from the configured budget. */
    private static int detailFor(int blocks) {
        double budget = FlagClientConfig.detailBudget();
        // Detail is the square root of budget per block, clamped to 1 through 6. Example: a budget
        // of 10000 over 2500 blocks gives sqrt(4) = 2. Max(1, blocks) avoids dividing by zero for
        // an empty flag.
        return Math.max(1, Math.min(6, (int) Math.sqrt(budget / Math.max(1, blocks))));
    }

    // === Static rendering ===

    private void renderStatic(FlagpoleBaseBlockEntity be, PoseStack poseStack, MultiBufferSource buffer) {
        FlagData flag = be.getFlag();
        Level level = be.m_58904_();
        BlockPos base = be.m_58899_();

        for (FlagData.Entry e : flag.entries()) {
            poseStack.m_85836_();
            poseStack.m_252880_(e.rel().m_123341_(), e.rel().m_123342_(), e.rel().m_123343_());
            BlockPos world = base.m_121955_(e.rel());
            int l = LevelRenderer.m_109541_(level, world);
            // blocks with recorded block entity data get their model data from a view of
            // the flag
            ModelData md = ModelData.EMPTY;
            if (e.beTag() != null) {
                // The view is created lazily and shared with the pole paths and flatCube through
                // STATIC_VIEWS.
                FlagBlockView view = STATIC_VIEWS.computeIfAbsent(flag,
                        f -> new FlagBlockView(level, base, f));
                md = view.modelData(dispatcher.m_110910_(e.state()), e.state(), world);
            }
            dispatcher.renderSingleBlock(e.state(), poseStack, buffer, l, OverlayTexture.f_118083_, md, null);
            poseStack.m_85849_();
        }

        // Passing a null mesh and the identity transform leaves moved false, so the pole stays at
        // the base's own coordinates.
        renderPole(be, flag, poseStack, buffer, null, FlagTransform.IDENTITY, be.getStyle());
    }

    // === Pole + annotations ===

    /**
     * Renders the pole blocks. With an animated mesh and a non-identity transform, the pole
     * is moved, rotated and scaled around the mesh pivot like the flag.
     */
    private void renderPole(FlagpoleBaseBlockEntity be, FlagData flag, PoseStack poseStack,
                          MultiBufferSource buffer, FlagMesh mesh, FlagTransform t, FlagStyle style) {
        Level level = be.m_58904_();
        if (flag == null || level == null || flag.poleEntries().isEmpty()) {
            return;
        }
        BlockPos base = be.m_58899_();
        // per-axis scale: length along the side axis, span along the v axis, thickness
        float[] sc = {1f, 1f, 1f};
        // Axis ordinals X, Y and Z index sc in the same order that scale(x, y, z) takes them.
        sc[flag.side().m_122434_().ordinal()] = (float) t.su();
        sc[flag.vAxis().ordinal()] = (float) t.sv();
        sc[flag.thickAxis().ordinal()] = (float) t.st();
        boolean moved = mesh != null && !t.isIdentity();
        // cached pole plan; per-face brightness other than 50 routes the quads through
        // putBrightQuad instead of the plain vertex emit
        PolePlan plan = polePlan(flag, level, base);
        double[] pf = style != null ? style.poleFaceBrightness() : null;
        boolean custom = false;
        // Fewer than six values keep the plain path, since putBrightQuad indexes pf by face
        // ordinal up to 5.
        if (pf != null && pf.length >= FlagStyle.FACES) {
            for (int i = 0; i < FlagStyle.FACES; i++) {
                if (Math.abs(pf[i] - FlagStyle.BRIGHTNESS_DEFAULT) > 1e-6) {
                    custom = true;
                }
            }
        }

        poseStack.m_85836_();
        if (moved) {
            // translate, rotate and scale around the mesh pivot
            poseStack.m_85837_(mesh.pvx + t.dx(), mesh.pvy + t.dy(),
                    mesh.pvz + t.dz());
            poseStack.m_252781_(Axis.f_252403_.m_252977_((float) t.rz()));
            poseStack.m_252781_(Axis.f_252436_.m_252977_((float) t.ry()));
            poseStack.m_252781_(Axis.f_252529_.m_252977_((float) t.rx()));
            poseStack.m_85841_(sc[0], sc[1], sc[2]);
            poseStack.m_252880_(-mesh.pvx, -mesh.pvy, -mesh.pvz);
        }
        // pole blocks with pre-baked quads
        for (PoleBlock pb : plan.simple) {
            poseStack.m_85836_();
            poseStack.m_252880_(pb.rel.m_123341_(), pb.rel.m_123342_(), pb.rel.m_123343_());
            int l = FlagMesh.lightOf(level, base, pb.rel, pb.src);
            PoseStack.Pose pose = poseStack.m_85850_();
            for (PolePart part : pb.parts) {
                com.mojang.blaze3d.vertex.VertexConsumer vc = buffer.m_6299_(part.type);
                for (BakedQuad q : part.quads) {
                    // Only quads carrying a tint index take the block's tint. The rest are drawn
                    // white.
                    float qr = q.m_111304_() ? pb.r : 1f;
                    float qg = q.m_111304_() ? pb.g : 1f;
                    float qb = q.m_111304_() ? pb.b : 1f;
                    if (custom) {
                        putBrightQuad(vc, pose, q, qr, qg, qb, l, pf);
                    } else {
                        vc.m_85987_(pose, q, qr, qg, qb, l, OverlayTexture.f_118083_);
                    }
                }
            }
            poseStack.m_85849_();
        }

        // remaining pole blocks are drawn through the block dispatcher
        for (int ci = 0; ci < plan.complex.size(); ci++) {
            FlagData.Entry e = plan.complex.get(ci);
            poseStack.m_85836_();
            poseStack.m_252880_(e.rel().m_123341_(), e.rel().m_123342_(), e.rel().m_123343_());

            // complexSrc is parallel to complex, so the same index gives this block's light
            // source.
            int l = FlagMesh.lightOf(level, base, e.rel(), plan.complexSrc.get(ci));
            ModelData md = ModelData.EMPTY;
            if (e.beTag() != null) {
                FlagBlockView view = STATIC_VIEWS.computeIfAbsent(flag,
                        f -> new FlagBlockView(level, base, f));
                md = view.modelData(dispatcher.m_110910_(e.state()), e.state(), base.m_121955_(e.rel()));
            }
            dispatcher.renderSingleBlock(e.state(), poseStack, buffer, l, OverlayTexture.f_118083_, md, null);
            poseStack.m_85849_();
        }
        // Pops the push made before the pivot transform.
        poseStack.m_85849_();
    }

    /**
     * Emit one baked pole quad with per-face brightness applied: 50 is neutral, below that
     * the color darkens, above that the normal tilts upward and the packed light is raised
     * toward 240.
     */
    private static void putBrightQuad(com.mojang.blaze3d.vertex.VertexConsumer vc, PoseStack.Pose pose,
            BakedQuad q, float r, float g, float b, int light, double[] pf) {
        Direction face = q.m_111306_();
        // The value is clamped to 0 through 100. Example: 25 gives dim 0.5 and boost 0. 75 gives
        // dim 1 and boost 0.5.
        float pc = (float) Math.max(0, Math.min(100, pf[face.ordinal()]));
        float dim = pc >= 50f ? 1f : pc / 50f;
        float boost = pc <= 50f ? 0f : (pc - 50f) / 50f;
        float nx = face.m_122429_();
        float ny = face.m_122430_();
        float nz = face.m_122431_();
        int packed = light;
        if (boost > 0f) {
            // blend the normal toward straight up
            float ux = nx + (0f - nx) * boost;
            float uy = ny + (1f - ny) * boost;
            float uz = nz + (0f - nz) * boost;
            float ul = (float) Math.sqrt(ux * ux + uy * uy + uz * uz);
            // A blended normal can collapse to zero length. For example, a DOWN face at boost 0.5
            // gives uy = -1 + 2 × 0.5 = 0. In that case the normal falls back to straight up.
            if (ul > 1e-6f) {
                nx = ux / ul;
                ny = uy / ul;
                nz = uz / ul;
            } else {
                nx = 0f;
                ny = 1f;
                nz = 0f;
            }
            // Block light sits in the low 16 bits and sky light in the high 16. Each is pulled
            // toward 240. Example: block light 0 at boost 0.5 becomes 120.
            int bl = packed & 0xFFFF;
            int sl = (packed >> 16) & 0xFFFF;
            bl = Math.round(bl + (240 - bl) * boost);
            sl = Math.round(sl + (240 - sl) * boost);
            packed = bl | (sl << 16);
        }
        int cr = Math.min(255, (int) (r * 255f * dim));
        int cg = Math.min(255, (int) (g * 255f * dim));
        int cb = Math.min(255, (int) (b * 255f * dim));
        int[] vertexData = q.m_111303_();
        for (int k = 0; k < 4; k++) {
            // Position is read from ints 0 to 2 and UV from ints 4 and 5. The quad's own color is
            // replaced by the computed color.
            int o = k * 8; // 8 ints per vertex
            vc.m_252986_(pose.m_252922_(),
                    Float.intBitsToFloat(vertexData[o]), Float.intBitsToFloat(vertexData[o + 1]),
                    Float.intBitsToFloat(vertexData[o + 2]))
                .m_6122_(cr, cg, cb, 255)
                .m_7421_(Float.intBitsToFloat(vertexData[o + 4]), Float.intBitsToFloat(vertexData[o + 5]))
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packed)
                .m_252939_(pose.m_252943_(), nx, ny, nz)
                .m_5752_();
        }
    }

    private void renderCompass(FlagpoleBaseBlockEntity be, PoseStack poseStack, MultiBufferSource buffer) {
        Minecraft mc = Minecraft.m_91087_();
        // Labels are drawn only while the crosshair targets this exact base block.
        if (!(mc.f_91077_ instanceof BlockHitResult hit)
                || hit.m_6662_() != HitResult.Type.BLOCK || !hit.m_82425_().equals(be.m_58899_())) {
            return;
        }
        Font font = mc.f_91062_;
        // The selected side is the assembled flag's side, otherwise the chosen attach side.
        Direction facing = be.m_58900_().m_61143_(FlagpoleBaseBlock.FACING);
        Direction selected = be.isAssembled() ? be.getFlag().side() : be.getAttachSide();
        Vector3f f = new Vector3f(facing.m_122429_(), facing.m_122430_(), facing.m_122431_());
        // with the straight side selected, the other faces show an arrow along the facing
        boolean straightSelected = selected == facing;
        for (Direction n : Direction.values()) {
            if (n == facing.m_122424_()) {
                continue; // no label on the back face
            }
            boolean ahead = n == facing;
            Vector3f nv = new Vector3f(n.m_122429_(), n.m_122430_(), n.m_122431_());
            boolean arrow = straightSelected && !ahead;
            Vector3f up;
            if (arrow) {
                up = new Vector3f(f); // arrow points along the facing
            } else if (ahead) {
                // up must never be parallel to the face normal nv. If it were, the cross product
                // below would be zero and the label would collapse.
                up = n.m_122434_().m_122479_() ? new Vector3f(0, 1, 0) : new Vector3f(0, 0, -1);
            } else {
                up = n.m_122434_().m_122479_() ? new Vector3f(0, 1, 0) : new Vector3f(f);
            }
            // With up perpendicular to nv, right, up and nv form the label's basis.
            Vector3f right = new Vector3f(up).cross(nv);
            Component label = arrow ? Component.m_237113_("\u2191") // ↑
                    : Component.m_237115_(ahead ? "pelsara.compass.straight"
                    : "pelsara.compass." + n.m_122433_());
            poseStack.m_85836_();
            // labels sit just outside each face; side labels are shifted toward the facing
            double along = ahead ? 0.0 : LABEL_ALONG;
            // The 0.51 offset puts labels 0.01 outside the face so they do not z-fight with it.
            poseStack.m_85837_(0.5 + nv.x * 0.51 + f.x * along,
                    0.5 + nv.y * 0.51 + f.y * along,
                    0.5 + nv.z * 0.51 + f.z * along);
            Matrix4f m = poseStack.m_85850_().m_252922_();
            // JOML takes these values column by column. The label's x maps to right, y to up and z
            // to the face normal.
            m.mul(new Matrix4f(right.x, right.y, right.z, 0, up.x, up.y, up.z, 0,
                    nv.x, nv.y, nv.z, 0, 0, 0, 0, 1));
            // Y is negated because font glyphs are laid out with y growing downward.
            m.scale(TEXT_SCALE, -TEXT_SCALE, TEXT_SCALE);
            FormattedCharSequence text = label.m_7532_();
            float x = -font.m_92852_(label) / 2f;
            // the selected side and arrows are highlighted
            font.m_168645_(text, x, -font.f_92710_ / 2f,
                    n == selected || arrow ? COLOR_SELECTED : COLOR_NORMAL,
                    OUTLINE, m, buffer, 15728880);
            poseStack.m_85849_();
        }
    }

    @Override
    public boolean m_5932_(FlagpoleBaseBlockEntity be) {
        return true; // the cloth can leave the block's bounding box
    }

    @Override
    public int m_142163_() {
        return 128; // long floating flags stay visible beyond the default distance
    }
}
