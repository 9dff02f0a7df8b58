/*
 * Checks what texture scale does to the drawn cloth grid. A 3 by 2 flag stretched 2 times in u
 * draws fewer vertices than a real 6 by 2 flag, and with texture scale on it draws as many, while
 * the tip stays near -6 both times. A scale that leaves the grid size unchanged draws exactly the
 * vertices of the plain flag.
 */
package com.pelsara.client;

import static com.pelsara.client.FlagFrames.cloth;
import static com.pelsara.client.FlagFrames.frameAt;
import static com.pelsara.client.FlagFrames.settings;
import static com.pelsara.client.FlagFrames.tip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.pelsara.FlagWorld;
import com.pelsara.flag.FlagTransform;
import com.pelsara.net.TextureScalePacket;

import java.util.List;

import org.junit.jupiter.api.Test;

class TextureScaleRenderTest {

    @Test
    void textureScaleResamplesTheDrawnGrid() {
        FlagWorld.assembled(6, 2);
        settings(3, FlagTransform.IDENTITY);
        // Vertex count of a real 6 by 2 flag, used as the baseline for the resampled 3 by 2 flag.
        int sixByTwo = cloth(frameAt(8)).size();

        FlagWorld.assembled(3, 2);
        settings(3, FlagTransform.of(0, 0, 0, 0, 0, 0, 2, 1, 1));
        List<Vertex> stretched = cloth(frameAt(8));
        FlagWorld.send(new TextureScalePacket(FlagWorld.BASE, true));
        List<Vertex> resampled = cloth(frameAt(8));

        assertTrue(stretched.size() < sixByTwo);
        assertEquals(sixByTwo, resampled.size());
        // Both tips are checked within 0.5, so resampling changes how many cells there are but not
        // how far the flag reaches.
        assertEquals(-6, tip(stretched), 0.5);
        assertEquals(-6, tip(resampled), 0.5);
    }

    @Test
    void unchangedGridDrawsTheBaseFlag() {
        FlagWorld.assembled(3, 2);
        // A 1.1 stretch of a 3 wide flag changes no grid cell count here, so turning texture scale
        // on has to give an equal vertex list.
        settings(3, FlagTransform.of(0, 0, 0, 0, 0, 0, 1.1, 1, 1));
        List<Vertex> plain = cloth(frameAt(8));
        FlagWorld.send(new TextureScalePacket(FlagWorld.BASE, true));

        assertTrue(FlagWorld.client().isTextureScale());
        assertEquals(plain, cloth(frameAt(8)));
    }
}
