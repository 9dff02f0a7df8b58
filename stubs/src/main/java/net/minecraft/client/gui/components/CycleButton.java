// Stand-in for a button that cycles through values (host stand-in, not the real code).
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Shows "name: value"; a click moves to the next value (Shift: the previous). */
public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueText;
    private final Function<T, Tooltip> tooltips;
    private final OnValueChange<T> onChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index,
                        Function<T, Component> valueText, Function<T, Tooltip> tooltips, OnValueChange<T> onChange) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = values;
        this.index = index;
        this.valueText = valueText;
        this.tooltips = tooltips;
        this.onChange = onChange;
        show();
    }

    public static Builder<Boolean> m_168916_(boolean initial) { // on/off builder
        return new Builder<>(List.of(true, false), initial, v -> Component.m_237115_(v ? "options.on" : "options.off"));
    }

    public T getValue() {
        return values.get(index);
    }

    @Override
    public void onPress() {
        index = Math.floorMod(index + (Screen.m_96638_() ? -1 : 1), values.size());
        show();
        onChange.onValueChange(this, getValue());
    }

    private void show() {
        m_93666_(Component.m_237119_().m_7220_(name).m_7220_(Component.m_237113_(": ")).m_7220_(valueText.apply(getValue())));
        if (tooltips != null) m_257544_(tooltips.apply(getValue()));
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final List<T> values;
        private final T initial;
        private final Function<T, Component> valueText;
        private Function<T, Tooltip> tooltips;

        Builder(List<T> values, T initial, Function<T, Component> valueText) {
            this.values = values;
            this.initial = initial;
            this.valueText = valueText;
        }

        public Builder<T> m_232498_(Function<T, Tooltip> tooltips) { // tooltip per value
            this.tooltips = tooltips;
            return this;
        }

        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component name, OnValueChange<T> onChange) { // create
            // An initial value missing from the list falls back to the first value here, and an
            // empty list fails in show() with an index error; Minecraft keeps the given initial
            // value as shown and throws IllegalStateException for an empty list.
            return new CycleButton<>(x, y, width, height, name, values, Math.max(0, values.indexOf(initial)), valueText,
                    tooltips, onChange);
        }
    }
}
