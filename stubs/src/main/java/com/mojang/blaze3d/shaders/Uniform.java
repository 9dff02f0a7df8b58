// Stand-in for the host's shader uniform (host stand-in, not the real code).
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL20;

/** A named uniform of a linked program: set() stores the values, upload() sends them while the program is in use. */
public class Uniform {

    private final String type;
    private final int location;
    private final float[] values;
    private boolean dirty = true;

    public Uniform(String type, int count, int location) {
        this.type = type;
        this.location = location;
        this.values = new float[count];
    }

    public void m_5985_(float x) {
        put(x);
    }

    public void m_7971_(float x, float y) {
        put(x, y);
    }

    public void m_5889_(float x, float y, float z) {
        put(x, y, z);
    }

    public void m_5805_(float x, float y, float z, float w) {
        put(x, y, z, w);
    }

    public void m_5941_(float[] v) {
        put(v);
    }

    public void m_142617_(int x) {
        put(x);
    }

    public void m_5679_(Matrix4f m) {
        put(m.get(new float[16]));
    }

    private void put(float... v) {
        System.arraycopy(v, 0, values, 0, Math.min(v.length, values.length));
        dirty = true;
    }

    /** Sends changed values to GL; the owning program must be in use. */
    public void upload() {
        if (!dirty) return;
        dirty = false;
        int n = values.length;
        if (type.startsWith("matrix")) {
            if (n == 16) GL20.glUniformMatrix4fv(location, false, values);
            else if (n == 9) GL20.glUniformMatrix3fv(location, false, values);
            else GL20.glUniformMatrix2fv(location, false, values);
        } else if (type.equals("int")) {
            int[] a = new int[n];
            for (int i = 0; i < n; i++) a[i] = (int) values[i];
            switch (n) {
                case 1 -> GL20.glUniform1iv(location, a);
                case 2 -> GL20.glUniform2iv(location, a);
                case 3 -> GL20.glUniform3iv(location, a);
                default -> GL20.glUniform4iv(location, a);
            }
        } else {
            switch (n) {
                case 1 -> GL20.glUniform1fv(location, values);
                case 2 -> GL20.glUniform2fv(location, values);
                case 3 -> GL20.glUniform3fv(location, values);
                default -> GL20.glUniform4fv(location, values);
            }
        }
    }
}
