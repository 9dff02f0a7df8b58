// Stand-in for Forge's ModList (host stand-in, not the real code).
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> mods = new LinkedHashSet<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.contains(modId); }

    /** Loader: marks a mod as present. */
    public void add(String modId) { mods.add(modId); }
}
