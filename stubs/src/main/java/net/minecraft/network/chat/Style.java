// Stand-in for Minecraft's text style (host stand-in, not the real code).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Colour and formats of a run of text; null means "inherit from the parent". */
public record Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough) {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> new Style(color, true, italic, underlined, strikethrough);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true);
            case RESET -> EMPTY;
            case OBFUSCATED -> this;
            default -> new Style(f.color(), bold, italic, underlined, strikethrough);
        };
    }

    /** This style with whatever it leaves unset taken from the parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
            italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
            strikethrough != null ? strikethrough : parent.strikethrough);
    }

    public boolean isBold() { return Boolean.TRUE.equals(bold); }
    public boolean isItalic() { return Boolean.TRUE.equals(italic); }
}
