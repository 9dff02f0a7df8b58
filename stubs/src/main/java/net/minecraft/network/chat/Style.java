// Stand-in for Minecraft's text style (host stand-in, not the real code).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour of a run of text (RGB); null means "inherit from the parent". */
public record Style(Integer color) {
    public static final Style EMPTY = new Style(null);

    public Style applyFormat(ChatFormatting f) { return new Style(f.color()); }

    /** This style with whatever it leaves unset taken from the parent. */
    public Style applyTo(Style parent) { return color != null ? this : parent; }
}
