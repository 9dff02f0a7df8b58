// Stand-in for the host's fog shape (host stand-in, not the real code).
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE(0);

    private final int index;

    FogShape(int index) {
        this.index = index;
    }

    /** The value the FogShape uniform takes. */
    public int m_202324_() {
        return index;
    }
}
