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
}
