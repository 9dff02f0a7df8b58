// Stand-in for the host's overlay texture coordinates (host stand-in, not the real code).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Column 0 (no white flash), row 10 (no red hurt tint), packed u | v << 16. */
    public static final int f_118083_ = 10 << 16;
}
