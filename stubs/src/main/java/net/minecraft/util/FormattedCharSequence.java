// Stand-in for Minecraft's drawable text sequence (host stand-in, not the real code).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

import java.util.function.BiConsumer;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Hands each styled run of text to the sink in display order. */
    void visit(BiConsumer<Style, String> sink);

    default String getText() {
        StringBuilder b = new StringBuilder();
        visit((s, t) -> b.append(t));
        return b.toString();
    }

    static FormattedCharSequence of(String text, Style style) { return sink -> sink.accept(style, text); }
}
