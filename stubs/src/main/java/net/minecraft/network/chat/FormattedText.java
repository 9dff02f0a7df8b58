// Stand-in for Minecraft's styled text (host stand-in, not the real code).
package net.minecraft.network.chat;

import java.util.function.BiConsumer;

public interface FormattedText {
    /** Hands each run of text, with its style resolved against the parent, to the sink in order. */
    void visit(BiConsumer<Style, String> sink, Style parent);

    default String getString() {
        StringBuilder b = new StringBuilder();
        visit((s, t) -> b.append(t), Style.EMPTY);
        return b.toString();
    }

    static FormattedText of(String text, Style style) { return (sink, parent) -> sink.accept(style.applyTo(parent), text); }
    static FormattedText of(String text) { return of(text, Style.EMPTY); }
}
