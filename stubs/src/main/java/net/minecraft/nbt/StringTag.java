// Stand-in for Minecraft's NBT string tag (host stand-in, not the real code).
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag m_6426_() { return this; }
}
