package com.pelsara.block;

import com.pelsara.FlagConfig;
import com.pelsara.ModRegistry;
import com.pelsara.flag.FlagAssembler;
import com.pelsara.flag.FlagData;
import com.pelsara.flag.FlagPreset;
import com.pelsara.flag.FlagPresets;
import com.pelsara.flag.FlagProfile;
import com.pelsara.flag.FlagStyle;
import com.pelsara.flag.FlagTransform;
import com.pelsara.wind.WindManager;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public class FlagpoleBaseBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {

    /**
     * Shared by every block cleared during a capture, so cloth and pole removal behave alike.
     */
    private static final int REMOVE_FLAGS = 114;

    /** Index into {@link FlagSides} — canonical rotation-local wall choice. */
    private int sideIndex;
    /** Wind strength: 0 = auto, 1..5 = fixed strength. */
    private int windSetting = 0;
    /** Cloth/style, all 0..100 except weight where -1 = auto. */
    private double density = FlagStyle.DEFAULT.density();
    private double weightSetting = FlagStyle.DEFAULT.weight();
    private double folds = FlagStyle.DEFAULT.folds();
    /** Tip droop at rest, 0..100. */
    private double tipDroop = FlagStyle.TIP_DROOP_DEFAULT;
    /** At-rest pose: lean, offset and drop. */
    private double calmLean = FlagStyle.DEFAULT.calmLean();
    private double calmOffset = FlagStyle.DEFAULT.calmOffset();
    private double calmDrop = FlagStyle.DEFAULT.calmDrop();
    /** Texture scales 1:1 (true) or stretches to fill the cloth (false). */
    private boolean textureScale;
    /** Assemble with the pole column (true) or without it (false). */
    private boolean poleWithFlag;
    /** Simplified at-rest behaviour. */
    private boolean calmSimple;
    /** Cloth thickness in texture pixels (0..80). */
    private double thicknessPx = FlagStyle.THICKNESS_DEFAULT_PX;
    /** Front brightness. */
    private double brightness = FlagStyle.BRIGHTNESS_DEFAULT;
    /** Per-face brightness (6 faces). */
    private double[] faceBrightness = FlagStyle.uniformFaces(FlagStyle.BRIGHTNESS_DEFAULT);
    /** Pole-part brightness (front) + per-face overrides, independent of the flag. */
    private double poleBrightness = FlagStyle.BRIGHTNESS_DEFAULT;
    private double[] poleFaceBrightness = FlagStyle.uniformFaces(FlagStyle.BRIGHTNESS_DEFAULT);
    /** Attachment-alignment transform + non-uniform UV stretch. */
    private FlagTransform transform = FlagTransform.IDENTITY;
    /** Rule-based per-flag setting overlays. */
    private final List<FlagPreset> presets = new ArrayList<>();
    /** Per-channel: true = timed/auto flags follow live (default), false = hand value holds. */
    private boolean windPresetsOn = true;
    private boolean timePresetsOn = true;
    /** Admin GUI last page (persisted so the menu reopens where you left off). */
    private int menuPage;
    /** Persisted Advanced group + property-presets drill (resume where you left off). */
    private int menuAdvGroup;
    private int menuPropStage = -1;
    /** Bumped on every settings import. */
    private int importRev;

    /** Assembly state (null = disassembled). Synced via block-entity update tag. */
    @Nullable
    private FlagData flag;
    /** Derived from {@link #flag}; rebuilt after load / edits. */
    @Nullable
    private FlagProfile profile;

    public FlagpoleBaseBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.FLAGPOLE_BASE_BE.get(), pos, state);
        // A fresh post picks the default wall for its facing; read replaces it when a saved side
        // exists.
        this.sideIndex = FlagSides.defaultIndex(state.m_61143_(FlagpoleBaseBlock.FACING));
    }

    /**
     * No behaviours are attached.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    // --- state -----------------------------------------------------------------

    public boolean isAssembled() {
        return flag != null;
    }

    @Nullable
    public FlagData getFlag() {
        return flag;
    }

    /**
     * Face arrays are cloned so a style snapshot stays fixed when applySettings later rewrites the
     * entity's arrays in place.
     */
    public FlagStyle getStyle() {
        return new FlagStyle(density, weightSetting, folds, calmLean, calmOffset, calmDrop,
            thicknessPx, brightness, faceBrightness.clone(), tipDroop, calmSimple,
            poleBrightness, poleFaceBrightness.clone());
    }

    public FlagTransform getTransform() {
        return transform;
    }

    /** Immutable view of the per-flag presets, for the admin GUI. */
    public List<FlagPreset> getPresets() {
        // Returns a copy, so the GUI cannot change the rules without going through applyPresets'
        // checks.
        return List.copyOf(presets);
    }

    /** Per-channel "timed flags follow live" flags (default true). */
    public boolean isWindPresetsOn() {
        return windPresetsOn;
    }

    public boolean isTimePresetsOn() {
        return timePresetsOn;
    }

    /**
     * Replace the rule list + per-channel flags from the admin GUI (defensive: 15-cap, kinds 0..14,
     * one per kind, sanitised). Persisted + synced.
     */
    public void applyPresets(boolean windOn, boolean timeOn, List<FlagPreset> list) {
        // Cleared before the loop, so a null list throws only after the old rules are gone.
        this.presets.clear();
        // Indexed by kind, so only the first preset of each kind is kept. Kinds [3, 3, 7] keep the
        // first 3 and the 7.
        boolean[] used = new boolean[FlagPreset.MAX];
        for (FlagPreset p : list) {
            // Only accepted presets count towards the cap of 15.
            if (presets.size() >= FlagPreset.MAX) {
                break;
            }
            if (p.kind() < 0 || p.kind() >= FlagPreset.MAX || used[p.kind()]) {
                continue;
            }
            used[p.kind()] = true;
            presets.add(p.sanitized());
        }
        windPresetsOn = windOn;
        timePresetsOn = timeOn;
        m_6596_();
        notifyUpdate();
    }

    /** Counter of settings imports. */
    public int getImportRev() {
        return importRev;
    }

    public boolean isPoleWithFlag() {
        return poleWithFlag;
    }

    public boolean isTextureScale() {
        return textureScale;
    }

    /** Change the texture-scaling mode. */
    public void setTextureScale(boolean value) {
        if (f_58857_ == null || f_58857_.f_46443_ || value == this.textureScale) {
            return;
        }
        this.textureScale = value;
        m_6596_();
        notifyUpdate();
    }

    /**
     * Change the assembly-layout mode. On an assembled post the pole column is either captured
     * into the flag or placed back into the world.
     */
    public void setPoleWithFlag(boolean value) {
        if (f_58857_ == null || f_58857_.f_46443_ || value == this.poleWithFlag) {
            return;
        }
        this.poleWithFlag = value;
        // On a disassembled post only the mode changes; assemble passes it to FlagAssembler on the
        // next capture.
        if (flag != null) {
            if (value) {
                // Capture the pole column at its existing anchors and add it to the flag.
                Set<BlockPos> column = FlagAssembler.findPole(f_58857_, f_58858_, flag.facing());
                FlagAssembler.Pole cap = FlagAssembler.capturePole(f_58857_, f_58858_, column, Set.of());
                for (SuperGlueEntity g : cap.glue()) {
                    g.m_146870_();
                }
                for (FlagData.Entry e : cap.entries()) {
                    BlockPos wp = f_58858_.m_121955_(e.rel());
                    f_58857_.m_46747_(wp);
                    f_58857_.m_7731_(wp, Blocks.f_50016_.m_49966_(), REMOVE_FLAGS);
                }
                flag = flag.withPole(cap.entries(), cap.glueBoxes());
            } else {
                // Place the column back in the world as its own flagpole.
                flag.placePoleInWorld(f_58857_, f_58858_);
                flag = flag.withoutPole();
            }
            // The flag now has a different block set, so the cached profile and the render bounds
            // are refreshed.
            this.profile = null;
            invalidateRenderBoundingBox();
        }
        m_6596_();
        notifyUpdate();
    }

    /** Admin GUI page (client-set, synced so the menu reopens in place). */
    public int getMenuPage() {
        return menuPage;
    }

    public int getMenuAdvGroup() {
        return menuAdvGroup;
    }

    public int getMenuPropStage() {
        return menuPropStage;
    }

    /** Store the whole admin GUI nav state (page + drill stages); returns whether it changed. */
    public boolean setMenuState(int page, int advGroup, int propStage) {
        page = Mth.m_14045_(page, 0, 6);
        advGroup = Mth.m_14045_(advGroup, 0, 4);
        propStage = Mth.m_14045_(propStage, -1, 4);
        if (page == menuPage && advGroup == menuAdvGroup && propStage == menuPropStage) {
            return false; // unchanged
        }
        menuPage = page;
        menuAdvGroup = advGroup;
        menuPropStage = propStage;
        m_6596_();
        return true;
    }

    /** Snapshot the post's whole config for export = one "Main" FlagPreset (style+transform) + the
     *  wind strength + the per-channel flags + the rule list. */
    public CompoundTag exportSettings() {
        // Side index, texture scale, pole mode and menu state are not part of an export.
        CompoundTag t = new CompoundTag();
        // Style and transform travel as a kind-0 preset, so import reads them back with
        // FlagPreset.load.
        t.m_128365_("Main", new FlagPreset(0, getStyle(), transform).save());
        t.m_128405_("Wind", windSetting);
        t.m_128379_("WindOn", windPresetsOn);
        t.m_128379_("TimeOn", timePresetsOn);
        ListTag pl = new ListTag();
        for (FlagPreset p : presets) {
            pl.add(p.save());
        }
        t.m_128365_("Presets", pl);
        return t;
    }

    /** Apply an imported Main+Wind+Presets tag, host-authoritative. Returns whether it applied. */
    public boolean importSettings(CompoundTag t) {
        // Client side, no level, or a tag without Main: refused before anything changes.
        if (f_58857_ == null || f_58857_.f_46443_ || !t.m_128425_("Main", 10)) {
            return false;
        }
        FlagPreset main = FlagPreset.load(t.m_128469_("Main"));
        FlagStyle s = main.style();
        FlagTransform tr = main.transform();
        // 1) read the rule list
        List<FlagPreset> list = new ArrayList<>();
        ListTag pl = t.m_128437_("Presets", 10);
        for (int i = 0; i < pl.size() && i < FlagPreset.MAX; i++) { // re-apply the 15 cap on import
            list.add(FlagPreset.load(pl.m_128728_(i)));
        }
        // 2) the Main settings (re-clamped by applySettings, which may auto-OFF the per-channel flags)
        applySettings(sideIndex, Mth.m_14045_(t.m_128451_("Wind"), 0, 5),
            s.density(), s.weight(), s.folds(), s.calmLean(), s.calmOffset(), s.calmDrop(),
            s.thicknessPx(), s.brightness(), s.faceBrightness(),
            tr.dx(), tr.dy(), tr.dz(), tr.rx(), tr.ry(), tr.rz(),
            s.tipDroop(), tr.su(), tr.sv(), tr.st(), s.calmSimple(),
            s.poleBrightness(), s.poleFaceBrightness());
        // 3) per-channel flags + the rule list last, then to every client.
        // An export without the flag keys defaults ON; the imported flags override applySettings' auto-OFF.
        applyPresets(!t.m_128441_("WindOn") || t.m_128471_("WindOn"),
            !t.m_128441_("TimeOn") || t.m_128471_("TimeOn"), list);
        // The revision is saved and synced with the rest of the state, so clients can tell an
        // import happened even when every imported value equals the old one.
        importRev++;
        m_6596_();
        notifyUpdate();
        return true;
    }

    /** Resolve the merged style for one flag at the given wind and day time. */
    public FlagPresets.Result resolve(float wind, long dayTime) {
        return FlagPresets.resolve(presets, windPresetsOn, timePresetsOn,
            getStyle(), transform, wind, dayTime);
    }

    public int getWindSetting() {
        return windSetting;
    }

    public int getSideIndex() {
        return sideIndex;
    }

    /** Apply admin-panel settings (host-authoritative), then push to all clients. */
    public void applySettings(int side, int wind, double density, double weight, double folds,
                              double calmLean, double calmOffset, double calmDrop,
                              double thicknessPx, double brightness, double[] faces,
                              double dx, double dy, double dz, double rx, double ry, double rz,
                              double tipDroop, double su, double sv, double st, boolean calmSimple,
                              double poleBrightness, double[] poleFaces) {
        density = FlagStyle.clamp(density, 0, FlagStyle.PERCENT_MAX, FlagStyle.DENSITY_DEFAULT);
        weight = FlagStyle.clampWeight(weight);
        folds = FlagStyle.clamp(folds, 0, FlagStyle.PERCENT_MAX, 0.0);
        // Was the motion cloth config (or the transform) touched? If so any wind-tracking preset
        // is auto-turned OFF below so the manual change isn't instantly clobbered by a live preset.
        tipDroop = FlagStyle.clamp(tipDroop, 0, FlagStyle.PERCENT_MAX, FlagStyle.TIP_DROOP_DEFAULT);
        calmLean = FlagStyle.clamp(calmLean, FlagStyle.CALM_LEAN_MIN, FlagStyle.CALM_LEAN_MAX,
            FlagStyle.CALM_LEAN_DEFAULT);
        calmOffset = FlagStyle.clamp(calmOffset, FlagStyle.CALM_OFFSET_MIN, FlagStyle.CALM_OFFSET_MAX,
            FlagStyle.CALM_OFFSET_DEFAULT);
        calmDrop = FlagStyle.clamp(calmDrop, FlagStyle.CALM_DROP_MIN, FlagStyle.CALM_DROP_MAX,
            FlagStyle.CALM_DROP_DEFAULT);
        // Compared against already-clamped values, so an out-of-range input that clamps to the
        // stored value is not a change. For example, calmLean 55 clamps to 40 and matches a stored
        // 40.
        boolean motionChanged = density != this.density || weight != this.weightSetting
            || folds != this.folds || tipDroop != this.tipDroop
            || calmLean != this.calmLean || calmOffset != this.calmOffset || calmDrop != this.calmDrop
            || calmSimple != this.calmSimple
            || clampThickness(thicknessPx) != this.thicknessPx
            || !FlagTransform.of(dx, dy, dz, rx, ry, rz, su, sv, st).equals(this.transform);
        // Was a lighting channel touched (front brightness, per-face, or the pole's)? Such an edit
        // turns off the time presets; it is separate from motionChanged, which only affects wind presets.
        boolean brightChanged = FlagStyle.clampBrightness(brightness) != this.brightness;
        // A face array counts towards brightChanged only when it is non-null with exactly six
        // entries, matching the store below.
        if (faces != null && faces.length == FlagStyle.FACES) {
            for (int f = 0; f < FlagStyle.FACES; f++) {
                if (FlagStyle.clampBrightness(faces[f]) != this.faceBrightness[f]) {
                    brightChanged = true;
                }
            }
        }
        if (FlagStyle.clampBrightness(poleBrightness) != this.poleBrightness) {
            brightChanged = true;
        }
        if (poleFaces != null && poleFaces.length == FlagStyle.FACES) {
            for (int f = 0; f < FlagStyle.FACES; f++) {
                if (FlagStyle.clampBrightness(poleFaces[f]) != this.poleFaceBrightness[f]) {
                    brightChanged = true;
                }
            }
        }
        // The attach side is only changed on a disassembled post.
        if (flag == null) {
            this.sideIndex = Mth.m_14045_(side, 0, 4);
        }
        this.windSetting = Mth.m_14045_(wind, 0, 5);
        this.density = density;
        this.weightSetting = weight;
        this.folds = folds;
        this.tipDroop = tipDroop;
        this.calmLean = calmLean;
        this.calmOffset = calmOffset;
        this.thicknessPx = clampThickness(thicknessPx);
        this.brightness = FlagStyle.clampBrightness(brightness);
        if (faces != null && faces.length == FlagStyle.FACES) {
            for (int f = 0; f < FlagStyle.FACES; f++) {
                this.faceBrightness[f] = FlagStyle.clampBrightness(faces[f]);
            }
        }
        // A missing or wrong-sized face array keeps the current per-face values.
        this.poleBrightness = FlagStyle.clampBrightness(poleBrightness);
        if (poleFaces != null && poleFaces.length == FlagStyle.FACES) {
            for (int f = 0; f < FlagStyle.FACES; f++) {
                this.poleFaceBrightness[f] = FlagStyle.clampBrightness(poleFaces[f]);
            }
        }
        this.transform = FlagTransform.of(dx, dy, dz, rx, ry, rz, su, sv, st);
        this.calmDrop = calmDrop;
        this.calmSimple = calmSimple;
        // Manually editing a motion/transform value means the player is now the authority for it:
        // auto-OFF the wind flag so their change isn't clobbered by a still-wind-tracking preset.
        // (Likewise for the time flag on a brightness edit.)
        if (motionChanged && presets.stream().anyMatch(FlagPreset::isWind)) {
            windPresetsOn = false;
        }
        if (brightChanged && presets.stream().anyMatch(FlagPreset::isTime)) {
            timePresetsOn = false;
        }
        // Dropped so getProfile rebuilds it on next use.
        this.profile = null;
        m_6596_();
        notifyUpdate();
    }

    /**
     * NaN or infinite falls back to 13.6, the field default. Finite values are held to 0..80, so
     * 95 gives 80 and -3 gives 0.
     */
    private static double clampThickness(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return FlagStyle.THICKNESS_DEFAULT_PX;
        }
        return Math.max(FlagStyle.THICKNESS_MIN_PX, Math.min(FlagStyle.THICKNESS_MAX_PX, v));
    }

    /** The wind the flag should use right now: fixed setting, else the live value. */
    public float getEffectiveWind(float partialTick) {
        int fixed = windSetting;
        // A fixed setting of 1..5 is used directly as the wind value. 0 follows the live wind, and
        // 1.0 stands in when there is no level.
        if (fixed > 0) {
            return fixed;
        }
        return f_58857_ == null ? 1.0f : WindManager.current(f_58857_, partialTick);
    }

    @Nullable
    public FlagProfile getProfile() {
        if (flag == null) {
            return null;
        }
        // Built once per flag and cached; assemble, disassemble, pole-mode changes, settings and
        // load all clear it.
        if (profile == null) {
            profile = FlagProfile.of(flag.length(), flag.span(), flag.entries().size(),
                FlagConfig.weightThresholds());
        }
        return profile;
    }

    /** The wall the flag is attached to, from the block facing and the chosen side index. */
    public Direction getAttachSide() {
        return FlagSides.optionsFor(m_58900_().m_61143_(FlagpoleBaseBlock.FACING))
            .get(Mth.m_14045_(sideIndex, 0, 4));
    }

    // --- assembly ---------------------------------------------------------------

    /**
     * Capture the flag shape attached to this post and remove its blocks from the world.
     */
    public void assemble(@Nullable Player player) {
        // Server only, and a no-op when already assembled, so a second call cannot capture the
        // world twice.
        if (f_58857_ == null || f_58857_.f_46443_ || flag != null) {
            return;
        }
        Direction axis = m_58900_().m_61143_(FlagpoleBaseBlock.FACING);
        FlagAssembler.Result result = FlagAssembler.assemble(f_58857_, f_58858_, axis, getAttachSide(), poleWithFlag);
        // Returns before any glue or block is removed, and the player gets the error instead.
        if (result.error() != null) {
            msg(player, result.error());
            return;
        }

        FlagData data = result.data();
        // Remove the captured glue.
        for (SuperGlueEntity g : result.glue()) {
            g.m_146870_();
        }
        // Clear the captured cloth blocks.
        for (FlagData.Entry e : data.entries()) {
            BlockPos wp = f_58858_.m_121955_(e.rel());
            f_58857_.m_46747_(wp);
            f_58857_.m_7731_(wp, Blocks.f_50016_.m_49966_(), REMOVE_FLAGS);
        }
        // Clear the captured pole blocks, if any.
        for (FlagData.Entry e : data.poleEntries()) {
            BlockPos wp = f_58858_.m_121955_(e.rel());
            f_58857_.m_46747_(wp);
            f_58857_.m_7731_(wp, Blocks.f_50016_.m_49966_(), REMOVE_FLAGS);
        }

        // Stored only after every captured cloth and pole block has been cleared.
        this.flag = data;
        this.profile = null;
        invalidateRenderBoundingBox();
        notifyUpdate();
        msg(player, Component.m_237110_("pelsara.msg.assembled", data.entries().size(),
            data.length(), data.span()));
    }

    /**
     * Place the stored flag back into the world as blocks.
     */
    public void disassemble() {
        if (f_58857_ == null || f_58857_.f_46443_ || flag == null) {
            return;
        }
        // The entity already reads as disassembled while its blocks are placed; the local keeps
        // the data for placement.
        FlagData data = this.flag;
        this.flag = null;
        this.profile = null;

        data.placeInWorld(f_58857_, f_58858_);
        invalidateRenderBoundingBox();
        notifyUpdate();
    }

    private void msg(@Nullable Player player, Component c) {
        if (player != null) {
            player.m_5661_(c, true);
        }
    }

    // --- persistence + sync ------------------------------------------------------

    @Override
    protected void write(CompoundTag tag, boolean clientPacket) {
        super.write(tag, clientPacket);
        tag.m_128405_("FlagSide", sideIndex);
        tag.m_128405_("FlagWind", windSetting);
        // Always written as true, so read takes the double values as stored. A save without it
        // goes through the legacy int conversions instead.
        tag.m_128379_("FlagPct", true);
        tag.m_128347_("FlagTipDroop", tipDroop);
        tag.m_128347_("FlagDensity", density);
        tag.m_128347_("FlagWeight", weightSetting);
        tag.m_128347_("FlagFolds", folds);
        tag.m_128347_("FlagCalmLean", calmLean);
        tag.m_128347_("FlagCalmOffset", calmOffset);
        tag.m_128347_("FlagThicknessPx", thicknessPx);
        tag.m_128347_("FlagDx", transform.dx());
        tag.m_128347_("FlagDy", transform.dy());
        tag.m_128347_("FlagDz", transform.dz());
        tag.m_128347_("FlagRx", transform.rx());
        tag.m_128347_("FlagRy", transform.ry());
        tag.m_128347_("FlagRz", transform.rz());
        tag.m_128347_("FlagSu", transform.su());
        tag.m_128347_("FlagSv", transform.sv());
        tag.m_128347_("FlagSt", transform.st());
        tag.m_128347_("FlagCalmDrop", calmDrop);
        tag.m_128379_("FlagCalmSimple", calmSimple);
        tag.m_128379_("FlagPoleWithFlag", poleWithFlag);
        tag.m_128379_("FlagTextureScale", textureScale);
        tag.m_128347_("FlagBrightness", brightness); // front
        ListTag fl = new ListTag();
        for (double d : faceBrightness) {
            fl.add(DoubleTag.m_128500_(d));
        }
        tag.m_128365_("FlagFaceList", fl); // all 6 faces
        tag.m_128347_("FlagPoleBrightness", poleBrightness); // pole part, mirrors FlagBrightness
        ListTag pfl = new ListTag();
        for (double d : poleFaceBrightness) {
            pfl.add(DoubleTag.m_128500_(d));
        }
        tag.m_128365_("FlagPoleFaceList", pfl);
        ListTag pl = new ListTag();
        for (FlagPreset p : presets) {
            pl.add(p.save());
        }
        tag.m_128365_("FlagPresets", pl);
        // Always true on write, so a rule of kind 5 or 6 saved now loads as-is instead of being
        // expanded again.
        tag.m_128379_("FlagPresetsV2", true);  // marks the current preset format
        tag.m_128379_("FlagWindPresets", windPresetsOn); // per-channel follow-live flags
        tag.m_128379_("FlagTimePresets", timePresetsOn);
        tag.m_128405_("ImportRev", importRev);
        tag.m_128405_("MenuPage", menuPage);
        tag.m_128405_("MenuAdv", menuAdvGroup);
        tag.m_128405_("MenuProp", menuPropStage);
        // Absent when disassembled; read turns that absence into a null flag.
        if (flag != null) {
            tag.m_128365_("Flag", flag.save());
        }
    }

    @Override
    protected void read(CompoundTag tag, boolean clientPacket) {
        super.read(tag, clientPacket);
        if (tag.m_128441_("FlagSide")) {
            sideIndex = Mth.m_14045_(tag.m_128451_("FlagSide"), 0, 4);
        }
        if (tag.m_128441_("FlagWind")) {
            windSetting = Mth.m_14045_(tag.m_128451_("FlagWind"), 0, 5);
        }
        boolean pct = tag.m_128471_("FlagPct"); // values stored as percentages (doubles), else legacy ints
        // A legacy int value goes through its converter first, then gets the same clamp as a
        // current double.
        if (tag.m_128441_("FlagDensity")) {
            density = FlagStyle.clamp(pct ? tag.m_128459_("FlagDensity")
                : FlagStyle.legacyDensity(tag.m_128451_("FlagDensity")), 0, FlagStyle.PERCENT_MAX,
                FlagStyle.DENSITY_DEFAULT);
        }
        if (tag.m_128441_("FlagWeight")) {
            weightSetting = FlagStyle.clampWeight(pct ? tag.m_128459_("FlagWeight")
                : FlagStyle.legacyWeight(tag.m_128451_("FlagWeight")));
        }
        if (tag.m_128441_("FlagTipDroop")) {
            tipDroop = FlagStyle.clamp(tag.m_128459_("FlagTipDroop"), 0, FlagStyle.PERCENT_MAX,
                FlagStyle.TIP_DROOP_DEFAULT);
        }
        if (tag.m_128441_("FlagFolds")) {
            folds = FlagStyle.clamp(pct ? tag.m_128459_("FlagFolds")
                : FlagStyle.legacyFolds(tag.m_128451_("FlagFolds")), 0, FlagStyle.PERCENT_MAX, 0.0);
        }
        if (tag.m_128441_("FlagCalmLean")) {
            calmLean = FlagStyle.clamp(tag.m_128459_("FlagCalmLean"), FlagStyle.CALM_LEAN_MIN,
                FlagStyle.CALM_LEAN_MAX, FlagStyle.CALM_LEAN_DEFAULT);
        }
        if (tag.m_128441_("FlagCalmOffset")) {
            calmOffset = FlagStyle.clamp(tag.m_128459_("FlagCalmOffset"), FlagStyle.CALM_OFFSET_MIN,
                FlagStyle.CALM_OFFSET_MAX, FlagStyle.CALM_OFFSET_DEFAULT);
        }
        if (tag.m_128441_("FlagThicknessPx")) {
            thicknessPx = clampThickness(tag.m_128459_("FlagThicknessPx"));
        }
        if (tag.m_128441_("FlagDx")) {
            // Absent stretch values default to 1.
            transform = FlagTransform.of(
                tag.m_128459_("FlagDx"), tag.m_128459_("FlagDy"), tag.m_128459_("FlagDz"),
                tag.m_128459_("FlagRx"), tag.m_128459_("FlagRy"), tag.m_128459_("FlagRz"),
                tag.m_128441_("FlagSu") ? tag.m_128459_("FlagSu") : 1.0,
                tag.m_128441_("FlagSv") ? tag.m_128459_("FlagSv") : 1.0,
                tag.m_128441_("FlagSt") ? tag.m_128459_("FlagSt") : 1.0);
        }
        // Unlike the guarded keys around them, these three are read unconditionally, so a tag
        // without them sets them to false.
        textureScale = tag.m_128471_("FlagTextureScale");
        poleWithFlag = tag.m_128471_("FlagPoleWithFlag");
        calmSimple = tag.m_128471_("FlagCalmSimple");
        if (tag.m_128441_("FlagCalmDrop")) {
            calmDrop = FlagStyle.clamp(tag.m_128459_("FlagCalmDrop"), FlagStyle.CALM_DROP_MIN,
                FlagStyle.CALM_DROP_MAX, FlagStyle.CALM_DROP_DEFAULT);
        }
        if (tag.m_128441_("FlagBrightness")) {
            brightness = FlagStyle.clampBrightness(tag.m_128459_("FlagBrightness"));
        }
        // Priority is the six-entry list, then the legacy six-int array, then the front brightness
        // copied to all faces. If none is present, the current faces stay.
        if (tag.m_128425_("FlagFaceList", 9) && tag.m_128437_("FlagFaceList", 6).size() == FlagStyle.FACES) {
            // The current six-value list wins over the legacy int-array below.
            ListTag fl = tag.m_128437_("FlagFaceList", 6);
            for (int f = 0; f < FlagStyle.FACES; f++) {
                faceBrightness[f] = FlagStyle.clampBrightness(fl.m_128772_(f));
            }
        } else if (tag.m_128441_("FlagFaceBrightness")
            && tag.m_128465_("FlagFaceBrightness").length == FlagStyle.FACES) {
            // Legacy int-array format.
            int[] legacyFaces = tag.m_128465_("FlagFaceBrightness");
            for (int f = 0; f < FlagStyle.FACES; f++) {
                faceBrightness[f] = FlagStyle.clampBrightness(legacyFaces[f]);
            }
        } else if (tag.m_128441_("FlagBrightness")) {
            // Saves that only wrote the front value: apply it to every face.
            faceBrightness = FlagStyle.uniformFaces(brightness);
        }
        // Pole part: migrate like the cloth — a missing list copies the front value, and a save
        // without FlagPoleBrightness keeps the current values.
        if (tag.m_128441_("FlagPoleBrightness")) {
            poleBrightness = FlagStyle.clampBrightness(tag.m_128459_("FlagPoleBrightness"));
        }
        if (tag.m_128425_("FlagPoleFaceList", 9) && tag.m_128437_("FlagPoleFaceList", 6).size() == FlagStyle.FACES) {
            ListTag pfl = tag.m_128437_("FlagPoleFaceList", 6);
            for (int f = 0; f < FlagStyle.FACES; f++) {
                poleFaceBrightness[f] = FlagStyle.clampBrightness(pfl.m_128772_(f));
            }
        } else if (tag.m_128441_("FlagPoleBrightness")) {
            poleFaceBrightness = FlagStyle.uniformFaces(poleBrightness);
        }
        // The rule list is replaced only when the key holds a list; otherwise the current rules
        // stay.
        if (tag.m_128425_("FlagPresets", 9)) {
            presets.clear();
            ListTag pl = tag.m_128437_("FlagPresets", 10);
            // 15-cap + kinds 0..14 + one-per-kind; a too-long/corrupt list truncates here.
            boolean[] used = new boolean[FlagPreset.MAX];
            boolean v2 = tag.m_128471_("FlagPresetsV2"); // current preset format
            // Kinds outside 0..14 are skipped without using a cap slot, and the first rule of each
            // kind wins over later duplicates.
            for (int i = 0; i < pl.size() && presets.size() < FlagPreset.MAX; i++) {
                FlagPreset p = FlagPreset.load(pl.m_128728_(i));
                if (p.kind() < 0 || p.kind() >= FlagPreset.MAX) {
                    continue;
                }
                if (!v2 && (p.kind() == 5 || p.kind() == 6)) {
                    // Legacy kinds 5/6: expand into one rule per stage.
                    int role = p.kind() == 5 ? FlagPreset.ROLE_DAY : FlagPreset.ROLE_NIGHT;
                    // Each legacy rule fans out into up to five rules, one per stage. Each one
                    // still obeys the 15 cap and one-per-kind, so a stage whose kind an earlier
                    // rule already took is skipped.
                    for (int st = 0; st < FlagPreset.STAGES; st++) {
                        int k = FlagPreset.kindOf(st, role);
                        if (!used[k] && presets.size() < FlagPreset.MAX) {
                            used[k] = true;
                            presets.add(p.withKind(k));
                        }
                    }
                } else if (!used[p.kind()]) {
                    used[p.kind()] = true;
                    presets.add(p);
                }
            }
        }
        // Per-channel rule-active flags; absent keys keep the current values.
        if (tag.m_128441_("FlagWindPresets")) {
            windPresetsOn = tag.m_128471_("FlagWindPresets");
        }
        if (tag.m_128441_("FlagTimePresets")) {
            timePresetsOn = tag.m_128471_("FlagTimePresets");
        }
        if (tag.m_128441_("ImportRev")) {
            importRev = tag.m_128451_("ImportRev");
        }
        // The Adv and Prop stages are read only together with MenuPage, and write always emits all
        // three.
        if (tag.m_128441_("MenuPage")) {
            menuPage = Mth.m_14045_(tag.m_128451_("MenuPage"), 0, 6);
            menuAdvGroup = Mth.m_14045_(tag.m_128451_("MenuAdv"), 0, 4);
            menuPropStage = Mth.m_14045_(tag.m_128451_("MenuProp"), -1, 4);
        }
        // No `if (has("Flag"))` guard: its absence on disassemble must still clear on client.
        flag = tag.m_128441_("Flag") ? FlagData.load(tag.m_128469_("Flag")) : null;
        // Cleared even when the flag data is unchanged, so the next getProfile rebuilds from the
        // loaded data.
        this.profile = null;
        // Render bounds depend on flag length/span.
        invalidateRenderBoundingBox();
    }

    /**
     * Bounding box around the flag, padded by its size and further for transformed flags.
     */
    @Override
    protected AABB createRenderBoundingBox() {
        if (flag == null) {
            return super.createRenderBoundingBox();
        }
        double size = Math.max(flag.length(), flag.span());
        // With length 10 and span 6, size is 10 and pad is 7. With a transform whose maxScale is
        // 2, pad becomes 7 + 200 + 10 * 3.5 = 242.
        double pad = 2 + size * 0.5
            + (transform.isIdentity() ? 0 : 200 + size * (1.5 + transform.maxScale()));
        return flag.bounds(f_58858_).m_82400_(pad);
    }

    /** Goggle tooltip: the rolled-up facts about this post's flag. */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        Component indent = Component.m_237113_("    ");
        tooltip.add(indent.m_6881_().m_7220_(Component.m_237115_("pelsara.goggles.title")
            .m_130940_(ChatFormatting.GOLD)));

        // While assembled, this shows the side stored with the flag; otherwise it shows the side
        // the next assembly would use.
        Direction side = flag != null ? flag.side() : getAttachSide();
        tooltip.add(indent.m_6881_()
            .m_7220_(Component.m_237110_("pelsara.goggles.side",
                Component.m_237115_("pelsara.dir." + side.m_122433_())
                    .m_130940_(ChatFormatting.AQUA))
                .m_130940_(ChatFormatting.GRAY)));

        int fixed = windSetting;
        // The tooltip reads the wind at partial tick 0.
        float wind = getEffectiveWind(0);
        Component stage = Component.m_237115_("pelsara.wind.stage." + WindManager.stage(wind))
            .m_130940_(ChatFormatting.AQUA);
        tooltip.add(indent.m_6881_()
            .m_7220_(fixed > 0
                ? Component.m_237110_("pelsara.goggles.wind_fixed", fixed, stage)
                    .m_130940_(ChatFormatting.GRAY)
                : Component.m_237110_("pelsara.goggles.wind_auto",
                    String.format(Locale.ROOT, "%.1f", wind), stage)
                    .m_130940_(ChatFormatting.GRAY)));

        FlagStyle st = getStyle();
        tooltip.add(indent.m_6881_()
            .m_7220_(Component.m_237110_("pelsara.goggles.cloth",
                FlagStyle.num(st.density()) + "%",
                st.weight() < 0
                    ? Component.m_237115_("pelsara.wind.auto")
                    : Component.m_237113_(FlagStyle.num(st.weight()) + "%"))
                .m_130940_(ChatFormatting.GRAY)));

        // Null only when disassembled.
        FlagProfile p = getProfile();
        if (p == null) {
            tooltip.add(indent.m_6881_().m_7220_(Component.m_237115_("pelsara.goggles.not_assembled")
                .m_130940_(ChatFormatting.DARK_GRAY)));
        } else {
            tooltip.add(indent.m_6881_()
                .m_7220_(Component.m_237110_("pelsara.goggles.size",
                    p.length(), p.span(), p.blocks()).m_130940_(ChatFormatting.GRAY)));
            tooltip.add(indent.m_6881_()
                .m_7220_(Component.m_237110_("pelsara.goggles.weight",
                    Component.m_237115_("pelsara.weight." + p.weight().id())
                        .m_130940_(ChatFormatting.AQUA)).m_130940_(ChatFormatting.GRAY)));
            tooltip.add(indent.m_6881_()
                .m_7220_(Component.m_237110_("pelsara.goggles.format",
                    Component.m_237115_("pelsara.format." + p.format().id())
                        .m_130940_(ChatFormatting.AQUA),
                    String.format(Locale.ROOT, "%.2f", p.ratio()))
                    .m_130940_(ChatFormatting.GRAY)));
        }
        return true;
    }
}
