// Stand-in for the host's vertex format (host stand-in, not the real code).
package com.mojang.blaze3d.vertex;

import java.util.List;

/** A named list of vertex attributes. */
public class VertexFormat {
    private final String name;
    private final List<String> attributes;

    public VertexFormat(String name, String... attributes) {
        this.name = name;
        this.attributes = List.of(attributes);
    }

    @Override
    public String toString() {
        return name + attributes;
    }

    public enum Mode {
        QUADS(4);

        final int perPrimitive;

        Mode(int perPrimitive) {
            this.perPrimitive = perPrimitive;
        }
    }
}
