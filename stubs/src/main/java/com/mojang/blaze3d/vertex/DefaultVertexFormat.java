// Stand-in for the host's vertex format constants (host stand-in, not the real code).
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85814_ = new VertexFormat("POSITION", "Position"); // position
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR", "Position", "Color"); // position, colour
    public static final VertexFormat f_85818_ = new VertexFormat("POSITION_COLOR_TEX", "Position", "Color", "UV0"); // position, colour, uv
    public static final VertexFormat BLOCK = new VertexFormat("BLOCK", "Position", "Color", "UV0", "UV2", "Normal");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY", "Position", "Color", "UV0", "UV1", "UV2", "Normal");
}
