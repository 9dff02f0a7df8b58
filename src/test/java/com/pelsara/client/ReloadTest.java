/*
 * Checks that a resource reload drops cached flag meshes. A lower DETAIL_BUDGET leaves the vertex
 * count unchanged until Loader.reload() runs, and after the reload the count is lower.
 */
package com.pelsara.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsara.FlagClientConfig;
import com.pelsara.FlagWorld;

import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Frames;
import standin.Loader;

class ReloadTest {

    @Test
    void aResourceReloadDropsTheCachedMeshes() {
        FlagWorld.assembled(5, 4);
        Frames.camera(new Vec3(8, 67, -2), 90, 10);
        int fine = Frames.render(0).count();
        FlagClientConfig.DETAIL_BUDGET.set(500);
        // The new budget has no effect yet, because the mesh cached by the first render is drawn
        // again.
        assertEquals(fine, Frames.render(0).count());
        Loader.reload();
        assertTrue(Frames.render(0).count() < fine);
    }
}
