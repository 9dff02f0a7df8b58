/*
 * Lets the player edit the flag client settings on a screen, and writes them to FlagClientConfig
 * only when m_7379_ runs. The constructor copies the current config into local fields, converting
 * LOD distances from blocks to whole chunks. The widgets built in m_7856_ change only those fields
 * through their callbacks. m_7379_ orders the LOD tiers, sets and saves every value, clears the
 * flagpole base cache if the budget changed, and then returns to the parent screen.
 */
package com.pelsara.client;

import com.pelsara.FlagClientConfig;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * In-game flag settings. LOD tiers are edited in chunks and shown with their block distance
 * beside them.
 */
public class FlagClientConfigScreen extends Screen {

    private final Screen parent;
    private int full;
    private int medium;
    private int far;
    private int budget;
    private boolean animated;
    private boolean gpu;
    private boolean gpuPacks;
    /**
     * Set when the budget slider lands on a different value, or on reset, so the renderer cache is
     * only cleared when the budget may have changed.
     */
    private boolean budgetChanged;

    public FlagClientConfigScreen(Screen parent) {
        super(Component.m_237115_("pelsara.config.title"));
        this.parent = parent;
        double[] d = FlagClientConfig.lodDistances();
        // Blocks are rounded to the nearest chunk, so a distance of 70 blocks gives 70 / 16 =
        // 4.375, which is stored as 4 chunks; the array needs at least three entries.
        this.full = (int) Math.round(d[0] / 16.0);
        this.medium = (int) Math.round(d[1] / 16.0);
        this.far = (int) Math.round(d[2] / 16.0);
        this.budget = FlagClientConfig.detailBudget();
        this.animated = FlagClientConfig.animated();
        this.gpu = FlagClientConfig.gpuDeform();
        this.gpuPacks = FlagClientConfig.gpuWithShaderPack();
    }

    @Override protected void m_7856_() {
        int w = 260;
        int x = f_96543_ / 2 - w / 2;
        // The first row starts a sixth of the way down the screen, but never above y = 34, so it
        // stays clear of the title drawn at y = 20.
        int y = Math.max(34, f_96544_ / 6 - 14);
        int step = 24;

        m_142416_(CycleButton.m_168916_(animated)
                .m_232498_(v -> Tooltip.m_257550_(Component.m_237115_("pelsara.config.animated.hint")))
                .m_168936_(x, y, w, 20, Component.m_237115_("pelsara.config.animated"),
                        (b, v) -> animated = v));
        y += step;
        m_142416_(CycleButton.m_168916_(gpu)
                .m_232498_(v -> Tooltip.m_257550_(Component.m_237115_("pelsara.config.gpu.hint")))
                .m_168936_(x, y, w, 20, Component.m_237115_("pelsara.config.gpu"),
                        (b, v) -> gpu = v));
        y += step;
        m_142416_(CycleButton.m_168916_(gpuPacks)
                .m_232498_(v -> Tooltip.m_257550_(Component.m_237115_("pelsara.config.gpu_packs.hint")))
                .m_168936_(x, y, w, 20, Component.m_237115_("pelsara.config.gpu_packs"),
                        (b, v) -> gpuPacks = v));
        // The extra 6 pixels separate the toggle group from the LOD sliders.
        y += step + 6;

        m_142416_(new ConfigSlider(x, y, w, "pelsara.config.lod_full",
                1, 64, full, v -> full = v, "pelsara.config.lod_full.hint", false));
        y += step;
        m_142416_(new ConfigSlider(x, y, w, "pelsara.config.lod_medium",
                1, 64, medium, v -> medium = v, "pelsara.config.lod_medium.hint", false));
        y += step;
        m_142416_(new ConfigSlider(x, y, w, "pelsara.config.lod_far",
                1, 64, far, v -> far = v, "pelsara.config.lod_far.hint", false));
        y += step + 6;

        m_142416_(new ConfigSlider(x, y, w, "pelsara.config.budget",
                500, 50_000, budget, v -> { if (v != budget) budgetChanged = true; budget = v;
                }, "pelsara.config.budget.hint", true));
        y += step + 14;

        m_142416_(Button.m_253074_(Component.m_237115_("pelsara.config.reset"), b -> {
            // The fields are reset before m_232761_ runs, because the widgets built in m_7856_
            // take their starting values from these fields.
            full = 4; medium = 7; far = 12; budget = 6500;
            animated = true; gpu = true; gpuPacks = false; budgetChanged = true;
            m_232761_();
        }).m_252987_(x, y, w / 2 - 2, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
                .m_252987_(x + w / 2 + 2, y, w / 2 - 2, 20).m_253136_());
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 20, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override public void m_7379_() {
        // Keeps full ≤ medium ≤ far; for example, full 10, medium 6 and far 5 are saved as 10, 10
        // and 10.
        if (medium < full) medium = full;
        if (far < medium) far = medium;

        set(FlagClientConfig.LOD_FULL_CHUNKS, full);
        set(FlagClientConfig.LOD_MEDIUM_CHUNKS, medium);
        set(FlagClientConfig.LOD_FAR_CHUNKS, far);
        set(FlagClientConfig.DETAIL_BUDGET, budget);
        FlagClientConfig.ANIMATED.set(animated);
        FlagClientConfig.GPU_DEFORM.set(gpu);
        FlagClientConfig.GPU_WITH_SHADERPACK.set(gpuPacks);
        FlagClientConfig.ANIMATED.save();

        // Clearing the cache is skipped when the budget is untouched.
        if (budgetChanged) FlagpoleBaseRenderer.clearCache();
        f_96541_.m_91152_(parent);
    }

    /**
     * Each integer value is saved right after it is set.
     */
    private static void set(ForgeConfigSpec.IntValue v, int value) {
        v.set(value);
        v.save();
    }

    /** Integer slider; LOD sliders also show the block distance, the budget slider snaps to hundreds. */
    private static final class ConfigSlider extends AbstractSliderButton {
        private final String key;
        private final int min;
        private final int max;
        private final IntConsumer setter;
        private final boolean budget;

        ConfigSlider(int x, int y, int w, String key, int min, int max, int value,
                     IntConsumer setter, String hintKey, boolean budget) {
            // The starting position is normalised to 0..1; a budget of 6500 gives (6500 − 500) /
            // 49,500 ≈ 0.121.
            super(x, y, w, 20, Component.m_237119_(),
                    (double) (value - min) / (max - min));
            this.key = key;
            this.min = min;
            this.max = max;
            this.setter = setter;
            this.budget = budget;
            m_257544_(Tooltip.m_257550_(Component.m_237115_(hintKey)));
            // The label passed to super is empty, so it is filled in here from the starting value.
            m_5695_();
        }

        private int current() {
            // Maps the 0..1 position back into min..max. Budget values then snap to the nearest
            // hundred, so a raw 6549 becomes round(65.49) × 100 = 6500.
            int v = (int) Math.round(min + f_93577_ * (max - min));
            return budget ? Math.round(v / 100f) * 100 : v;
        }

        @Override protected void m_5695_() {
            int v = current();
            // LOD sliders show chunks followed by blocks, so 4 reads "4 (64)"; the budget shows
            // only its number.
            m_93666_(Component.m_237110_(key, budget
                    ? Integer.toString(v)
                    : Integer.toString(v) + " (" + (v * 16) + ")"));
        }

        @Override protected void m_5697_() {
            // The setter always receives the snapped value, matching what the label shows.
            setter.accept(current());
        }
    }
}
