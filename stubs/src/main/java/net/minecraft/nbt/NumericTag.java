// Stand-in for Minecraft's numeric NBT tag (host stand-in, not the real code).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public byte getAsByte() { return getAsNumber().byteValue(); }
    public int getAsInt() { return getAsNumber().intValue(); }
    public double getAsDouble() { return getAsNumber().doubleValue(); }

    @Override public Tag m_6426_() { return this; } // immutable
    @Override public boolean equals(Object o) {
        return o instanceof NumericTag t && t.getId() == getId() && t.getAsNumber().equals(getAsNumber());
    }
    @Override public int hashCode() { return getAsNumber().hashCode(); }
    /**
     * Prints bare numbers, without Minecraft's b or d type suffixes.
     */
    @Override public String toString() { return getAsNumber().toString(); }
}
