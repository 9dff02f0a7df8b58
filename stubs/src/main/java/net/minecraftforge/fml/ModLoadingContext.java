// Stand-in for Forge's ModLoadingContext (host stand-in, not the real code).
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensions = new HashMap<>();
    private String activeModId = "minecraft";

    public static ModLoadingContext get() { return INSTANCE; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, activeModId));
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensions.put(point, extension);
    }

    /** The extension registered for a point (the mods list asks for the config screen), or null. */
    public <T> T getExtension(Class<T> point) {
        Supplier<?> s = extensions.get(point);
        return s == null ? null : point.cast(s.get());
    }

    public List<ModConfig> getConfigs() { return configs; }

    /** Loader: the mod being constructed. */
    public void setActiveModId(String modId) { activeModId = modId; }
}
