// Stand-in for Minecraft's ResourceManagerReloadListener (host stand-in, not the real code).
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    /** onResourceManagerReload. */
    void m_6213_(ResourceManager manager);
}
