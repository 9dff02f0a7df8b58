/*
 * Client screen that edits one flagpole: side, wind stage, shape, calm wave, offset and rotation,
 * scale, thickness, flag and pole brightness, and per-stage presets, spread over seven pages that
 * all read and write one set of local fields. Each page build fills labels, hints and widgets from
 * those fields, and widget callbacks write back into them and set dirty. The tick sends dirty
 * state as one SettingsPacket at most every 250 ms; drag releases, arrow keys, resets, page
 * switches and closing send at once. The tick also polls the block entity for changes made
 * elsewhere and records undo steps from snapshots of the fields. Presets are kept in a local list
 * that is sent whole, and the brightness page can edit a preset slot by swapping the slot's values
 * into the brightness fields and parking the main ones in backups. Input and drawing go through a
 * scaled viewport, with a live preview and gizmo right of the panel.
 */
package com.pelsara.client;

import com.pelsara.block.FlagSides;
import com.pelsara.block.FlagpoleBaseBlock;
import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagPreset;
import com.pelsara.flag.FlagStyle;
import com.pelsara.flag.FlagTransform;
import com.pelsara.menu.FlagSettingsMenu;
import com.pelsara.net.MenuStatePacket;
import com.pelsara.net.PolePacket;
import com.pelsara.net.PresetsPacket;
import com.pelsara.net.SettingsPacket;
import com.pelsara.net.TextureScalePacket;
import com.pelsara.net.WindNetwork;
import com.simibubi.create.AllSoundEvents;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;
import java.util.function.DoubleSupplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

/**
 * Designer panel for one flagpole, drawn Create-style in code: paged controls plus a live flag
 * preview (left-drag orbit, wheel zoom, middle-drag pan). Local edits are sent to the server as
 * one {@link SettingsPacket}; presets go as a {@link PresetsPacket}.
 */
public class FlagSettingsScreen extends AbstractContainerScreen<FlagSettingsMenu> {

    /**
     * Panel width in viewport pixels. Every build resets panelW to this value, so page content
     * spans 314 - 2 * PAD = 298 px.
     */
    private static final int PANEL_W = 314;
    private static final int PANEL_W_WIDE = PANEL_W;
    /**
     * Panel height on every page; pages whose content is shorter move their footer down by the
     * difference in shiftFooter.
     */
    private static final int PANEL_H = 198;
    /**
     * Vertical pitch between rows; page builders add it to y after each slider, row or button
     * line.
     */
    private static final int ROW_H = 15;
    /**
     * Inner margin of the panel; rows start at panelX + PAD and span panelW - 2 * PAD.
     */
    private static final int PAD = 8;
    /** Slider / entry box height. */
    private static final int WIDGET_H = 12;
    /**
     * Height of buttons and tabs; the tab row sits BTN_H + 4 px above the panel top.
     */
    private static final int BTN_H = 14;
    /**
     * Label column on the main and calm pages; the slider gets the rest of the row, 298 - 112 - 4
     * = 182 px.
     */
    private static final int LABEL_W = 112;
    /** Narrower labels for the rows that carry an exact-value box. */
    private static final int LABEL_W_WIDE = 92;
    /**
     * Box width on Move and Scale rows; with LABEL_W_WIDE and two 4 px gaps the slider keeps 298 -
     * 92 - 80 - 8 = 118 px.
     */
    private static final int BOX_W = 80;

    /**
     * Block position carried by every packet this screen sends, so the server knows which pole to
     * update.
     */
    private final BlockPos pos;
    /**
     * Taken from the menu and may be null; the load, preview, undo, tick polling and close code
     * all check it before use.
     */
    private final FlagpoleBaseBlockEntity be;
    /** Pole is assembled: the side buttons are locked. */
    private final boolean assembled;
    /** Last-seen block values, to pick up changes made elsewhere. */
    private boolean lastBeWind;
    private boolean lastBeTime;
    /** Import revision last seen; a change reloads the screen from the block. */
    private int lastRev;

    /**
     * An index rather than a direction: addSideButtons maps 0..3 through FlagSides.optionsFor for
     * the block's facing.
     */
    private int side;              // 0..3 = FlagSides option, 4 = straight
    private int wind;              // 0 auto, 1..5 stage
    private double density;
    /**
     * The main slider and the Advanced row both turn any negative entry into -1, so -1 is the only
     * negative value this holds.
     */
    private double weight;         // -1 = auto
    private double folds;
    private double tipDroop;
    private double calmLean;
    private double calmOffset;
    private double calmDrop;
    private boolean calmSimple;
    /** Flag thickness in model pixels (reset value 13.6). */
    private double thicknessPx;
    private double brightness;
    /** Per-face brightness, indexed like {@link #FACE_KEYS}. */
    private double[] faces;
    private double poleBrightness;
    /**
     * Pole counterpart of faces, same six-entry layout; brightness rows edit it instead of faces
     * when the pole is shown and brightPoleView is set.
     */
    private double[] poleFaces;
    /**
     * Sent alone as a PolePacket when toggled on the Advanced page, not as part of SettingsPacket.
     */
    private boolean poleWithFlag;
    /**
     * Sent alone as a TextureScalePacket when toggled on the Advanced page.
     */
    private boolean textureScale;
    /**
     * Last block values of the pole and texture-scale toggles; the tick compares them with the
     * block and adopts changes made elsewhere.
     */
    private boolean lastBePole;
    private boolean lastBeTexScale;
    /** Brightness controls edit the pole instead of the flag. */
    private boolean brightPoleView;
    /** Main-flag pole brightness kept aside while a preset slot is edited. */
    private double mainPoleBrightBackup;
    /**
     * Set by openBrightSlot and restored by goHome, closeBrightPage and m_7861_; they keep the
     * main arrays themselves, while the editor works on clones of the slot's arrays.
     */
    private double[] mainPoleFacesBackup;

    /** One brightness row: slider, exact-value box and the shared value. */
    private static final class BRow {
        /**
         * value is the row's brightness in percent; the box responder and BSlider.change update it
         * and call the setter, while setExternal updates it without calling the setter.
         */
        BSlider slider;
        EditBox box;
        double value;
    }

    /**
     * All brightness rows of the current build; syncBrightBoxes walks it each tick while page 3 is
     * open.
     */
    private final List<BRow> brows = new ArrayList<>();
    /** The per-face rows, updated when the "all" row changes. */
    private final List<BRow> faceRows = new ArrayList<>();

    /**
     * Offset and rotation in degrees; they are sent as they are, while the three scale percents
     * travel as fractions (scU / 100).
     */
    private double dx, dy, dz, rx, ry, rz;
    // Flag scale, UI percents.
    private double scU = 100, scV = 100, scT = 100;

    /** Preset slot the brightness page edits; brightRole > 0 = slot mode. */
    private int brightStage = -1;
    private int brightRole = -1;
    /** Slot mode: the editor values differ from the saved slot. */
    private boolean slotDirty;
    /** Active page: 0 main, 1 calm, 2 move, 3 brightness, 4 props, 5 advanced, 6 scale. */
    private int page;
    /**
     * Rewritten to PANEL_W at every build before the page method lays out its widgets.
     */
    private int panelW = PANEL_W;
    /** Pole currently open in this screen; cleared on close. */
    static BlockPos editing;
    /**
     * Local copy of the block's presets; slot, putSlot and kindUsed search it by kind, and
     * sendPresets ships the whole list.
     */
    private List<FlagPreset> presets = new ArrayList<>();
    private boolean windOn = true;
    private boolean timeOn = true;
    /** Suppresses EditBox responders while their text is rewritten. */
    private boolean updatingFields;
    /**
     * Time of the last SettingsPacket or slot commit; both throttled sends in the tick compare
     * against it, so a commit also delays the next settings send.
     */
    private long lastSendMs;
    /** Unsent local edits; cleared by every send and on load. */
    private boolean dirty;

    private int panelX, panelY;
    private int panelH;
    /** Height the page content uses; the footer moves down by the rest of panelH. */
    private int contentH;
    /**
     * Height of the footer block that shiftFooter moves; the Advanced page sets 0 and places its
     * buttons at the panel bottom itself.
     */
    private int footH;
    /** Live flag preview. */
    private final FlagPreview preview = new FlagPreview();

    /** The on-canvas gizmo bound to this screen's local Move/Scale values. */
    private final FlagGizmo.Target gizmoTarget = new FlagGizmo.Target() {
        @Override public boolean enabled() {
            // No gizmo while a preset slot is edited: the local Move fields don't show the rendered flag then.
            return be != null && be.getFlag() != null && !slotMode();
        }
        // Scales are handed out as fractions, so 150 % becomes 1.5; set turns them back into
        // percents.
        @Override public double[] get() {
            return new double[]{dx, dy, dz, rx, ry, rz, scU / 100.0, scV / 100.0, scT / 100.0};
        }
        // Applies the same limits as the rows: the offset is clamped as one vector, angles
        // wrapped, scales clamped, e.g. a clamped scale of 2.0 stored as 200 %. It only marks
        // dirty; end does the send.
        @Override public void set(double[] t) {
            double[] o = FlagTransform.clampOffset(t[0], t[1], t[2]);
            dx = o[0]; dy = o[1]; dz = o[2];
            rx = FlagTransform.wrapDegrees(t[3]);
            ry = FlagTransform.wrapDegrees(t[4]);
            rz = FlagTransform.wrapDegrees(t[5]);
            scU = FlagTransform.clampScale(t[6]) * 100.0;
            scV = FlagTransform.clampScale(t[7]) * 100.0;
            scT = FlagTransform.clampScale(t[8]) * 100.0;
            dirty = true; // the tick throttle sends
        }
        @Override public void end() {
            if (dirty) send(); // flush the exact value now, not on the next 250ms tick
            refresh();         // rebuild the fields so editboxes/sliders show the committed number
        }
    };

    /** The preview sits right of the panel whenever the viewport has room for it. */
    private boolean previewVisible() {
        // The preview starts 12 px right of the panel, at 12 + 314 + 12 = 338, so vw must reach
        // 338 + FlagPreview.W + 4 for it to show.
        return be != null && previewX() + FlagPreview.W + 4 <= vw;
    }

    private int previewX() {
        return panelX + panelW + 12;
    }

    /**
     * Factor from viewport to screen pixels, 0.5..1; mouse input is divided by it and drawing is
     * multiplied by it.
     */
    private float scale = 1f;
    /**
     * Viewport size: the inherited width and height divided by scale, e.g. 960 x 540 at scale 0.5
     * gives 1920 x 1080.
     */
    private int vw, vh;

    /**
     * Hover text bound to a widget; render shows the first hint whose widget contains the mouse.
     */
    private record Hint(AbstractWidget w, Component text) {}
    private final List<Hint> hints = new ArrayList<>();
    /**
     * Hints are registered during a build and cleared at the start of the next one.
     */
    private void hint(AbstractWidget w, String key) { hints.add(new Hint(w, Component.m_237115_(key))); }

    /** Panel labels, registered at build and painted in render(). */
    private record Lbl(Component text, int x, int y, int maxW) {}
    /**
     * Filled by the page builders and drawn in render, cut to maxW when the text is wider.
     */
    private final List<Lbl> labels = new ArrayList<>();
    /** Secondary (muted) labels. */
    private final List<Lbl> mutedLabels = new ArrayList<>();
    private final List<CButton> sideButtons = new ArrayList<>();
    /** Side index behind each side button. */
    private final List<Integer> sideIndexOfButton = new ArrayList<>();
    /**
     * Width of each tab above the panel; the two tabs and their 4 px gap take 204 px.
     */
    private static final int TAB_W = 100;
    /**
     * Time of the last scroll click, for the 30 ms limit in scrollSound.
     */
    private long lastScrollSoundMs;
    /** Top-left back arrow, inactive on the main page. */
    private CButton homeBtn;

    /** Undo/redo: edits are grouped into one step once the state stays unchanged for
     *  UNDO_QUIET_TICKS ticks with no mouse button held. */
    private static final int UNDO_LIMIT = 100;
    /**
     * Six unchanged ticks end an action; while values keep changing the count restarts at 0.
     */
    private static final int UNDO_QUIET_TICKS = 6;
    /**
     * Both stacks keep the newest step at the head via push and pop; the undo stack drops old
     * steps from the tail.
     */
    private final ArrayDeque<Snap> undoStack = new ArrayDeque<>();
    private final ArrayDeque<Snap> redoStack = new ArrayDeque<>();
    /**
     * undoBase is the state when the pending action began; undoPrevTick is last tick's state, used
     * to count quiet ticks.
     */
    private Snap undoBase, undoPrevTick;
    private int undoQuiet;

    /**
     * Loads the block once and restores the page, Advanced group and Props stage saved on the last
     * close.
     */
    public FlagSettingsScreen(FlagSettingsMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.be = menu.be();
        this.pos = menu.pos();
        this.assembled = be != null && be.isAssembled();
        loadFromBlock();
        // Read after the load, so the first tick sees no revision change and does not reload
        // again.
        this.lastRev = be == null ? 0 : be.getImportRev();
        if (be != null) {
            this.page = be.getMenuPage();
            this.advGroup = be.getMenuAdvGroup();
            this.propStage = be.getMenuPropStage();
        }
    }

    /**
     * Copies block state into the local fields and also resets the last-seen toggle values, so the
     * tick does not treat the load itself as an outside change.
     */
    private void loadFromBlock() {
        if (be == null) return;
        dirty = false; // a (re)load is the new truth, never pending local edits
        FlagStyle st = be.getStyle();
        side = be.getSideIndex();
        wind = be.getWindSetting();
        density = st.density();
        weight = st.weight();
        folds = st.folds();
        tipDroop = st.tipDroop();
        calmLean = st.calmLean();
        calmOffset = st.calmOffset();
        calmDrop = st.calmDrop();
        calmSimple = st.calmSimple();
        poleWithFlag = be.isPoleWithFlag();
        lastBePole = poleWithFlag;
        textureScale = be.isTextureScale();
        lastBeTexScale = textureScale;
        thicknessPx = st.thicknessPx();
        // A revision reload can arrive while a slot is open; in that case the editor fields keep
        // the slot and only the backups take the block's brightness.
        if (!slotMode()) {
            brightness = st.brightness();
            faces = st.faceBrightness().clone();
            poleBrightness = st.poleBrightness();
            poleFaces = st.poleFaceBrightness().clone();
        } else {
            // Slot mode: the editor fields hold the slot, so the block's values go to the backups.
            mainBrightBackup = st.brightness();
            mainFacesBackup = st.faceBrightness().clone();
            mainPoleBrightBackup = st.poleBrightness();
            mainPoleFacesBackup = st.poleFaceBrightness().clone();
        }
        // A fresh list, so local putSlot edits never touch the block entity's own list.
        presets = new ArrayList<>(be.getPresets());
        windOn = be.isWindPresetsOn();
        timeOn = be.isTimePresetsOn();
        lastBeWind = windOn;
        lastBeTime = timeOn;
        // Scales are stored as fractions in the transform and as percents here: 1.25 becomes 125.
        FlagTransform tr = be.getTransform();
        dx = tr.dx(); dy = tr.dy(); dz = tr.dz();
        rx = tr.rx(); ry = tr.ry(); rz = tr.rz();
        scU = tr.su() * 100; scV = tr.sv() * 100; scT = tr.st() * 100;
    }

    /**
     * Page build: resets per-build lists, lets the page method lay out panel and widgets, then
     * moves the footer, adds tabs and the back arrow, and copies the panel geometry into the
     * inherited position and size fields.
     */
    @Override
    protected void m_7856_() {
        preview.gizmo.target = gizmoTarget; // only the designer screen drives the on-canvas gizmo
        // Viewport scale: 2 / GUI scale, clamped to 0.5..1.
        double gs = f_96541_ != null ? f_96541_.m_91268_().m_85449_() : 2.0;
        // gs 3 gives 2/3, about 0.667; gs 1 would give 2 and is capped at 1; gs 6 gives 0.33 and
        // is raised to 0.5. When f_96541_ is null gs is taken as 2, so scale is 1.
        scale = (float) Math.max(0.5, Math.min(1.0, 2.0 / gs));
        vw = Math.round(f_96543_ / scale);
        vh = Math.round(f_96544_ / scale);
        // Every build starts these lists empty; otherwise labels, hints and rows of the previous
        // page would still be drawn and searched.
        hints.clear();
        labels.clear();
        sideButtons.clear();
        sideIndexOfButton.clear();
        // Set on each build, so the static field names this pole again after any rebuild.
        editing = pos;
        panelW = PANEL_W;
        brows.clear();
        faceRows.clear();
        mutedLabels.clear();

        // Each page method sets panelX, panelY, panelH, contentH and footH; shiftFooter, the tabs
        // and the arrow read those, so they must run after it.
        if (page == 1) initCalmPage();
        else if (page == 2) initTransformPage();
        else if (page == 3) initBrightnessPage();
        else if (page == 4) initPropsPage();
        else if (page == 5) initAdvancedPage();
        else if (page == 6) initScalePage();
        else initMainPage();
        // Runs before the tabs and arrow are added, so those sit above the panel top and are never
        // moved.
        shiftFooter();
        addTabs();
        addHomeArrow();
        f_97732_.setSlotsActive(page == 4); // inventory only on the Props page

        // Copied last, because the page method is where panelX, panelY and panelH get their
        // values.
        f_97735_ = panelX;
        f_97736_ = panelY;
        f_97726_ = panelW;
        f_97727_ = panelH;
    }

    /** Moves the footer widgets down to the panel bottom when the content is shorter than the panel. */
    private void shiftFooter() {
        // Example: Scale page, panelH 198 and contentH 151 give extra 47; with footH 31 every
        // widget from panelY + 112 down moves 47 px lower.
        int extra = Math.max(0, panelH - contentH);
        if (extra == 0 || footH <= 0) return;
        // Widgets at or below this y count as footer: content bottom minus margin minus footer
        // height.
        int limit = panelY + contentH - PAD - footH;
        for (GuiEventListener c : m_6702_()) {
            if (c instanceof AbstractWidget w && w.m_252907_() >= limit) w.m_253211_(w.m_252907_() + extra);
        }
    }

    /** Centres the panel vertically, leaving at least 26 px above it for the tabs. */
    private int panelTop() {
        // Example: vh 240 and panelH 198 give (240 - 198) / 2 = 21, raised to 26 so the tabs stay
        // on screen.
        return Math.max(26, (vh - panelH) / 2);
    }

    /** Splits a row into n equal cells, centred; returns {first x, cell width}. */
    private static int[] equalCells(int x, int w, int gap, int n) {
        // Example: w 298, gap 2, n 5 gives cw (298 - 8) / 5 = 58 and used 298, so x is unchanged;
        // w 299 also gives 58, and the spare pixel is split with integer division, leaving x as
        // is.
        int cw = (w - gap * (n - 1)) / n;
        int used = cw * n + gap * (n - 1);
        return new int[]{ x + (w - used) / 2, cw };
    }

    /** The Props and Advanced tabs above the panel. */
    private void addTabs() {
        // Tabs start 4 px left of the panel and end 4 px above its top, lining up with the frame
        // drawn at panelX - 4, panelY - 4.
        int tx = panelX - 4;
        int ty = panelY - 4 - BTN_H;
        // Props shows how many of the 5 stages hold a preset.
        int filledStages = 0;
        // Counts stages with at least one of the three roles filled; presets in stage 1 roles 0
        // and 2 plus stage 4 role 1 count as 2.
        for (int st = 0; st < 5; st++) {
            if (slot(st, 0) != null || slot(st, 1) != null || slot(st, 2) != null) filledStages++;
        }
        // The label shows filled/5; pressing the tab flushes pending edits before the rebuild.
        CButton props = m_142416_(cbutton(Component.m_237110_("pelsara.menu.props", filledStages, 5), b -> {
            if (slotMode()) { closeBrightPage(); return; }   // leaving the slot editor = back
            if (dirty) send();                               // edits survive the tab switch
            // Toggles: pressed while on Props it returns to the main page.
            page = page == 4 ? 0 : 4;
            m_169413_(); m_7856_();
        }, tx, ty, TAB_W, BTN_H));
        props.accent = page == 4;
        hint(props, "pelsara.menu.props.hint");
        CButton adv = m_142416_(cbutton(Component.m_237115_("pelsara.menu.adv"), b -> {
            if (slotMode()) return;
            if (dirty) send();
            page = page == 5 ? 0 : 5;
            m_169413_(); m_7856_();
        }, tx + TAB_W + 4, ty, TAB_W, BTN_H));
        adv.accent = page == 5;
        // Disabled in slot mode, matching the early return in its action.
        adv.f_93623_ = !slotMode();
        hint(adv, "pelsara.menu.adv.hint");
    }

    /** Click per scroll step, at most one per 30 ms; the pitch rises with the value (1.0..2.0). */
    private void scrollSound(double frac) {
        // Also skipped when f_96541_ is null, since the sound is played through it.
        long now = System.currentTimeMillis();
        if (now - lastScrollSoundMs < 30 || f_96541_ == null) return;
        lastScrollSoundMs = now;
        try {
            // The value fraction is clamped to 0..1 and added to 1, so a slider at half range
            // clicks at pitch 1.5.
            float pitch = (float) (1.0 + Math.max(0.0, Math.min(1.0, frac)));
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance
                    .m_119755_(AllSoundEvents.SCROLL_VALUE.getMainEvent(), pitch, 0.25f));
        } catch (Throwable ignored) { /* sound is cosmetic: never let it break a scroll */ }
    }

    /** The back arrow, top-left of the panel; the chevron is drawn in drawHomeArrow. */
    private void addHomeArrow() {
        // Label is empty; drawHomeArrow paints the chevron over the button after the widgets.
        homeBtn = m_142416_(cbutton(Component.m_237119_(), b -> goHome(), panelX + PAD, panelY + PAD - 2, 18, 12));
        // Disabled on the main page; drawHomeArrow takes its colour from the same flag.
        homeBtn.f_93623_ = page != 0;
        hint(homeBtn, "pelsara.menu.home.hint");
    }

    /** Saves a pending slot edit, restores the main values, sends pending changes, then returns
     *  to the main page. */
    private void goHome() {
        // The slot is committed before the backups come back, because commitSlot reads the
        // brightness fields; the send afterwards then carries the main values.
        if (slotMode()) {
            if (slotDirty) commitSlot();
            brightness = mainBrightBackup; faces = mainFacesBackup;
            poleBrightness = mainPoleBrightBackup; poleFaces = mainPoleFacesBackup;
            brightRole = -1; brightStage = -1;
        }
        if (dirty) send();
        page = 0;
        refresh();
    }

    /**
     * Paints a left-pointing arrow centred on the home button, one pixel above its middle.
     */
    private void drawHomeArrow(GuiGraphics g) {
        if (homeBtn == null) return;
        // Centre of the button; the shaft runs from cx - 4 to cx + 4.
        int cx = homeBtn.m_252754_() + homeBtn.m_5711_() / 2;
        int cy = homeBtn.m_252907_() + homeBtn.m_93694_() / 2 - 1;
        int col = homeBtn.f_93623_ ? CreateStyle.TEXT_LIGHT : CreateStyle.TEXT_MUTED;
        g.m_280509_(cx - 4, cy, cx + 5, cy + 1, col);           // shaft
        for (int i = 0; i < 4; i++) {
            // Four columns from the tip at cx - 4 rightward, 1, 3, 5 and 7 px tall, form the arrow
            // head.
            g.m_280509_(cx - 4 + i, cy - i, cx - 3 + i, cy + 1 + i, col); // head arms
        }
    }

    // === undo / redo ===

    /** Every locally editable setting. Arrays need content equality, so equals is overridden. */
    private record Snap(int side, int wind,
                        double density, double weight, double folds, double tipDroop,
                        double calmLean, double calmOffset, double calmDrop, boolean calmSimple,
                        double thicknessPx, double brightness, double[] faces,
                        double poleBrightness, double[] poleFaces,
                        double dx, double dy, double dz, double rx, double ry, double rz,
                        double scU, double scV, double scT) {
        /**
         * Doubles compare with ==; the two arrays compare by content, since plain record equality
         * would compare the array references and every snapshot holds fresh clones.
         */
        @Override public boolean equals(Object o) {
            if (!(o instanceof Snap n)) return false;
            return side == n.side && wind == n.wind
                    && density == n.density && weight == n.weight && folds == n.folds
                    && tipDroop == n.tipDroop
                    && calmLean == n.calmLean && calmOffset == n.calmOffset && calmDrop == n.calmDrop
                    && calmSimple == n.calmSimple
                    && thicknessPx == n.thicknessPx && brightness == n.brightness
                    && Arrays.equals(faces, n.faces)
                    && poleBrightness == n.poleBrightness
                    && Arrays.equals(poleFaces, n.poleFaces)
                    && dx == n.dx && dy == n.dy && dz == n.dz && rx == n.rx && ry == n.ry
                    && rz == n.rz && scU == n.scU && scV == n.scV && scT == n.scT;
        }
        /**
         * Mixes only side, wind, density, weight, folds and the six transform values.
         */
        @Override public int hashCode() { return Objects.hash(side, wind, density, weight, folds, dx, dy, dz, rx, ry, rz); }
    }

    /**
     * Both arrays are cloned, so later in-place edits such as Arrays.fill or a face setter cannot
     * change a stored snapshot.
     */
    private Snap snapshot() {
        return new Snap(side, wind, density, weight, folds, tipDroop,
                calmLean, calmOffset, calmDrop, calmSimple, thicknessPx, brightness, faces.clone(), poleBrightness, poleFaces.clone(),
                dx, dy, dz, rx, ry, rz, scU, scV, scT);
    }

    /** Restores a snapshot into the local state, sends it right away and rebuilds the panel. */
    private void applySnapshot(Snap n) {
        // Arrays are cloned again on the way in, so editing after an undo leaves the stack entry
        // unchanged.
        side = n.side(); wind = n.wind();
        density = n.density(); weight = n.weight(); folds = n.folds(); tipDroop = n.tipDroop();
        calmLean = n.calmLean(); calmOffset = n.calmOffset(); calmDrop = n.calmDrop(); calmSimple = n.calmSimple();
        thicknessPx = n.thicknessPx(); brightness = n.brightness(); faces = n.faces().clone();
        poleBrightness = n.poleBrightness(); poleFaces = n.poleFaces().clone();
        dx = n.dx(); dy = n.dy(); dz = n.dz(); rx = n.rx(); ry = n.ry(); rz = n.rz();
        scU = n.scU(); scV = n.scV(); scT = n.scT();
        // Sent at once rather than marked dirty; refresh then rebuilds the widgets so sliders and
        // boxes show the restored values.
        send();
        refresh();
    }

    /**
     * Off in slot mode, where the brightness fields hold a slot rather than the flag, and while
     * the face arrays are still unset.
     */
    private boolean undoAvailable() { return be != null && !slotMode() && faces != null && poleFaces != null; }

    /** Called every tick: diff check, commits an undo step after the quiet time. */
    private void trackUndo() {
        // Example: during a slider drag the state changes every tick, so undoQuiet stays 0; after
        // release six unchanged ticks close one step and push the pre-drag base.
        if (!undoAvailable()) return;
        Snap cur = snapshot();
        // The first tracked tick only records the starting state.
        if (undoBase == null) { undoBase = cur; undoPrevTick = cur; return; }
        // Counts consecutive ticks whose snapshot equals the previous one.
        undoQuiet = cur.equals(undoPrevTick) ? undoQuiet + 1 : 0;
        undoPrevTick = cur;
        // Never close a step while the left button is held (one drag = one undo).
        boolean mouseDown = f_96541_ != null && GLFW.glfwGetMouseButton(
                f_96541_.m_91268_().m_85439_(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        // A change that returned to the base state pushes nothing.
        if (undoQuiet >= UNDO_QUIET_TICKS && !mouseDown && !cur.equals(undoBase)) {
            undoStack.push(undoBase);
            while (undoStack.size() > UNDO_LIMIT) undoStack.removeLast();
            // A new step makes the redo history invalid.
            redoStack.clear();
            undoBase = cur;
        }
    }

    /** Ctrl+Z. A pending change is reverted to the start of the action, otherwise the
     *  previous step from the stack. */
    private boolean undo() {
        // Returns false when undo is unavailable, so the key falls through to normal handling.
        if (!undoAvailable()) return false;
        Snap cur = snapshot();
        // Reverting an unfinished action: the current state goes to redo and the base is applied;
        // undoBase stays, so the next Ctrl+Z pops the stack.
        if (undoBase != null && !cur.equals(undoBase)) {
            redoStack.push(cur);
            applySnapshot(undoBase);
        } else {
            if (undoStack.isEmpty()) return true; // consume the key, nothing to undo
            redoStack.push(cur);
            // Undo pops the newest finished step while the current state goes to redo.
            Snap prev = undoStack.pop();
            applySnapshot(prev);
            // The popped state becomes the new base, so later edits are measured from it.
            undoBase = prev;
        }
        // Re-read after applying, so the next tick compares against the restored state and starts
        // a fresh quiet count.
        undoPrevTick = snapshot();
        undoQuiet = 0;
        return true;
    }

    /** Ctrl+Y / Ctrl+Shift+Z. */
    private boolean redo() {
        // An empty redo stack still consumes the key.
        if (!undoAvailable()) return false;
        if (redoStack.isEmpty()) return true;
        Snap cur = snapshot();
        // The current state goes onto the undo stack as its own step, so undoing after a redo
        // returns here.
        undoStack.push(cur);
        Snap next = redoStack.pop();
        applySnapshot(next);
        // The redone state becomes the base for the next action.
        undoBase = next;
        undoPrevTick = snapshot();
        undoQuiet = 0;
        return true;
    }

    /**
     * Arrays are cloned so the style gets its own copies, apart from the fields that edits change
     * in place.
     */
    private FlagStyle currentStyle() {
        return new FlagStyle(density, weight, folds, calmLean, calmOffset, calmDrop,
                thicknessPx, brightness, faces.clone(), tipDroop, calmSimple, poleBrightness, poleFaces.clone());
    }

    /**
     * Percent fields go back to fractions, 150 becoming 1.5.
     */
    private FlagTransform currentTransform() {
        return FlagTransform.of(dx, dy, dz, rx, ry, rz, scU / 100, scV / 100, scT / 100);
    }

    /**
     * True when a preset other than index exceptIndex has this kind; -1 matches no index, so it
     * checks the whole list.
     */
    private boolean kindUsed(int kind, int exceptIndex) {
        for (int i = 0; i < presets.size(); i++) {
            if (i != exceptIndex && presets.get(i).kind() == kind) return true;
        }
        return false;
    }

    /** Sends the presets list + its wind/time toggles as one packet. */
    private void sendPresets() {
        // List.copyOf gives the packet its own unmodifiable list, so later putSlot edits do not
        // reach it.
        WindNetwork.CHANNEL.sendToServer(new PresetsPacket(pos, windOn, timeOn, List.copyOf(presets)));
    }

    /** Rebuilds the current page. */
    private void refresh() {
        // Runs m_169413_ and then the page build; callers set page, propStage or advGroup before
        // calling it.
        m_169413_(); m_7856_();
    }

    /**
     * -1 until the Props page first builds, which then picks the stage of the current wind
     * setting; restored from the block in the constructor.
     */
    private int propStage = -1;   // selected stage tab on the Props page (0..4)

    // ===== Props page copy/paste =====
    private final FlagPreset[] clip = new FlagPreset[3]; // role -> slot
    /**
     * With -1 any entry of clip may be null; with a role only clip[role] is set; -2 means clip
     * holds nothing.
     */
    private int clipRole = -2;    // -2 empty buffer, -1 = whole stage, else = role of a row
    private int clipStage;        // the stage the buffer came from
    private int clipTextY;        // y of the buffer line on the Props page
    /**
     * Scale page rows, kept so applyRowValue can recognise them, clamp to the scale range and keep
     * the axes in step with the uniform row.
     */
    private Row rowScAll;
    private Row rowScU;
    private Row rowScV;
    private Row rowScT;
    /**
     * Typed scale limits in percent; the sliders cover 10..400, so a typed 600 leaves the handle
     * at the right end.
     */
    private static final double SCALE_MIN_PCT = 10.0, SCALE_MAX_PCT = 1000.0;

    /** The preset stored for a stage + role, or null. */
    private FlagPreset slot(int stage, int role) {
        // Looks the slot up by the kind FlagPreset.kindOf gives for the stage and role; the first
        // match wins.
        int k = FlagPreset.kindOf(stage, role);
        for (FlagPreset p : presets) {
            if (p.kind() == k) return p;
        }
        return null;
    }

    /** Replaces the preset of a stage + role; null clears it. */
    private void putSlot(int stage, int role, FlagPreset src) {
        int k = FlagPreset.kindOf(stage, role);
        // Removes every preset of that kind first, so a slot never ends up with two presets; the
        // stored copy always takes the slot's kind, whatever kind src had.
        presets.removeIf(p -> p.kind() == k);
        if (src != null) presets.add(src.withKind(k));
    }

    /**
     * Empties all three entries and marks the buffer empty.
     */
    private void clearClip() { Arrays.fill(clip, null); clipRole = -2; }

    private void copyTab(int stage) {
        boolean any = false;
        // Copies all three roles, recording whether any was filled.
        for (int r = 0; r < 3; r++) { clip[r] = slot(stage, r); any |= clip[r] != null; }
        if (!any) { clearClip(); return; }   // copying nothing = clear the buffer
        // A whole-stage buffer; roles that were empty stay null in clip.
        clipRole = -1; clipStage = stage;
    }

    private void copyRow(int stage, int role) {
        FlagPreset p = slot(stage, role);
        // Copying an empty row leaves the buffer as it was.
        if (p == null) return;
        Arrays.fill(clip, null);
        // Other roles are cleared so a row buffer holds exactly one entry.
        clip[role] = p; clipRole = role; clipStage = stage;
    }

    /** Roles match by type: row 0 is the wind preset, rows 1..2 the brightness presets. */
    private static boolean sameType(int typeA, int typeB) {
        // Example: sameType(1, 2) is true, sameType(0, 2) is false.
        return (typeA == 0) == (typeB == 0);
    }

    /** Name of the buffer content (stage + row or whole stage). */
    private Component clipName() {
        // The stage is shown one-based, so a buffer from stage index 2 shows as 3.
        Component role = clipRole < 0 ? Component.m_237115_("pelsara.menu.props.whole")
                : Component.m_237115_("pelsara.menu.props.role." + clipRole);
        return Component.m_237110_("pelsara.menu.props.clip.name", clipStage + 1, role);
    }

    /** Stage tab: Ctrl+left copies this stage into all other stages, left selects it; right pastes
     *  a whole-stage clip (or clears it on its own tab), Shift+right or no stage clip copies the stage. */
    private void tabClick(int stage, int mouse) {
        // Copies each filled role into the four other stages; a role empty at the source leaves
        // the targets' slots as they were.
        if (mouse == 0 && m_96637_()) {
            for (int st = 0; st < 5; st++) {
                if (st == stage) continue;
                for (int r = 0; r < 3; r++) {
                    FlagPreset src = slot(stage, r);
                    if (src != null) putSlot(st, r, src);
                }
            }
            sendPresets(); refresh();
            return;
        }
        if (mouse == 0) {
            propStage = stage;
            refresh();
            return;
        }
        // Plain right click with a whole-stage buffer: on its source tab it clears the buffer,
        // elsewhere it pastes the filled roles over the target's and leaves the target's other
        // roles.
        if (!m_96638_() && clipRole == -1) {
            if (clipStage == stage) { clearClip(); }
            else {
                for (int r = 0; r < 3; r++) if (clip[r] != null) putSlot(stage, r, clip[r]);
                sendPresets();
            }
            refresh();
            return;
        }
        // Shift+right, or a right click without a whole-stage buffer, copies this stage; an
        // all-empty stage clears the buffer instead.
        copyTab(stage);
        refresh();
    }

    /** Row click: Ctrl+left copies the slot into all stages; left opens a brightness row in the
     *  editor or stores the live state in the wind row; right pastes a matching clip, clears its
     *  own clip, or copies the row. */
    private void rowClick(int stage, int role, int mouse) {
        // An empty source slot copies nothing but the page still rebuilds.
        if (mouse == 0 && m_96637_()) {
            FlagPreset src = slot(stage, role);
            if (src != null) {
                for (int st = 0; st < 5; st++) if (st != stage) putSlot(st, role, src);
                sendPresets();
            }
            refresh();
            return;
        }
        // Left click on a brightness role opens the brightness page on that slot instead of
        // storing the live state.
        if (mouse == 0 && role != 0) {   // brightness row -> the brightness editor
            openBrightSlot(stage, role);
            return;
        }
        if (mouse == 0) {
            // Stores the full live style and transform; kind 0 is replaced by the slot's kind
            // inside putSlot.
            putSlot(stage, role, new FlagPreset(0, currentStyle(), currentTransform()));
            sendPresets();
            refresh();
            return;
        }
        // Example: with a role-2 buffer, right-clicking role 1 of another stage pastes clip[2]
        // because the types match; the same click on role 0 finds no match, so the row is copied
        // and replaces the buffer.
        if (!m_96638_() && clipRole != -2) {
            if (clipRole == role && clipStage == stage) { clearClip(); refresh(); return; }
            FlagPreset src = clipRole == -1 ? clip[role]
                    : sameType(clipRole, role) ? clip[clipRole] : null;
            if (src != null) { putSlot(stage, role, src); sendPresets(); refresh(); return; }
            if (clipRole == -1 || sameType(clipRole, role)) return;   // nothing to paste here: keep the clip
            // otherwise: wrong-type clip -> copy this row instead
        }
        copyRow(stage, role);
        refresh();
    }

    private void initPropsPage() {
        // First visit picks the stage of the wind setting: wind 3 gives stage 2, auto (0) gives
        // stage 0; the clamp keeps 0..4.
        if (propStage < 0) propStage = Math.max(0, Math.min(4, wind >= 1 ? wind - 1 : 0));
        contentH = PANEL_H;
        panelH = contentH;
        // Two footer lines, toggles then Back/Done: 15 * 2 + 1 = 31 px.
        footH = ROW_H * 2 + 1;   // Wind/Time toggles, Back, Done
        panelX = 12;
        panelY = panelTop();
        int x = panelX + PAD, w = panelW - PAD * 2;
        int y = panelY + PAD + 26;

        int gap = 2;
        // Five equal stage tabs across the 298 px content width, 58 px each with 2 px gaps.
        int[] cells = equalCells(x, w, gap, 5);
        int tw = cells[1];
        for (int i = 0; i < 5; i++) {
            final int st = i;
            // A '*' marks stages that hold a preset.
            boolean filled = slot(i, 0) != null || slot(i, 1) != null || slot(i, 2) != null;
            int bx = cells[0] + i * (tw + gap);
            // Each tab hands its last mouse button, recorded by CButton, to tabClick, so one
            // callback serves left and right clicks.
            CButton tab = m_142416_(cbutton(Component.m_237113_((i + 1) + (filled ? "*" : "")),
                    b -> tabClick(st, ((CButton) b).lastButton), bx, y, tw, BTN_H));
            tab.rightClick = true;
            tab.accent = i == propStage;
            hint(tab, "pelsara.menu.props.tab.hint");
        }
        y += 18;

        int n = propStage + 1;
        labels.add(new Lbl(Component.m_237110_("pelsara.menu.prop.wind", n, Component.m_237115_("pelsara.wind.stage." + n)),
                x, y + 3, w));
        y += ROW_H;

        // Slot rows: main button (accent = filled), Load, Delete.
        int mainW = w - 72;
        for (int r = 0; r < 3; r++) {
            final int role = r;
            FlagPreset pr = slot(propStage, r);
            boolean isSrc = clipRole != -2 && clipStage == propStage
                    && (clipRole == -1 ? clip[r] != null : clipRole == r);
            CButton main = m_142416_(cbutton(Component.m_237115_("pelsara.menu.props.role." + r),
                    b -> rowClick(propStage, role, ((CButton) b).lastButton), x, y, mainW, BTN_H));
            main.rightClick = true;
            main.accent = pr != null;
            hint(main, r == 0 ? "pelsara.menu.props.row.hint" : "pelsara.menu.props.row.bright.hint");
            int bx = x + mainW + 4;
            // pr is captured at build time; the rebuild after each change captures the new value.
            CButton load = m_142416_(cbutton(Component.m_237115_("pelsara.menu.props.load"), b -> { if (pr != null) loadPreset(pr); }, bx, y, 46, BTN_H));
            load.f_93623_ = pr != null;
            hint(load, r == 0 ? "pelsara.menu.props.load.wind.hint" : "pelsara.menu.props.load.time.hint");
            bx += 50;
            // Deletes only this stage's slot for this role and sends the list at once.
            CButton del = m_142416_(cbutton(Component.m_237113_("X"), b -> {
                putSlot(propStage, role, null);                      // delete THIS slot
                sendPresets(); refresh();
            }, bx, y, 18, BTN_H));
            del.f_93623_ = pr != null;
            hint(del, "pelsara.menu.props.delete.hint");
            y += ROW_H;
        }
        // Leaves the gap where render draws the buffer line, at clipTextY, before the toggles.
        y += 3;
        y += 21;
        clipTextY = y;    // render draws the buffer line here
        y += 23;

        // (298 - 2) / 2 = 148 px left and 298 - 148 - 2 = 148 px right; an odd width gives the
        // extra pixel to the right button.
        int half = (w - 2) / 2;
        CButton windBtn = m_142416_(cbutton(Component.m_237110_("pelsara.menu.props.wind_toggle", Component.m_237115_(windOn ? "pelsara.menu.on" : "pelsara.menu.off")),
                b -> { windOn = !windOn; sendPresets(); refresh(); }, x, y, half, BTN_H));
        windBtn.accent = windOn;
        hint(windBtn, "pelsara.menu.props.wind_toggle.hint");
        CButton timeBtn = m_142416_(cbutton(Component.m_237110_("pelsara.menu.props.time_toggle", Component.m_237115_(timeOn ? "pelsara.menu.on" : "pelsara.menu.off")),
                b -> { timeOn = !timeOn; sendPresets(); refresh(); }, x + half + 2, y, w - half - 2, BTN_H));
        timeBtn.accent = timeOn;
        hint(timeBtn, "pelsara.menu.props.time_toggle.hint");
        y += ROW_H + 2;

        m_142416_(cbutton(Component.m_237115_("pelsara.menu.back"), b -> { page = 0; refresh(); }, x, y, half, BTN_H));
        m_142416_(cbutton(Component.m_237115_("gui.done"), b -> m_7379_(), x + half + 2, y, w - half - 2, BTN_H)).accent = true;
    }

    /** Loads a saved preset into the live state: a wind preset replaces shape and transform,
     *  a brightness preset only the flag and pole brightness. */
    private void loadPreset(FlagPreset pr) {
        // A wind preset replaces shape and transform; a brightness preset replaces only flag and
        // pole brightness.
        FlagStyle st = pr.style();
        if (pr.isWind()) {
            density = st.density(); weight = st.weight(); folds = st.folds(); tipDroop = st.tipDroop();
            calmLean = st.calmLean(); calmOffset = st.calmOffset(); calmDrop = st.calmDrop(); calmSimple = st.calmSimple();
            thicknessPx = st.thicknessPx();
            FlagTransform t = pr.transform();
            dx = t.dx(); dy = t.dy(); dz = t.dz(); rx = t.rx(); ry = t.ry(); rz = t.rz();
            scU = t.su() * 100; scV = t.sv() * 100; scT = t.st() * 100;
        } else {
            brightness = st.brightness();
            faces = st.faceBrightness().clone();
            poleBrightness = st.poleBrightness();
            poleFaces = st.poleFaceBrightness().clone();
        }
        // Both packets go out at once, so the block picks up the loaded values without waiting for
        // the tick.
        send(); sendPresets();
    }

    /**
     * Every button on this screen is built through here, so all get the Create-style drawing and
     * right-click support.
     */
    private CButton cbutton(Component label, Button.OnPress onPress, int x, int y, int w, int h) {
        return new CButton(label, onPress, x, y, w, h);
    }

    /** Create-style button that can also accept right clicks and remembers the mouse button. */
    private static final class CButton extends Button {
        /**
         * accent picks the highlighted style; rightClick lets m_7972_ accept button 1 as well.
         */
        boolean accent, rightClick;
        int lastButton;   // mouse button of the last click

        CButton(Component label, OnPress onPress, int x, int y, int w, int h) {
            super(x, y, w, h, label, onPress, f_252438_);
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            // Recorded before the inherited handling, so the press callback can read which button
            // triggered it.
            lastButton = button;
            return super.m_6375_(mx, my, button);
        }

        @Override
        protected boolean m_7972_(int button) {
            // Left always counts; right counts only when rightClick is set.
            return button == 0 || (rightClick && button == 1);
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            CreateStyle.button(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), m_198029_(), f_93623_, accent, m_6035_());
        }
    }

    /** Borderless EditBox drawn inside a Create-style inset; a click anywhere in the inset
     *  reaches the text field. */
    private static final class CBox extends EditBox {
        /**
         * The outer inset rectangle; clicks anywhere inside it and the hover look are tested
         * against it.
         */
        private final int ox, oy, ow, oh;

        CBox(Font font, int x, int y, int w, int h, Component msg) {
            // Example: x 100, y 50, w 80, h 12 gives a text field at x 104, y 52, 72 px wide and 8
            // px tall.
            super(font, x + 4, y + (h - 8) / 2, w - 8, 8, msg);
            m_94182_(false); // the inset is the background
            ox = x; oy = y; ow = w; oh = h;
        }

        @Override
        public boolean m_6375_(double mx, double my, int button) {
            // A click in the inset margin is clamped into the field's x range and moved to its y,
            // so the inherited handler treats it as inside; with the field at 104..175 a click at
            // x 101 becomes 104.
            if (f_93623_ && f_93624_ && mx >= ox && mx < ox + ow && my >= oy && my < oy + oh) {
                // Map the click from the inset onto the smaller text field.
                return super.m_6375_(Math.max(m_252754_(), Math.min(m_252754_() + m_5711_() - 1, mx)), m_252907_() + 1, button);
            }
            return super.m_6375_(mx, my, button);
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // The inset is drawn highlighted when the box is focused or hovered, then the text on
            // top.
            CreateStyle.inset(g, ox, oy, ow, oh,
                    m_93696_() || (mouseX >= ox && mouseX < ox + ow && mouseY >= oy && mouseY < oy + oh), false);
            super.m_87963_(g, mouseX, mouseY, partialTick);
        }
    }

    private void initMainPage() {
        // 193 of the 198 px panel, so shiftFooter moves the 65 px footer down by 5.
        contentH = 193;
        panelH = PANEL_H;
        footH = ROW_H * 4 + 5;
        panelX = 12;
        panelY = panelTop();
        int x = panelX + PAD, w = panelW - PAD * 2;
        int sliderW = w - LABEL_W - 4;
        int y = panelY + PAD + 16;

        addSideButtons(x, y, w);
        y += ROW_H + 3;

        // Step 1 over 0..5 makes the slider discrete, so the wheel moves whole stages; the setter
        // rounds, 2.0 becoming stage 2.
        addSlider(x, y, LABEL_W, sliderW, "pelsara.menu.l.wind", 0, 5, 1, false,
                wind, v -> windName((int) Math.round(v)), v -> wind = (int) Math.round(v),
                "pelsara.menu.wind.hint");
        y += ROW_H;
        addSlider(x, y, LABEL_W, sliderW, "pelsara.menu.l.density", 0, 100, 0.01, false,
                density, v -> pct(v), v -> density = v, "pelsara.menu.density.hint");
        y += ROW_H;
        // negIsMin: any snapped value below 0 becomes -1, shown as auto.
        addSlider(x, y, LABEL_W, sliderW, "pelsara.menu.l.weight", -1, 100, 0.01, true,
                weight, v -> v < 0 ? Component.m_237115_("pelsara.wind.auto") : pct(v), v -> weight = v,
                "pelsara.menu.weight.hint");
        y += ROW_H;
        addSlider(x, y, LABEL_W, sliderW, "pelsara.menu.l.folds", 0, 100, 0.01, false,
                folds, v -> pct(v), v -> folds = v, "pelsara.menu.folds.hint");
        y += ROW_H;
        addSlider(x, y, LABEL_W, sliderW, "pelsara.menu.l.tip_droop", 0, 100, 0.01, false,
                tipDroop, v -> pct(v), v -> tipDroop = v, "pelsara.menu.tip_droop.hint");
        y += ROW_H;

        y += 3;
        // Navigation to the dedicated pages.
        int half = (w - 2) / 2;
        // Pending edits are sent before the page changes and the panel is rebuilt.
        CButton calmBtn = m_142416_(cbutton(Component.m_237115_("pelsara.menu.calm_page"), b -> {
            if (dirty) send();
            page = 1; m_169413_(); m_7856_();
        }, x, y, half, BTN_H));
        hint(calmBtn, "pelsara.menu.calm_page.hint");
        CButton brightBtn = m_142416_(cbutton(Component.m_237115_("pelsara.menu.brightness_page"), b -> {
            if (dirty) send();
            page = 3; m_169413_(); m_7856_();
        }, x + half + 2, y, w - half - 2, BTN_H));
        hint(brightBtn, "pelsara.menu.brightness_page.hint");
        y += ROW_H + 2;
        CButton moveBtn = m_142416_(cbutton(Component.m_237115_("pelsara.menu.move_page"), b -> {
            if (dirty) send();
            page = 2; m_169413_(); m_7856_();
        }, x, y, w, BTN_H));
        hint(moveBtn, "pelsara.menu.move_page.hint");
        y += ROW_H + 2;
        CButton scaleBtn = m_142416_(cbutton(Component.m_237115_("pelsara.menu.scale_page"), b -> {
            if (dirty) send();
            page = 6; m_169413_(); m_7856_();
        }, x, y, w, BTN_H));
        hint(scaleBtn, "pelsara.menu.scale_page.hint");
        y += ROW_H + 2;
        m_142416_(cbutton(Component.m_237115_("gui.done"), b -> m_7379_(), x, y, w, BTN_H)).accent = true;
    }

    /** Scale page: uniform and per-axis scale in % (sliders 10..400, typed values clamped to
     *  10..1000) plus the flag thickness. Reset restores 100 % and thickness 13.6. */
    private void initScalePage() {
        // Move and Scale share the rows list; clearing keeps the tick's box check limited to this
        // page.
        rows.clear();
        contentH = 151;
        panelH = PANEL_H;
        footH = ROW_H * 2 + 1;
        panelX = 12;
        panelY = panelTop();
        int x = panelX + PAD, w = panelW - PAD * 2;
        int y = panelY + PAD + 26;
        // The uniform row shows the common value, or 100 when the axes differ.
        double all = (scU == scV && scV == scT) ? scU : 100.0;
        // Writing all three fields keeps the axes equal; applyRowValue then updates the three axis
        // rows to match.
        rowScAll = addRow(x, y, w, "pelsara.menu.l.scale_all", "%", 10, 400, false, all,
                v -> { scT = v; scV = v; scU = v; }, "pelsara.menu.scale_all.hint"); y += ROW_H;
        rowScU = addRow(x, y, w, "pelsara.menu.l.scale_len", "%", 10, 400, false, scU,
                v -> scU = v, "pelsara.menu.scale_len.hint"); y += ROW_H;
        rowScV = addRow(x, y, w, "pelsara.menu.l.scale_wid", "%", 10, 400, false, scV,
                v -> scV = v, "pelsara.menu.scale_wid.hint"); y += ROW_H;
        rowScT = addRow(x, y, w, "pelsara.menu.l.scale_thick", "%", 10, 400, false, scT,
                v -> scT = v, "pelsara.menu.scale_thick.hint"); y += ROW_H;
        // Empty unit, so the slider shows plain hundredths; applyRowValue clamps typed values to
        // 0..80.
        rowThick = addRow(x, y, w, "pelsara.menu.l.thickness", "", 0.0, 80.0, false, thicknessPx,
                v -> thicknessPx = v, "pelsara.menu.thickness.hint");
        y += ROW_H + 3;
        int half = (w - 2) / 2;
        CButton reset = m_142416_(cbutton(Component.m_237115_("pelsara.menu.scale_reset"), b -> {
            // Reset sends at once and rebuilds so every row shows the defaults.
            scU = 100; scV = 100; scT = 100; thicknessPx = 13.6; send(); m_169413_(); m_7856_();
        }, x, y, half, BTN_H));
        hint(reset, "pelsara.menu.scale_reset.hint");
        // Back always sends, even with no pending edit.
        m_142416_(cbutton(Component.m_237115_("pelsara.menu.back"), b -> { send(); page = 0; m_169413_(); m_7856_(); }, x + half + 2, y, w - half - 2, BTN_H));
        y += ROW_H + 2;
        m_142416_(cbutton(Component.m_237115_("gui.done"), b -> m_7379_(), x, y, w, BTN_H)).accent = true;
    }

    /** Side chooser: the four side options sorted up / north / east / south / west / down,
     *  then "straight" last. Locked while the pole is assembled. */
    private void addSideButtons(int x, int y, int w) {
        // optionsFor gives four directions for the block's facing; side stores positions 0..3 in
        // that list, or 4 for straight.
        List<Direction> opts = FlagSides.optionsFor(be.m_58900_().m_61143_(FlagpoleBaseBlock.FACING));
        List<Direction> order = List.of(Direction.UP, Direction.NORTH, Direction.EAST,
                Direction.SOUTH, Direction.WEST, Direction.DOWN);
        List<Integer> idx = new ArrayList<>(List.of(0, 1, 2, 3));
        // Example: options [EAST, WEST, UP, DOWN] have order keys 2, 4, 0, 5, so idx becomes [2,
        // 0, 1, 3], shown as UP, EAST, WEST, DOWN.
        idx.sort(Comparator.comparingInt(i -> order.indexOf(opts.get(i))));
        idx.add(4);   // straight, last
        int gap = 2;
        int[] cells = equalCells(x, w, gap, 5);
        int bw = cells[1];
        for (int k = 0; k < 5; k++) {
            final int sideIdx = idx.get(k);
            int bx = cells[0] + k * (bw + gap);
            boolean straightBtn = sideIdx == 4;
            CButton btn = cbutton(Component.m_237115_(straightBtn ? "pelsara.dir.straight"
                    : "pelsara.dir." + opts.get(sideIdx).m_122433_()), b -> {
                // Sent at once; only the accents change, so no rebuild is needed.
                side = sideIdx;
                refreshSideButtons();
                send();
            }, bx, y, bw, BTN_H);
            // Disabled when the pole was assembled as this screen opened; the flag is read once in
            // the constructor.
            btn.f_93623_ = !assembled; // side cannot be changed while assembled
            hint(btn, assembled ? "pelsara.menu.side.locked"
                    : straightBtn ? "pelsara.menu.side.straight.hint" : "pelsara.menu.side.hint");
            sideButtons.add(m_142416_(btn));
            sideIndexOfButton.add(sideIdx);
        }
        refreshSideButtons();
    }

    /** Accents the button of the active side. */
    private void refreshSideButtons() {
        // sideButtons and sideIndexOfButton are filled together, so index i of one matches index i
        // of the other.
        for (int i = 0; i < sideButtons.size(); i++) {
            CButton b = sideButtons.get(i);
            b.accent = sideIndexOfButton.get(i) == side;
        }
    }

    /** Calm-wave page: lean, offset and drop, shown in hundredths; the lean row also shows degrees. */
    private void initCalmPage() {
        // Content ends at 121 px, so the two footer lines move down by 77 px.
        contentH = 121;
        panelH = PANEL_H;
        footH = ROW_H * 2 + 1;
        panelX = 12;
        panelY = panelTop();
        int x = panelX + PAD, w = panelW - PAD * 2;
        int sliderW = w - LABEL_W - 4;
        int y = panelY + PAD + 26;

        // Shows the value plus the angle whose tangent is value / 100: 9 gives 9.00 (5°), from
        // atan(0.09) ≈ 5.14°.
        addSlider(x, y, LABEL_W, sliderW, "pelsara.menu.l.calm_lean", -10, 40, 1, false,
                calmLean, v -> Component.m_237113_(hundredths(v) + " (" + Math.round(Math.toDegrees(Math.atan(v / 100))) + "\u00b0)"),
                v -> calmLean = v, "pelsara.menu.calm_lean.hint");
        y += ROW_H;
        // Stored in hundredths and shown divided by 100, so -57 reads -0.57.
        addSlider(x, y, LABEL_W, sliderW, "pelsara.menu.l.calm_offset", -150, 100, 1, false,
                calmOffset, v -> Component.m_237113_(hundredths(v / 100)),
                v -> calmOffset = v, "pelsara.menu.calm_offset.hint");
        y += ROW_H;
        addSlider(x, y, LABEL_W, sliderW, "pelsara.menu.l.calm_drop", -50, 100, 1, false,
                calmDrop, v -> Component.m_237113_(hundredths(v / 100)),
                v -> calmDrop = v, "pelsara.menu.calm_drop.hint");

        y += ROW_H + 3;

        // Reset (left) + Back (right).
        int half = (w - 2) / 2;
        CButton reset = m_142416_(cbutton(Component.m_237115_("pelsara.menu.calm_reset"), b -> {
            // Reset values in the stored hundredths: lean 9, offset -0.57, drop 0.20.
            calmLean = 9; calmOffset = -57; calmDrop = 20; send(); m_169413_(); m_7856_();
        }, x, y, half, BTN_H));
        hint(reset, "pelsara.menu.calm_reset.hint");
        m_142416_(cbutton(Component.m_237115_("pelsara.menu.back"), b -> {
            if (dirty) send();
            page = 0; m_169413_(); m_7856_();
        }, x + half + 2, y, w - half - 2, BTN_H));
        y += ROW_H + 2;
        m_142416_(cbutton(Component.m_237115_("gui.done"), b -> m_7379_(), x, y, w, BTN_H)).accent = true;
    }

    /** Display order of the face rows: up, down, then the four sides (indices into FACE_KEYS). */
    private static final int[] FACE_ORDER = {1, 0, 2, 3, 4, 5};
    /**
     * Index order of the face arrays; FACE_ORDER picks the display order from it.
     */
    private static final String[] FACE_KEYS = {"down", "up", "north", "south", "west", "east"};

    /** Main-flag brightness kept aside while a preset slot is edited. */
    private double mainBrightBackup;
    private double[] mainFacesBackup;
    /**
     * Width of the exact-value box on brightness rows.
     */
    private static final int NUM_BOX_W = 80;   // numeric entry box width

    /** True while the brightness page edits a preset slot instead of the flag. */
    private boolean slotMode() { return brightRole > 0; }
    /** Marks the active target as changed. */
    private void markBright() { if (slotMode()) slotDirty = true; else dirty = true; }
    /** Commits a pending change to the active target. */
    private void flushBright() { if (slotMode()) commitSlot(); else send(); }

    /** Writes the editor's brightness back into the edited slot, keeping the slot's other values. */
    private void commitSlot() {
        // The flag and the throttle time are updated before the slot check, so a call outside slot
        // mode still resets both.
        slotDirty = false; lastSendMs = System.currentTimeMillis();
        if (!slotMode()) return;
        FlagPreset old = slot(brightStage, brightRole);
        // An empty slot takes shape and transform from the live state; a filled one keeps its own,
        // and only brightness comes from the editor.
        FlagStyle b = old != null ? old.style() : currentStyle();
        FlagTransform t = old != null ? old.transform() : currentTransform();
        FlagStyle ns = new FlagStyle(b.density(), b.weight(), b.folds(), b.calmLean(), b.calmOffset(), b.calmDrop(), b.thicknessPx(),
                brightness, faces.clone(), b.tipDroop(), b.calmSimple(), poleBrightness, poleFaces.clone());
        // Kind 0 is replaced by the slot's kind in putSlot.
        putSlot(brightStage, brightRole, new FlagPreset(0, ns, t));
        sendPresets();
    }

    /** Opens the brightness page on a preset slot, backing up the main-flag values. */
    private void openBrightSlot(int stage, int role) {
        // Pending main edits go out first, because the brightness fields are about to hold slot
        // values.
        if (dirty) send();
        FlagPreset pr = slot(stage, role);
        FlagStyle st = pr != null ? pr.style() : currentStyle();
        brightStage = stage; brightRole = role;
        // The backups keep the main arrays themselves; the editor gets clones of the slot's
        // arrays, so slot edits never touch them.
        mainBrightBackup = brightness; mainFacesBackup = faces;
        mainPoleBrightBackup = poleBrightness; mainPoleFacesBackup = poleFaces;
        brightness = st.brightness(); faces = st.faceBrightness().clone();
        poleBrightness = st.poleBrightness(); poleFaces = st.poleFaceBrightness().clone();
        // Opening an empty slot creates it at once from the live state with the current
        // brightness.
        if (pr == null) commitSlot();   // an empty slot is created from the current state
        page = 3;
        m_169413_(); m_7856_();
    }

    /** Leaves the brightness page: slot mode saves the slot, restores the main values and returns
     *  to Props; otherwise back to the main page. */
    private void closeBrightPage() {
        // The slot is committed before the backups come back, since commitSlot reads the editor
        // fields.
        if (slotMode()) {
            if (slotDirty) commitSlot();
            brightness = mainBrightBackup; faces = mainFacesBackup;
            poleBrightness = mainPoleBrightBackup; poleFaces = mainPoleFacesBackup;
            brightRole = -1; brightStage = -1;
            page = 4;
        } else {
            if (dirty) send();
            page = 0;
        }
        m_169413_(); m_7856_();
    }

    private void initBrightnessPage() {
        // The pole view only applies while the pole is shown; otherwise the rows edit the flag
        // even if brightPoleView is set.
        boolean pv = poleWithFlag && brightPoleView;   // which buffer the rows edit
        boolean selector = poleWithFlag;   // the Flag/Pole row is shown only when the pole is shown
        // With the selector 34 + 17 + 105 + 3 + 17 + 14 + 8 = 198, filling the panel; without it
        // 181, so the footer moves down by 17.
        contentH = 34 + (selector ? 17 : 0) + 105 + 3 + 17 + BTN_H + PAD;
        panelH = PANEL_H; footH = ROW_H * 2 + 1;
        panelX = 12; panelY = panelTop();
        int x = panelX + PAD, w = panelW - PAD * 2;
        int y = panelY + PAD + 26;

        if (selector) {
            int halfSel = (w - 2) / 2;
            CButton flagBtn = m_142416_(cbutton(Component.m_237115_("pelsara.menu.brightness_target.flag"), b -> {
                brightPoleView = false;
                m_169413_(); m_7856_();
            }, x, y, halfSel, BTN_H));
            flagBtn.accent = !pv;
            hint(flagBtn, "pelsara.menu.brightness_target.hint");
            CButton poleBtn = m_142416_(cbutton(Component.m_237115_("pelsara.menu.brightness_target.pole"), b -> {
                brightPoleView = true;
                m_169413_(); m_7856_();
            }, x + halfSel + 2, y, w - halfSel - 2, BTN_H));
            poleBtn.accent = pv;
            hint(poleBtn, "pelsara.menu.brightness_target.hint");
            y += 17;
        }

        // Captures the array current at build time; reset puts a new array in the field and
        // rebuilds before any row edits again.
        double[] target = pv ? poleFaces : faces;
        // The "all" row sets the overall value and every face.
        addBrightRow(x, y, w, pv ? "pelsara.menu.l.brightness_all_pole" : "pelsara.menu.l.brightness_all",
                pv ? poleBrightness : brightness, "pelsara.menu.brightness_all.hint",
                v -> {
                    if (pv) poleBrightness = v; else brightness = v;
                    // The all row overwrites every face of the edited array in place.
                    Arrays.fill(target, v);
                    // Face sliders follow through setExternal, which leaves their setters uncalled
                    // since target is already filled.
                    for (BRow r : faceRows) r.slider.setExternal(v);
                }, false);
        y += ROW_H;
        // face is effectively final per pass, so each row's setter writes its own index.
        for (int k = 0; k < FACE_ORDER.length; k++) {
            int face = FACE_ORDER[k];
            addBrightRow(x, y, w, "pelsara.menu.l.face." + FACE_KEYS[face], target[face], "pelsara.menu.face.hint",
                    v -> target[face] = v, true);
            y += ROW_H;
        }
        y += 3;
        int half = (w - 2) / 2;
        CButton reset = m_142416_(cbutton(Component.m_237115_("pelsara.menu.brightness_reset"), b -> {
            // Reset replaces the arrays with uniform 50 % arrays rather than filling in place.
            if (pv) { poleBrightness = 50; poleFaces = FlagStyle.uniformFaces(50); }
            else { brightness = 50; faces = FlagStyle.uniformFaces(50); }
            // Saves to the slot in slot mode, otherwise sends to the block, then rebuilds.
            flushBright(); m_169413_(); m_7856_();
        }, x, y, half, BTN_H));
        hint(reset, "pelsara.menu.brightness_reset.hint");
        m_142416_(cbutton(Component.m_237115_("pelsara.menu.back"), b -> closeBrightPage(),
                x + half + 2, y, w - half - 2, BTN_H));
        y += ROW_H + 2;
        m_142416_(cbutton(Component.m_237115_("gui.done"), b -> m_7379_(), x, y, w, BTN_H)).accent = true;
    }

    /** Brightness row: label, slider and exact-value box sharing one value. */
    private void addBrightRow(int x, int y, int w, String labelKey, double value, String hintKey, DoubleConsumer setter,
                              boolean isFace) {
        labels.add(new Lbl(Component.m_237115_(labelKey), x, y + 2, LABEL_W));
        BRow r = new BRow();
        r.value = value;
        // Example: 298 - 112 - 4 - 80 - 4 = 98 px of slider between label and box.
        int sliderW = w - LABEL_W - 4 - NUM_BOX_W - 4;
        r.slider = new BSlider(x + LABEL_W + 4, y, sliderW, WIDGET_H, r, setter);
        hint(r.slider, hintKey);
        m_142416_(r.slider);
        r.box = new CBox(f_96547_, x + w - NUM_BOX_W, y, NUM_BOX_W, WIDGET_H, Component.m_237115_(labelKey));
        r.box.m_94199_(32);
        // Accepts partial numbers while typing, such as -, 1. or 2e; parse then ignores text that
        // is not a whole number.
        r.box.m_94153_(str -> str.matches("[-+]?\\d*\\.?\\d*([eE][-+]?\\d*)?"));
        r.box.m_94144_(plain(value));
        hint(r.box, "pelsara.menu.bright_box.hint");
        // Skipped while code rewrites the text, so programmatic updates do not loop back into the
        // setter.
        r.box.m_94151_(str -> {
            if (updatingFields) return;
            Double d = parse(str);
            if (d == null) return;
            // The typed value is clamped before it reaches the slider, the setter and the other
            // boxes.
            double v = FlagStyle.clampBrightness(d);
            r.value = v;
            r.slider.setExternal(v);
            setter.accept(v);
            markBright();
            // Other boxes are refreshed, e.g. the all row's text after a face edit; the focused
            // box keeps what the user typed.
            syncBrightBoxes();
        });
        m_142416_(r.box);
        brows.add(r);
        if (isFace) faceRows.add(r);
    }

    /** Rewrites every unfocused brightness box from its row value. */
    private void syncBrightBoxes() {
        // Restores the previous flag instead of clearing it, so a caller that had set it keeps it
        // set.
        boolean prev = updatingFields;
        updatingFields = true;
        for (BRow r : brows) {
            // Focused boxes are skipped so text being typed is not overwritten.
            if (r.box != null && !r.box.m_93696_()) r.box.m_94144_(plain(r.value));
        }
        updatingFields = prev;
    }

    /** Brightness slider, 0..100 %. */
    private final class BSlider extends AbstractSliderButton {
        private final BRow row;
        private final DoubleConsumer setter;

        BSlider(int x, int y, int w, int h, BRow row, DoubleConsumer setter) {
            // The slider position is a 0..1 fraction of 0..100 %, so 45 % starts at 0.45.
            super(x, y, w, h, Component.m_237119_(), row.value / 100.0);
            this.row = row;
            this.setter = setter;
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            m_93666_(Component.m_237113_(hundredths(row.value) + "%"));
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            CreateStyle.slider(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), f_93577_, m_198029_(), f_93623_, m_6035_());
        }

        /**
         * Common path for drag, wheel and arrow keys: clamp, store, move the handle, relabel, run
         * the setter, mark the target changed and click.
         */
        private void change(double v) {
            v = FlagStyle.clampBrightness(v);
            // An unchanged value returns early, so no mark, box sync or sound follows.
            if (v == row.value) return;
            row.value = v;
            f_93577_ = v / 100.0;
            m_5695_();
            setter.accept(v);
            markBright();
            syncBrightBoxes();
            scrollSound(f_93577_);
        }

        @Override
        protected void m_5697_() {
            // The fraction is turned into a percent with two decimals: 0.4567 gives 45.67.
            change(Math.round(f_93577_ * 100.0 * 100.0) / 100.0);
        }

        @Override
        public boolean m_6050_(double mouseX, double mouseY, double delta) {
            if (f_93623_ && f_93624_ && delta != 0.0) {
                // Wheel steps are 0.01 %, or 0.1 % with Shift, rounded to hundredths.
                double inc = Screen.m_96638_() ? 0.1 : 0.01;
                change(Math.round((row.value + (delta > 0.0 ? inc : -inc)) * 100.0) / 100.0);
                return true;
            }
            return false;
        }

        void setExternal(double v) {
            row.value = v;
            f_93577_ = v / 100.0;
            m_5695_();
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            if (keyCode != GLFW.GLFW_KEY_LEFT && keyCode != GLFW.GLFW_KEY_RIGHT) return super.m_7933_(keyCode, scanCode, modifiers);   // left / right arrow
            // Arrow keys move to the next whole percent and round: 45.67 with left gives
            // round(44.67) = 45.
            change(Math.round(row.value + (keyCode == GLFW.GLFW_KEY_LEFT ? -1 : 1)));
            // Key edits are committed at once instead of waiting for the tick.
            flushBright();
            return true;
        }

        @Override
        public void m_7691_(double mouseX, double mouseY) {
            // Releasing the drag flushes both targets right away.
            super.m_7691_(mouseX, mouseY);
            if (dirty) send();
            if (slotDirty) commitSlot();
        }
    }

    /** Numeric row of the Move and Scale pages: slider plus exact-value box. */
    private final class Row {
        /**
         * min and max bound the slider's range; typed values follow applyRowValue's own rules
         * instead.
         */
        final double min;
        final double max;
        /**
         * Angle rows wrap their value in applyRowValue instead of clamping.
         */
        final boolean angle;
        double value;
        final DoubleConsumer setter;
        DblSlider slider;
        EditBox box;

        Row(double min, double max, boolean angle, double value, DoubleConsumer setter) {
            this.min = min;
            this.max = max;
            this.angle = angle;
            this.value = value;
            this.setter = setter;
        }

        /**
         * Moves the handle without running the setter.
         */
        void syncSlider() {
            if (slider != null) slider.setExternal(value);
        }

        /**
         * Focused boxes are left alone so typing is not overwritten.
         */
        void syncBox() {
            if (box != null && !box.m_93696_()) box.m_94144_(plain(value));
        }
    }

    private Row addRow(int x, int y, int w, String labelKey, String unit, double min, double max, boolean angle,
                       double value, DoubleConsumer setter, String hintKey) {
        labels.add(new Lbl(Component.m_237115_(labelKey), x, y + 2, LABEL_W_WIDE));
        Row row = new Row(min, max, angle, value, setter);
        int gap = 4;
        int sx = x + LABEL_W_WIDE + gap;
        // 298 - 92 - 80 - 8 = 118 px of slider.
        int sliderW = w - LABEL_W_WIDE - BOX_W - gap * 2;
        row.slider = new DblSlider(sx, y, sliderW, WIDGET_H, row, v -> Component.m_237113_(hundredths(v) + unit));
        hint(row.slider, hintKey);
        m_142416_(row.slider);
        row.box = new CBox(f_96547_, x + w - BOX_W, y, BOX_W, WIDGET_H, Component.m_237115_(labelKey));
        row.box.m_94199_(32);
        row.box.m_94153_(str -> str.matches("[-+]?\\d*\\.?\\d*([eE][-+]?\\d*)?"));
        row.box.m_94144_(plain(value));
        hint(row.box, "pelsara.menu.exact.hint");
        row.box.m_94151_(str -> {
            if (updatingFields) return;
            Double d = parse(str);
            if (d == null) return;
            // Typed values go through the same clamp and sync as slider moves.
            applyRowValue(row, d);
        });
        m_142416_(row.box);
        rows.add(row);
        return row;
    }

    /**
     * Rows of the Move or Scale page; the tick rewrites their unfocused boxes when the text no
     * longer parses to the value.
     */
    private final List<Row> rows = new ArrayList<>();
    private Row rowDx;
    private Row rowDy;
    private Row rowDz;
    private Row rowRx;
    private Row rowRy;
    private Row rowRz;
    /**
     * Set on the Scale page; applyRowValue clamps it to 0..80.
     */
    private Row rowThick;

    /** Move page: offset and rotation per axis. */
    private void initTransformPage() {
        rows.clear();
        contentH = 166;
        panelH = PANEL_H;
        footH = ROW_H * 2 + 1;
        panelX = 12;
        panelY = panelTop();
        int x = panelX + PAD, w = panelW - PAD * 2;
        int y = panelY + PAD + 26;
        // Slider range per axis; the offset vector is also clamped as a whole by
        // FlagTransform.clampOffset.
        double off = 200.0;
        rowDx = addRow(x, y, w, "pelsara.menu.l.move_x", "", -off, off, false, dx, v -> dx = v,
                "pelsara.menu.move.hint"); y += ROW_H;
        rowDy = addRow(x, y, w, "pelsara.menu.l.move_y", "", -off, off, false, dy, v -> dy = v,
                "pelsara.menu.move.hint"); y += ROW_H;
        rowDz = addRow(x, y, w, "pelsara.menu.l.move_z", "", -off, off, false, dz, v -> dz = v,
                "pelsara.menu.move.hint"); y += ROW_H;
        // Rotation sliders cover 0..360; typed angles are wrapped by FlagTransform.wrapDegrees.
        rowRx = addRow(x, y, w, "pelsara.menu.l.rot_x", "\u00b0", 0.0, 360.0, true, rx, v -> rx = v,
                "pelsara.menu.rot.hint"); y += ROW_H;
        rowRy = addRow(x, y, w, "pelsara.menu.l.rot_y", "\u00b0", 0.0, 360.0, true, ry, v -> ry = v,
                "pelsara.menu.rot.hint"); y += ROW_H;
        rowRz = addRow(x, y, w, "pelsara.menu.l.rot_z", "\u00b0", 0.0, 360.0, true, rz, v -> rz = v,
                "pelsara.menu.rot.hint");
        y += ROW_H + 3;
        int half = (w - 2) / 2;
        CButton reset = m_142416_(cbutton(Component.m_237115_("pelsara.menu.move_reset"), b -> {
            // Resets offset and rotation only; scale and thickness live on the Scale page.
            rz = 0; ry = 0; rx = 0; dz = 0; dy = 0; dx = 0; send(); m_169413_(); m_7856_();
        }, x, y, half, BTN_H));
        hint(reset, "pelsara.menu.move_reset.hint");
        m_142416_(cbutton(Component.m_237115_("pelsara.menu.back"), b -> { send(); page = 0; m_169413_(); m_7856_(); }, x + half + 2, y, w - half - 2, BTN_H));
        y += ROW_H + 2;
        m_142416_(cbutton(Component.m_237115_("gui.done"), b -> m_7379_(), x, y, w, BTN_H)).accent = true;
    }

    /** Clamps/wraps a typed or slid row value, stores it and keeps linked rows in sync. */
    private void applyRowValue(Row row, double d) {
        // Only angle, thickness and scale rows are limited here; offset rows are clamped as a
        // vector further down.
        if (row.angle) {
            d = FlagTransform.wrapDegrees(d);
        } else if (row == rowThick) {
            d = Math.max(0.0, Math.min(80.0, d));
        } else if (row == rowScAll || row == rowScU || row == rowScV || row == rowScT) {
            d = Math.max(SCALE_MIN_PCT, Math.min(SCALE_MAX_PCT, d));
        }
        row.value = d;
        row.setter.accept(d);
        // The uniform row pushes its value into the three axis rows, moving their handles and
        // boxes.
        if (row == rowScAll) {
            rowScT.value = d;
            rowScV.value = d;
            rowScU.value = d;
            // Set around the box rewrites so their responders do not call applyRowValue again.
            updatingFields = true;
            for (Row r : new Row[]{rowScU, rowScV, rowScT}) {
                r.syncSlider();
                r.syncBox();
            }
            updatingFields = false;
        }
        // Editing one axis can shorten the whole offset vector, so all three rows are refreshed
        // from the clamped fields.
        if (row == rowDx || row == rowDy || row == rowDz) {
            // The offset vector is clamped as a whole, so the other axes may change too.
            double[] o = FlagTransform.clampOffset(dx, dy, dz);
            dx = o[0]; dy = o[1]; dz = o[2];
            rowDx.value = dx;
            rowDy.value = dy;
            rowDz.value = dz;
            updatingFields = true;
            for (Row r : new Row[]{rowDx, rowDy, rowDz}) {
                if (r != row) {
                    r.syncSlider();
                    r.syncBox();
                } else if (r.value != d) {
                    r.syncBox();
                }
            }
            updatingFields = false;
        }
        // Moves the edited row's own slider, covering values typed into its box.
        row.syncSlider();
        // Only marks dirty; the tick or a release does the send.
        dirty = true;
    }

    /** Parses a finite number; null for empty or invalid text. */
    private static Double parse(String str) {
        // Returns null for empty, unparsable, NaN or infinite text, so callers keep the old value.
        if (str == null || str.isEmpty()) return null;
        try {
            // Double.parseDouble also accepts forms like 1e3, which the box filter lets through.
            double d = Double.parseDouble(str);
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Plain decimal text, rounded to 9 places, trailing zeros stripped. */
    private static String plain(double v) {
        // BigDecimal of the exact double, rounded to 9 places: 0.1 is stored as
        // 0.1000000000000000055…, which prints as 0.1.
        return new BigDecimal(v).setScale(9, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Two decimals, locale-independent. */
    private static String hundredths(double v) {
        // Locale.ROOT keeps a dot as separator whatever the user's locale.
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** Slider of a numeric Row, hundredth steps. */
    private final class DblSlider extends AbstractSliderButton {
        private final Row row;
        private final DoubleFunction<Component> label;
        /**
         * Value the slider last applied, compared so unchanged steps do nothing.
         */
        private double current;

        DblSlider(int x, int y, int w, int h, Row row, DoubleFunction<Component> label) {
            // Initial position from the row's range, clamped so out-of-range values sit at an end.
            super(x, y, w, h, Component.m_237119_(), fraction(row, row.value));
            this.row = row;
            this.label = label;
            current = row.value;
            m_5695_();
        }

        /**
         * Example: Move row -200..200 with value 50 gives (50 + 200) / 400 = 0.625; a scale of 600
         * on 10..400 gives 1.
         */
        private static double fraction(Row r, double v) {
            return Math.max(0.0, Math.min(1.0, (v - r.min) / (r.max - r.min)));
        }

        @Override
        protected void m_5695_() {
            m_93666_(label.apply(current));
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            CreateStyle.slider(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), f_93577_, m_198029_(), f_93623_, m_6035_());
        }

        @Override
        protected void m_5697_() {
            // Example: fraction 0.25 on 0..360 gives 90.00; on -200..200 fraction 0.5 gives 0.
            double v = row.min + Math.round(f_93577_ * (row.max - row.min) * 100.0) / 100.0;
            v = Math.max(row.min, Math.min(row.max, v));
            // Repeated drag events on the same hundredth do nothing.
            if (v == current) return;
            current = v;
            f_93577_ = fraction(row, v);
            // Box rewrites inside applyRowValue and the next line must not run the box responder.
            updatingFields = true;
            applyRowValue(row, v);
            // The box shows the value after clamping or wrapping.
            row.box.m_94144_(plain(row.value));
            updatingFields = false;
            scrollSound(f_93577_);
        }

        /**
         * Updates the handle and label only; no setter call or dirty mark.
         */
        void setExternal(double v) {
            current = v;
            f_93577_ = fraction(row, v);
            m_5695_();
        }

        @Override
        public boolean m_6050_(double mouseX, double mouseY, double delta) {
            if (f_93623_ && f_93624_ && delta != 0.0) {
                // Steps of 0.01, or 0.1 with Shift, rounded to hundredths and kept inside the
                // slider range.
                double inc = Screen.m_96638_() ? 0.1 : 0.01;
                double v = Math.round((current + (delta > 0.0 ? inc : -inc)) * 100.0) / 100.0;
                v = Math.max(row.min, Math.min(row.max, v));
                if (v != current) {
                    current = v;
                    f_93577_ = fraction(row, v);
                    m_5695_();
                    updatingFields = true;
                    applyRowValue(row, v);
                    row.box.m_94144_(plain(row.value));
                    updatingFields = false;
                    dirty = true;
                    scrollSound(f_93577_);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // Arrow keys move by one hundredth.
            double step = 0.01;
            if (keyCode != GLFW.GLFW_KEY_LEFT && keyCode != GLFW.GLFW_KEY_RIGHT) return super.m_7933_(keyCode, scanCode, modifiers);   // left / right arrow
            double v = Math.round((current + (keyCode == GLFW.GLFW_KEY_LEFT ? -step : step)) * 100.0) / 100.0;
            v = Math.max(row.min, Math.min(row.max, v));
            if (v != current) {
                updatingFields = true;
                applyRowValue(row, v);
                row.box.m_94144_(plain(row.value));
                updatingFields = false;
                // Arrow key edits are sent at once.
                send();
                scrollSound(fraction(row, v));
            }
            return true;
        }

        @Override
        public void m_7691_(double mouseX, double mouseY) {
            super.m_7691_(mouseX, mouseY);
            // Releasing the drag sends pending edits at once.
            if (dirty) send();
        }
    }

    /** Exact-value box of the Advanced page; shows the value divided by unit. */
    private final class AdvRow {
        /**
         * Divisor for display: the stored value is shown divided by unit and typed values are
         * multiplied back by it.
         */
        final double unit;
        final DoubleSupplier get;
        EditBox box;

        AdvRow(double unit, DoubleSupplier get) {
            this.unit = unit;
            this.get = get;
        }

        /**
         * Example: calm offset -57 with unit 100 shows -0.57.
         */
        double shown() {
            return get.getAsDouble() / unit;
        }
    }

    private final List<AdvRow> advRows = new ArrayList<>();
    /**
     * Selected Advanced tab, index into ADV_GROUPS; restored from the block in the constructor.
     */
    private int advGroup;
    /**
     * Group order matches the advGroup branches in initAdvancedPage: 0 motion, 1 calm, 2 move, 3
     * brightness, 4 other.
     */
    private static final String[] ADV_GROUPS = {"motion", "calm", "move", "bright", "other"};
    private static final int ADV_LABEL_W = 118;
    private static final int ADV_BOX_W = 100;
    private static final int HINT_MAX_W = 150;

    /**
     * Literal range text for the muted column.
     */
    private static Component range(String text) {
        return Component.m_237113_(text);
    }

    /** Adds one Advanced row (label, box, range text); typed values are clamped to min..max,
     *  then multiplied by unit. Returns the next row's y. */
    private int adv(int x, int y, int w, String labelKey, String hintKey, double min, double max, double unit,
                    Component rangeText, DoubleSupplier get, DoubleConsumer set) {
        // Label, box and muted range text share one row; the range text gets the width left after
        // label and box.
        labels.add(new Lbl(Component.m_237115_(labelKey), x, y + 2, ADV_LABEL_W));
        AdvRow r = new AdvRow(unit, get);
        int bx = x + ADV_LABEL_W + 4;
        r.box = new CBox(f_96547_, bx, y, ADV_BOX_W, WIDGET_H, Component.m_237115_(labelKey));
        r.box.m_94199_(40);
        r.box.m_94153_(str -> str.matches("[-+]?\\d*\\.?\\d*([eE][-+]?\\d*)?"));
        r.box.m_94144_(plain(r.shown()));
        hint(r.box, hintKey);
        r.box.m_94151_(str -> {
            if (updatingFields) return;
            Double d = parse(str);
            if (d == null) return;
            // Example: calm offset typed as -2 clamps to -1.5 and is stored as -150.
            set.accept(Math.max(min, Math.min(max, d)) * unit);
            dirty = true;
        });
        m_142416_(r.box);
        // Range text starts 6 px right of the box.
        mutedLabels.add(new Lbl(rangeText, bx + ADV_BOX_W + 6, y + 2, w - ADV_LABEL_W - ADV_BOX_W - 10));
        advRows.add(r);
        return y + ROW_H;
    }

    /**
     * Offset vector limit shared by the Advanced move boxes, like the Move page applies.
     */
    private void clampOffsetVector() {
        double[] o = FlagTransform.clampOffset(dx, dy, dz);
        dx = o[0]; dy = o[1]; dz = o[2];
    }

    /** Advanced page: exact values for every setting, grouped in tabs. */
    private void initAdvancedPage() {
        advRows.clear();
        // The Flag/Pole selector only appears in the brightness group and only while the pole is
        // shown.
        boolean poleSel = advGroup == 3 && poleWithFlag;
        // 52 + 105 + 3 + 14 + 8 = 182, or 199 with the selector; unused since the footer height is
        // 0.
        contentH = 52 + (poleSel ? 17 : 0) + 105 + 3 + BTN_H + PAD;
        panelH = PANEL_H;
        // Zero footer height makes shiftFooter skip this page; Back and Done are pinned to the
        // panel bottom instead.
        footH = 0;
        panelX = 12;
        panelY = panelTop();
        int x = panelX + PAD, w = panelW - PAD * 2;
        int y = panelY + PAD + 26;
        int gap = 2;
        int n = ADV_GROUPS.length;
        int[] cells = equalCells(x, w, gap, n);
        int gw = cells[1];
        for (int i = 0; i < n; i++) {
            final int grp = i;
            int bx = cells[0] + i * (gw + gap);
            CButton tab = m_142416_(cbutton(Component.m_237115_("pelsara.menu.adv.group." + ADV_GROUPS[i]), b -> {
                advGroup = grp;
                refresh();
            }, bx, y, gw, BTN_H));
            tab.accent = i == advGroup;
        }
        y += 18;
        // Rotation boxes accept nearly any number and wrap it, so the clamp barely restricts them.
        double big = 1E12;
        if (advGroup == 0) {
            y = adv(x, y, w, "pelsara.menu.l.wind", "pelsara.menu.wind.hint", 0.0, 5.0, 1.0,
                    Component.m_237115_("pelsara.menu.adv.range.wind"), () -> wind, v -> wind = (int) Math.round(v));
            y = adv(x, y, w, "pelsara.menu.l.density", "pelsara.menu.density.hint", 0.0, 100.0, 1.0,
                    range("0..100 %"), () -> density, v -> density = v);
            y = adv(x, y, w, "pelsara.menu.l.weight", "pelsara.menu.weight.hint", -1.0, 100.0, 1.0,
                    Component.m_237115_("pelsara.menu.adv.range.weight"), () -> weight,
                    v -> weight = v < 0.0 ? -1.0 : v);
            y = adv(x, y, w, "pelsara.menu.l.folds", "pelsara.menu.folds.hint", 0.0, 100.0, 1.0, range("0..100 %"),
                    () -> folds, v -> folds = v);
            y = adv(x, y, w, "pelsara.menu.l.tip_droop", "pelsara.menu.tip_droop.hint", 0.0, 100.0, 1.0,
                    range("0..100 %"), () -> tipDroop, v -> tipDroop = v);
        } else if (advGroup == 1) {
            CButton simple = m_142416_(cbutton(Component.m_237115_(calmSimple
                    ? "pelsara.menu.calm_simple.on" : "pelsara.menu.calm_simple.off"), b -> {
                calmSimple = !calmSimple;
                dirty = true;
                refresh();
            }, x, y, w, 12));
            simple.accent = calmSimple;
            hint(simple, "pelsara.menu.calm_simple.hint");
            y += ROW_H;
            y = adv(x, y, w, "pelsara.menu.l.calm_lean", "pelsara.menu.calm_lean.hint", -10.0, 40.0, 1.0,
                    range("-10..40"), () -> calmLean, v -> calmLean = v);
            // Shown in units, stored in hundredths: a typed 0.5 is stored as 50.
            y = adv(x, y, w, "pelsara.menu.l.calm_offset", "pelsara.menu.calm_offset.hint", -1.5, 1.0, 100.0,
                    range("-1.5..1"), () -> calmOffset, v -> calmOffset = v);
            y = adv(x, y, w, "pelsara.menu.l.calm_drop", "pelsara.menu.calm_drop.hint", -0.5, 1.0, 100.0,
                    range("-0.5..1"), () -> calmDrop, v -> calmDrop = v);
        } else if (advGroup == 2) {
            double off = 200.0;
            y = adv(x, y, w, "pelsara.menu.l.move_x", "pelsara.menu.move.hint", -off, off, 1.0, range("-200..200"),
                    () -> dx, v -> { dx = v; clampOffsetVector(); });
            y = adv(x, y, w, "pelsara.menu.l.move_y", "pelsara.menu.move.hint", -off, off, 1.0, range("-200..200"),
                    () -> dy, v -> { dy = v; clampOffsetVector(); });
            y = adv(x, y, w, "pelsara.menu.l.move_z", "pelsara.menu.move.hint", -off, off, 1.0, range("-200..200"),
                    () -> dz, v -> { dz = v; clampOffsetVector(); });
            // Example: 450 is wrapped by FlagTransform.wrapDegrees before it is stored.
            y = adv(x, y, w, "pelsara.menu.l.rot_x", "pelsara.menu.rot.hint", -big, big, 1.0,
                    range("0..360 \u00b0"), () -> rx, v -> rx = FlagTransform.wrapDegrees(v));
            y = adv(x, y, w, "pelsara.menu.l.rot_y", "pelsara.menu.rot.hint", -big, big, 1.0,
                    range("0..360 \u00b0"), () -> ry, v -> ry = FlagTransform.wrapDegrees(v));
            y = adv(x, y, w, "pelsara.menu.l.rot_z", "pelsara.menu.rot.hint", -big, big, 1.0,
                    range("0..360 \u00b0"), () -> rz, v -> rz = FlagTransform.wrapDegrees(v));
            y = adv(x, y, w, "pelsara.menu.l.thickness", "pelsara.menu.thickness.hint", 0.0, 80.0, 1.0,
                    range("0..80"), () -> thicknessPx, v -> thicknessPx = v);
        } else if (advGroup == 3) {
            // As on the brightness page, the pole view needs the pole to be shown.
            boolean pv = poleSel && brightPoleView;
            if (poleSel) {
                int halfSel = (w - 2) / 2;
                CButton flagBtn = m_142416_(cbutton(Component.m_237115_("pelsara.menu.brightness_target.flag"), b -> {
                    brightPoleView = false;
                    refresh();
                }, x, y, halfSel, BTN_H));
                flagBtn.accent = !pv;
                hint(flagBtn, "pelsara.menu.brightness_target.hint");
                CButton poleBtn = m_142416_(cbutton(Component.m_237115_("pelsara.menu.brightness_target.pole"), b -> {
                    brightPoleView = true;
                    refresh();
                }, x + halfSel + 2, y, w - halfSel - 2, BTN_H));
                poleBtn.accent = pv;
                hint(poleBtn, "pelsara.menu.brightness_target.hint");
                y += 17;
            }
            y = adv(x, y, w, pv ? "pelsara.menu.l.brightness_all_pole" : "pelsara.menu.l.brightness_all",
                    "pelsara.menu.brightness_all.hint", 0.0, 100.0, 1.0, range("0..100 %"),
                    () -> pv ? poleBrightness : brightness, v -> {
                        // Like the brightness page, the all box fills every face of the edited
                        // array.
                        if (pv) { poleBrightness = v; Arrays.fill(poleFaces, v); }
                        else { brightness = v; Arrays.fill(faces, v); }
                    });
            for (int k = 0; k < FACE_ORDER.length; k++) {
                int face = FACE_ORDER[k];
                y = adv(x, y, w, "pelsara.menu.l.face." + FACE_KEYS[face], "pelsara.menu.face.hint", 0.0, 100.0,
                        1.0, range("0..100 %"), () -> pv ? poleFaces[face] : faces[face], v -> {
                            if (pv) poleFaces[face] = v; else faces[face] = v;
                        });
            }
        } else {
            CButton pole = m_142416_(cbutton(Component.m_237115_(poleWithFlag ? "pelsara.menu.pole.on"
                    : "pelsara.menu.pole.off"), b -> {
                poleWithFlag = !poleWithFlag;
                // Sent at once as its own packet; this toggle is not part of the throttled
                // settings send.
                WindNetwork.CHANNEL.sendToServer(new PolePacket(pos, poleWithFlag));
                refresh();
            }, x, y, w, 12));
            pole.accent = poleWithFlag;
            hint(pole, "pelsara.menu.pole.hint");
            CButton tex = m_142416_(cbutton(Component.m_237115_(textureScale ? "pelsara.menu.texscale.on"
                    : "pelsara.menu.texscale.off"), b -> {
                textureScale = !textureScale;
                WindNetwork.CHANNEL.sendToServer(new TextureScalePacket(pos, textureScale));
                refresh();
            }, x, y + 12 + 4, w, 12));
            tex.accent = textureScale;
            hint(tex, "pelsara.menu.texscale.hint");
        }
        // Back / Done pinned to the panel bottom.
        int by = panelY + panelH - PAD - BTN_H;
        // Back and Done split the row like the other pages' footers.
        int half = (w - 2) / 2;
        m_142416_(cbutton(Component.m_237115_("pelsara.menu.back"), b -> {
            if (dirty) send();
            page = 0;
            refresh();
        }, x, by, half, BTN_H));
        m_142416_(cbutton(Component.m_237115_("gui.done"), b -> m_7379_(), x + half + 2, by, w - half - 2, BTN_H)).accent = true;
    }

    /** Rewrites every unfocused Advanced box whose text no longer matches its value. */
    private void syncAdvBoxes() {
        // Restores the previous flag rather than clearing it.
        boolean prev = updatingFields;
        updatingFields = true;
        for (AdvRow r : advRows) {
            if (r.box != null && !r.box.m_93696_()) {
                String text = plain(r.shown());
                // Only boxes whose text differs from the shown value are rewritten, so the caret
                // of an unchanged box stays.
                if (!text.equals(r.box.m_94155_())) r.box.m_94144_(text);
            }
        }
        updatingFields = prev;
    }

    @Override
    protected void m_181908_() {
        // Tick: adopts outside changes to the block, tracks undo, sends throttled edits and
        // refreshes the value boxes of the open page.
        super.m_181908_();
        // Pick up block changes made elsewhere.
        if (be != null && (be.isWindPresetsOn() != lastBeWind || be.isTimePresetsOn() != lastBeTime)) {
            // Preset toggles changed elsewhere; only the Props page shows them, so only it
            // rebuilds.
            lastBeWind = be.isWindPresetsOn();
            lastBeTime = be.isTimePresetsOn();
            windOn = lastBeWind;
            timeOn = lastBeTime;
            if (page == 4) refresh();
        }
        // Pole and texture-scale toggles show on the Advanced page, which rebuilds when they
        // change.
        if (be != null && be.isPoleWithFlag() != lastBePole) {
            lastBePole = be.isPoleWithFlag();
            poleWithFlag = lastBePole;
            if (page == 5) refresh();
        }
        if (be != null && be.isTextureScale() != lastBeTexScale) {
            lastBeTexScale = be.isTextureScale();
            textureScale = lastBeTexScale;
            if (page == 5) refresh();
        }
        // A new import revision reloads every field from the block and drops pending local edits.
        if (be != null && be.getImportRev() != lastRev) {
            lastRev = be.getImportRev();
            loadFromBlock();
            refresh();
        }
        // Runs after the reload, so a reload is compared against the last snapshot like any other
        // change.
        trackUndo();
        // Throttled sends: at most one every 250 ms.
        if (dirty && System.currentTimeMillis() - lastSendMs > 250L) send();
        // Slot edits are throttled on the same 250 ms clock as settings sends.
        if (slotDirty && System.currentTimeMillis() - lastSendMs > 250L) commitSlot();
        // Keeps unfocused brightness boxes in line with values changed by sliders.
        if (page == 3) syncBrightBoxes();
        if (page == 5) syncAdvBoxes();
        // On Move and Scale pages an unfocused box whose text no longer parses to the row value is
        // rewritten, e.g. a half-typed 1e left behind.
        if (page == 2 || page == 6) {
            for (Row r : rows) {
                if (r.box != null && !r.box.m_93696_()) {
                    Double d = parse(r.box.m_94155_());
                    // Exact double match; 1.50 parses as 1.5 and is kept as typed.
                    if (d != null && d == r.value) continue;
                    updatingFields = true;
                    r.box.m_94144_(plain(r.value));
                    updatingFields = false;
                }
            }
        }
    }

    /**
     * Plain slider row without a box, used on the main and calm pages.
     */
    private NumSlider addSlider(int x, int y, int labelW, int sliderW, String labelKey,
                                double min, double max, double step, boolean negIsMin,
                                double value, DoubleFunction<Component> valueText, DoubleConsumer setter,
                                String hintKey) {
        labels.add(new Lbl(Component.m_237115_(labelKey), x, y + 2, labelW));
        NumSlider sl = new NumSlider(x + labelW + 4, y, sliderW, WIDGET_H,
                min, max, step, negIsMin, value, valueText, setter);
        hint(sl, hintKey);
        m_142416_(sl);
        return sl;
    }

    /**
     * Two-decimal percent text for slider labels.
     */
    private static Component pct(double v) {
        return Component.m_237113_(hundredths(v) + "%");
    }

    private static Component windName(int v) {
        // Zero or below reads auto; stages show their number and stage name.
        if (v <= 0) return Component.m_237115_("pelsara.wind.auto");
        return Component.m_237113_(v + " ").m_7220_(Component.m_237115_("pelsara.wind.stage." + v));
    }

    /** Sends the current local state to the server. */
    private void send() {
        // Clearing dirty and stamping the time first resets the tick's throttle, so no second send
        // follows on the next tick.
        dirty = false;
        lastSendMs = System.currentTimeMillis();
        // Arrays are cloned so the packet keeps the values of this moment, and scales go out as
        // fractions.
        WindNetwork.CHANNEL.sendToServer(new SettingsPacket(pos, side, wind,
                density, weight, folds, calmLean, calmOffset, calmDrop, thicknessPx,
                brightness, faces.clone(),
                dx, dy, dz, rx, ry, rz, tipDroop, scU / 100, scV / 100, scT / 100, calmSimple, poleBrightness, poleFaces.clone()));
    }

    /**
     * Draws everything inside a pose scaled by scale; the mouse is converted to viewport pixels
     * first.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Everything is drawn through a pose scaled by `scale`, so the mouse is converted to viewport pixels.
        int vmx = Math.round(mouseX / scale), vmy = Math.round(mouseY / scale);

        // Everything up to the matching pop is drawn in viewport pixels.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scale, scale, 1.0f);

        // The frame extends 4 px around the panel, in line with the tabs.
        CreateStyle.panel(g, panelX - 4, panelY - 4, panelW + 8, panelH + 8);
        g.m_280649_(f_96547_, f_96539_.m_7532_(),
                panelX + (panelW - f_96547_.m_92852_(f_96539_)) / 2, panelY + PAD, CreateStyle.TEXT_LIGHT, false);
        CreateStyle.divider(g, panelX + PAD, panelY + PAD + 11, panelW - PAD * 2);
        // Page note under the title.
        if (page >= 1) {
            // In slot mode the brightness page names the slot being edited, stage one-based.
            Component note = (page == 3 && slotMode())
                    ? Component.m_237110_("pelsara.menu.brightness_slot_note", brightStage + 1,
                    Component.m_237115_("pelsara.menu.props.role." + brightRole))
                    : Component.m_237115_(page == 1 ? "pelsara.menu.calm_note" : page == 2 ? "pelsara.menu.move_note" : page == 3 ? "pelsara.menu.brightness_note" : page == 5 ? "pelsara.menu.adv_note" : page == 6 ? "pelsara.menu.scale_note" : "pelsara.menu.props_note");
            g.m_280649_(f_96547_, note.m_7532_(),
                    panelX + (panelW - f_96547_.m_92852_(note)) / 2, panelY + PAD + 15, CreateStyle.TEXT_MUTED, false);
        }
        // The buffer line on Props; only the first two wrapped lines are drawn.
        if (page == 4) {   // buffer line, wrapped to at most two lines
            Component st = clipRole == -2 ? Component.m_237115_("pelsara.menu.props.clip.empty")
                    : Component.m_237110_("pelsara.menu.props.clip.some", clipName());
            int ey = clipTextY, cnt = 0;
            for (var line : f_96547_.m_92923_(st, panelW - PAD * 2)) {
                // Stops after two lines, so a long buffer name cannot run into the toggles below.
                if (cnt++ >= 2) break;
                g.m_280649_(f_96547_, line, panelX + PAD, ey, CreateStyle.TEXT_MUTED, false);
                ey += f_96547_.f_92712_ + 1;
            }
        }
        for (Lbl l : labels) {
            Component t = l.text();
            // Labels wider than their column are cut to fit.
            if (f_96547_.m_92852_(t) > l.maxW()) {
                g.m_280649_(f_96547_, Language.m_128107_().m_5536_(f_96547_.m_92854_(t, l.maxW())), l.x(), l.y(), CreateStyle.TEXT_LIGHT, false);
            } else {
                g.m_280649_(f_96547_, t.m_7532_(), l.x(), l.y(), CreateStyle.TEXT_LIGHT, false);
            }
        }
        for (Lbl l : mutedLabels) {
            g.m_280649_(f_96547_, l.text().m_7532_(), l.x(), l.y(), CreateStyle.TEXT_MUTED, false);
        }
        // Props page also shows the schematic slot inset and the inventory frame.
        if (page == 4) drawSchematicUi(g);
        // The preview draws at the panel's top edge, to its right.
        if (previewVisible()) {
            preview.render(g, be, previewX(), panelY, scale, partialTick, vmx, vmy);
        }

        // Widgets get viewport mouse coordinates, the same space they were laid out in.
        super.m_88315_(g, vmx, vmy, partialTick);   // all widgets (tabs included)
        drawHomeArrow(g);                           // the chevron goes on the button
        m_280072_(g, vmx, vmy);
        // Hints are drawn after the pop; drawHint sets up its own scaled pose.
        g.m_280168_().m_85849_();

        // Over the preview only the gizmo hint shows.
        if (previewVisible() && preview.inViewport(vmx, vmy, previewX(), panelY)) {
            // Over the preview only the gizmo hint may show, and the widget hints are skipped.
            Component gh = preview.gizmoHint(vmx, vmy, previewX(), panelY);
            if (gh != null) drawHint(g, gh, vmx, vmy);
            return;
        }
        // Empty schematic slot on the Props page.
        if (page == 4 && f_97734_ != null && f_97734_.f_40219_ == 0 && !f_97734_.m_6657_()) {
            // An empty schematic slot on Props takes the hint over the widget hints.
            drawHint(g, Component.m_237115_("pelsara.menu.schem.hint"), vmx, vmy);
            return;
        }
        // The first widget containing the mouse wins, in build order.
        for (Hint h : hints) {
            AbstractWidget w = h.w();
            if (vmx >= w.m_252754_() && vmx < w.m_252754_() + w.m_5711_()
                    && vmy >= w.m_252907_() && vmy < w.m_252907_() + w.m_93694_()) {
                drawHint(g, h.text(), vmx, vmy);
                break;
            }
        }
    }

    // Everything is drawn in m_88315_: no vanilla background, container background or labels.
    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {}

    /**
     * Left empty: all text is drawn in the render method.
     */
    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {}

    /**
     * Left empty: the panel is the only backdrop.
     */
    @Override
    public void m_280273_(GuiGraphics g) {}

    /** Props page: the schematic slot inset and the player inventory frame. */
    private void drawSchematicUi(GuiGraphics g) {
        // Slot inset, offset 1 px so the 16 px item area sits inside the 18 px inset.
        CreateStyle.inset(g, panelX + 9 - 1, panelY + 116 - 1, 18, 18, false, false);
        // Inventory frame to the right of the panel; its inset grid starts 7 px inside the frame.
        int ix = panelX + 337 - 7;
        int iy = panelY + 154;
        int iw = 174;
        int ih = 100;
        CreateStyle.panel(g, ix - 4, iy - 4, iw + 8, ih + 8);
        g.m_280649_(f_96547_, Component.m_237115_("container.inventory").m_7532_(), ix + 6, iy + 6, CreateStyle.TEXT_LIGHT, false);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                CreateStyle.inset(g, panelX + 337 + c * 18 - 1, panelY + 172 + r * 18 - 1, 18, 18, false, false);
            }
        }
        for (int c = 0; c < 9; c++) {
            CreateStyle.inset(g, panelX + 337 + c * 18 - 1, panelY + 230 - 1, 18, 18, false, false);
        }
    }

    /** Hint bubble next to the cursor, kept inside the viewport. */
    private void drawHint(GuiGraphics g, Component text, int vmx, int vmy) {
        // Text wraps at 150 px; the bubble width follows the widest line plus 8 px.
        List<FormattedCharSequence> lines = f_96547_.m_92923_(text, HINT_MAX_W);
        if (lines.isEmpty()) return;
        int tw = 0;
        for (FormattedCharSequence l : lines) tw = Math.max(tw, f_96547_.m_92724_(l));
        int lh = f_96547_.f_92712_ + 1;
        int bw = tw + 8;
        int bh = lines.size() * lh + 7;
        int bx = vmx + 10;
        int by = vmy + 10;
        // A bubble that would leave the viewport on the right flips to the left of the cursor; one
        // too low is pushed up, never above 2 px.
        if (bx + bw > vw - 2) bx = Math.max(2, vmx - bw - 6);
        if (by + bh > vh - 2) by = Math.max(2, vh - 2 - bh);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scale, scale, 1.0f);
        // Raised in z so the bubble covers widgets and the preview.
        g.m_280168_().m_252880_(0.0f, 0.0f, 400.0f);
        g.m_280509_(bx, by, bx + bw, by + bh, CreateStyle.BRASS_DARK);
        g.m_280509_(bx + 1, by + 1, bx + bw - 1, by + bh - 1, CreateStyle.PANEL_BG);
        for (int i = 0; i < lines.size(); i++) {
            g.m_280649_(f_96547_, lines.get(i), bx + 4, by + 4 + i * lh, CreateStyle.TEXT_LIGHT, false);
        }
        g.m_280168_().m_85849_();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Left press in the preview either grabs the gizmo or starts orbiting; the press never
        // reaches the widgets.
        if (button == 0 && previewVisible() && preview.inViewport(mx / scale, my / scale, previewX(), panelY)) {
            if (preview.gizmoPress(mx / scale, my / scale, previewX(), panelY)) return true;
            preview.dragging = true;
            return true;
        }
        // Middle press in the preview starts panning.
        if (button == 2 && previewVisible() && preview.inViewport(mx / scale, my / scale, previewX(), panelY)) {
            preview.panning = true;
            return true;
        }
        // Other presses reach the widgets in viewport coordinates.
        return super.m_6375_(mx / scale, my / scale, button);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Releases are checked in order: gizmo first, then orbit, then pan.
        if (button == 0 && preview.gizmoDragging()) {
            preview.gizmoRelease();
            return true;
        }
        if (button == 0 && preview.dragging) {
            preview.dragging = false;
            return true;
        }
        if (button == 2 && preview.panning) {
            preview.panning = false;
            return true;
        }
        // A release the preview does not own reaches the widgets, scaled.
        return super.m_6348_(mx / scale, my / scale, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dragX, double dragY) {
        // Position and drag distance are both converted into viewport pixels.
        double vx = mx / scale;
        double vy = my / scale;
        double dvx = dragX / scale;
        double dvy = dragY / scale;
        // Gizmo drags get both modifier states, passed through to the gizmo.
        if (preview.gizmoDragging() && button == 0) {
            preview.gizmoDrag(dvx, dvy, m_96638_(), m_96637_());
            return true;
        }
        if (preview.dragging && button == 0) {
            preview.drag(dvx, dvy);
            return true;
        }
        if (preview.panning && button == 2) {
            preview.pan(dvx, dvy);
            return true;
        }
        GuiEventListener focused = m_7222_();
        // A focused widget gets left drags first, such as a slider being dragged.
        if (focused != null && m_7282_() && button == 0 && focused.m_7979_(vx, vy, button, dvx, dvy)) return true;
        return super.m_7979_(vx, vy, button, dvx, dvy);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // The wheel zooms while over the preview and scrolls widgets elsewhere.
        if (previewVisible() && preview.inViewport(mx / scale, my / scale, previewX(), panelY)) {
            preview.zoom(delta);
            return true;
        }
        return super.m_6050_(mx / scale, my / scale, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // True while a text box has focus; the inventory key and space then go to the box.
        boolean typing = m_7222_() instanceof EditBox box && box.m_93696_();
        // Undo and redo run whether or not a box has focus.
        if (m_96637_() && !m_96639_()) {
            if (keyCode == GLFW.GLFW_KEY_Z && !m_96638_() && undo()) return true;                     // Ctrl+Z
            if ((keyCode == GLFW.GLFW_KEY_Y || keyCode == GLFW.GLFW_KEY_Z && m_96638_()) && redo()) return true;   // Ctrl+Y / Ctrl+Shift+Z
        }
        // The inventory key closes the screen unless a box is being typed in.
        if (!typing && f_96541_ != null && f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
            // Closing sends pending edits through the close handling.
            m_7379_();
            return true;
        }
        // Space resets orbit, zoom and pan only when no box is being typed in.
        if (!typing && keyCode == GLFW.GLFW_KEY_SPACE && previewVisible()) {   // space resets the preview view
            preview.resetView();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7861_() {
        // Close handling: saves the page state to the block, commits slot edits, restores the main
        // brightness and sends what is pending.
        if (be != null) {
            // Remember the page for the next opening; slot mode reopens on Props.
            int savedPage = slotMode() ? 4 : page;
            // The packet goes only when setMenuState returns true, so an unchanged state causes no
            // traffic.
            if (be.setMenuState(savedPage, advGroup, propStage)) {
                WindNetwork.CHANNEL.sendToServer(new MenuStatePacket(pos, savedPage, advGroup, propStage));
            }
        }
        // Only clears the static field if no other screen has taken it over.
        if (pos.equals(editing)) editing = null;
        // The slot is committed while the editor still holds its values.
        if (slotDirty) commitSlot();
        // Restoring the main values before the send keeps slot brightness from going out as the
        // flag's.
        if (slotMode()) {
            brightness = mainBrightBackup; faces = mainFacesBackup;
            poleBrightness = mainPoleBrightBackup; poleFaces = mainPoleFacesBackup;
            brightRole = -1; brightStage = -1;
        }
        // Last send, so nothing pending is lost when the screen closes.
        if (dirty) send();
        super.m_7861_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** Slider with a snap step; with negIsMin any negative value snaps to min (the auto sentinel). */
    private final class NumSlider extends AbstractSliderButton {
        /**
         * Range and step of the slider; snap keeps values on the step grid inside the range.
         */
        private final double min;
        private final double max;
        private final double step;
        private final boolean negIsMin;
        /** Few whole steps: the wheel moves by step instead of hundredths. */
        private final boolean discrete;
        private final DoubleFunction<Component> label;
        private final DoubleConsumer setter;
        private double current;

        NumSlider(int x, int y, int w, int h, double min, double max, double step, boolean negIsMin, double value,
                  DoubleFunction<Component> label, DoubleConsumer setter) {
            super(x, y, w, h, Component.m_237119_(), frac(min, max, value));
            this.min = min;
            this.max = max;
            this.step = step;
            this.negIsMin = negIsMin;
            // Wind, 0..5 in steps of 1, is discrete; density, 0..100 in steps of 0.01, is not.
            discrete = step >= 1.0 && max - min <= 10.0;
            this.label = label;
            this.setter = setter;
            current = value;
            m_5695_();
        }

        /**
         * Handle position for a value, clamped to 0..1.
         */
        private static double frac(double min, double max, double v) {
            return Math.max(0.0, Math.min(1.0, (v - min) / (max - min)));
        }

        /**
         * Example: weight slider -1..100, step 0.01, raw -0.3 snaps to -0.3, which is negative, so
         * it becomes -1 (auto).
         */
        private double snap(double raw) {
            double v = min + Math.round((raw - min) / step) * step;
            // Rounding to 9 places removes step error, such as 0.30000000000000004 from 0.1 * 3.
            v = Math.round(v * 1E09) / 1E09;
            v = Math.max(min, Math.min(max, v));
            // Applied after the clamp, so negative snapped values collapse onto min.
            if (negIsMin && v < 0.0) v = min;
            return v;
        }

        @Override
        protected void m_5695_() {
            m_93666_(label.apply(current));
        }

        @Override
        public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            CreateStyle.slider(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), f_93577_, m_198029_(), f_93623_, m_6035_());
        }

        @Override
        protected void m_5697_() {
            // Drag values are snapped from the handle position; the handle itself is snapped on
            // release.
            double v = snap(min + f_93577_ * (max - min));
            if (v == current) return;
            current = v;
            setter.accept(v);
            // Only marks dirty; the release or the tick does the send.
            dirty = true;
            scrollSound(frac(min, max, v));
        }

        /** Arrow keys: one step, ten with Shift; sent at once. */
        private void stepBy(int d) {
            // Arrow keys move one step, or ten with Shift, and send at once.
            double k = Screen.m_96638_() ? 10.0 : 1.0;
            double v = snap(current + d * step * k);
            if (v == current) return;
            current = v;
            f_93577_ = frac(min, max, v);
            setter.accept(v);
            m_5695_();
            send();
            scrollSound(f_93577_);
        }

        /** Mouse wheel: one step on discrete sliders, else 0.01 (0.1 with Shift); from auto it goes to 0. */
        private void wheelBy(int d) {
            // Example: weight at auto (-1) goes up to 0, not -0.99; density 45.67 goes up to
            // 45.68, or 45.77 with Shift.
            double v;
            if (discrete) {
                v = snap(current + d * step);
            } else if (negIsMin && current < 0.0) {
                // From auto, up lands on 0 and down stays at min.
                v = d > 0 ? 0.0 : min;
            } else {
                double inc = Screen.m_96638_() ? 0.1 : 0.01;
                v = Math.round((current + d * inc) * 100.0) / 100.0;
            }
            // Clamped and negative-collapsed again, as in snap.
            v = Math.max(min, Math.min(max, v));
            if (negIsMin && v < 0.0) v = min;
            if (v == current) return;
            current = v;
            f_93577_ = frac(min, max, v);
            setter.accept(v);
            m_5695_();
            dirty = true;
            scrollSound(f_93577_);
        }

        @Override
        public boolean m_6050_(double mouseX, double mouseY, double delta) {
            if (f_93623_ && f_93624_ && delta != 0.0) {
                // Wheel direction is reduced to one step up or down, whatever the delta's size.
                wheelBy(delta > 0.0 ? 1 : -1);
                return true;
            }
            return false;
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // Arrow keys step the slider; other keys go to the inherited handling.
            if (keyCode == GLFW.GLFW_KEY_LEFT) {   // left arrow
                stepBy(-1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_RIGHT) {   // right arrow
                stepBy(1);
                return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        @Override
        public void m_7691_(double mouseX, double mouseY) {
            super.m_7691_(mouseX, mouseY);
            // After the drag the handle jumps to the stored value, then pending edits are sent.
            f_93577_ = frac(min, max, current);   // snap the handle to the stepped value
            if (dirty) send();
        }
    }
}
