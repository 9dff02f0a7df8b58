// Stand-in for Minecraft's NBT tag (host stand-in, not the real code).
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1, TAG_INT = 3, TAG_DOUBLE = 6, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10,
        TAG_INT_ARRAY = 11, TAG_ANY_NUMERIC = 99;

    /** Type id: 1 byte, 3 int, 6 double, 8 string, 9 list, 10 compound, 11 int array. */
    byte getId();

    /** Deep copy (unchanging tags may return themselves). */
    Tag m_6426_();
}
