// Stand-in for Minecraft's chat component (host stand-in, not the real code).
package net.minecraft.network.chat;

import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    /** Plain text. */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
    /** Text looked up through Language by key. */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    /** Looked-up text with %s / %1$s filled from the arguments. */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent m_237119_() { return m_237113_(""); }

    /** A changeable copy (own style and sibling list). */
    MutableComponent m_6881_();

    /** The text in display order, for drawing. */
    default FormattedCharSequence m_7532_() { return Language.m_128107_().m_5536_(this); }
}
