// Stand-in for Minecraft's text colours (host stand-in, not the real code).
package net.minecraft;

public enum ChatFormatting {
    GOLD(0xFFAA00), GRAY(0xAAAAAA), DARK_GRAY(0x555555), AQUA(0x55FFFF);

    private final int color;

    ChatFormatting(int color) { this.color = color; }

    /** RGB colour. */
    public int color() { return color; }
}
