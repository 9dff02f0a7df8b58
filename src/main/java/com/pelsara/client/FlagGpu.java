package com.pelsara.client;

import com.pelsara.FlagClientConfig;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Registration and state for the GPU flag path.
 *
 * <p>Every failure mode resolves to the CPU path, so flags keep rendering instead of crashing.
 */
public final class FlagGpu {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static ShaderInstance opaque;
    private static ShaderInstance translucent;
    /**
     * Volatile so a disable is seen by every thread that reads it.
     */
    private static volatile boolean broken;
    /** Whether the GPU programs have been verified since the last shader load. */
    private static boolean verified;

    /**
     * Tasks can be queued from any thread. They run only when collectGarbage is called.
     */
    static final ConcurrentLinkedQueue<Runnable> GARBAGE = new ConcurrentLinkedQueue<>();

    public static void registerShaders(RegisterShadersEvent event) {
        // Cleared first so a failed reload leaves useGpu false instead of keeping the old
        // programs.
        opaque = null;
        translucent = null;
        ShaderInstance opaqueShader = null;
        try {
            opaqueShader = new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation("pelsara", "flag"), DefaultVertexFormat.f_85814_);
            ShaderInstance translucentShader = new ShaderInstance(event.getResourceProvider(),
                    new ResourceLocation("pelsara", "flag_translucent"), DefaultVertexFormat.f_85814_);
            // The fields are filled by callback once the shaders are registered. Until then useGpu
            // stays false.
            event.registerShader(opaqueShader, s -> opaque = s);
            event.registerShader(translucentShader, s -> translucent = s);
            // A successful reload clears any earlier disable, so a disable lasts only until the
            // next load.
            broken = false;
            verified = false; // freshly loaded shaders must be verified again
        } catch (Exception e) {
            // An opaque program built before the failure would otherwise never be freed.
            if (opaqueShader != null) opaqueShader.close();
            LOGGER.error("Pelsara: GPU cloth shader failed to load, flags are drawn on the CPU", e);
            broken = true;
        }
    }

    static ShaderInstance opaque() { return opaque; }

    static ShaderInstance translucent() { return translucent; }

    /** Routes flags back to the CPU path until the shaders are loaded again. */
    static void disable(String why, Throwable e) {
        // Logs only on the first transition, so repeated failures don't flood the log.
        if (!broken) LOGGER.error("Pelsara: GPU cloth disabled, falling back to the CPU path: " + why, e);
        broken = true;
    }

    /** True once the programs have been marked verified since the last shader load. */
    static boolean verified() { return verified; }

    static void markVerified() { verified = true; }

    public static boolean useGpu() {
        // Cheap local checks run before the reflective Iris calls.
        if (broken || opaque == null || translucent == null || !FlagClientConfig.gpuDeform()) {
            return false;
        }
        // Shadow passes always take the CPU path.
        if (Iris.shadowPass()) return false;
        // With a shader pack active, the GPU path is used only when the user has allowed it.
        return !Iris.packInUse() || FlagClientConfig.gpuWithShaderPack();
    }

    /** Whether flags may be frustum-culled; not while a shader pack is in use. */
    public static boolean cullingAllowed() {
        return !Iris.packInUse();
    }

    static void collectGarbage() {
        Runnable task;
        while ((task = GARBAGE.poll()) != null) {
            // Failures are swallowed per task, so one bad task does not stop the rest of the queue
            // draining.
            try { task.run(); } catch (Throwable ignored) {}
        }
    }

    private FlagGpu() {}

    /** Optional reflective hook into the Oculus/Iris API. */
    private static final class Iris {

        private static boolean init;
        private static Object api;
        private static Method inUse;
        private static Method shadow;

        private static void init() {
            if (init) return;
            // Set before trying, so a failed hook is never retried and warns only once.
            init = true;
            try {
                // With neither mod loaded, api stays null and packs count as off, with no warning.
                if (!ModList.get().isLoaded("oculus")
                        && !ModList.get().isLoaded("iris")) return;
                Class<?> c = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                api = c.getMethod("getInstance").invoke(null);
                inUse = c.getMethod("isShaderPackInUse");
                shadow = c.getMethod("isRenderingShadowPass");
            } catch (Throwable e) {
                LOGGER.warn("Pelsara: could not hook into Oculus/Iris API, treating shader packs as off", e);
                api = null;
            }
        }

        static boolean packInUse() {
            init();
            if (api == null) return false;
            // A failed reflective call counts as no pack in use.
            try { return (Boolean) inUse.invoke(api); } catch (Throwable e) { return false; }
        }

        static boolean shadowPass() {
            init();
            if (api == null) return false;
            try { return (Boolean) shadow.invoke(api); } catch (Throwable e) { return false; }
        }
    }
}
