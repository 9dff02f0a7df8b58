// Stand-in for Minecraft's PreparableReloadListener (host stand-in, not the real code).
package net.minecraft.server.packs.resources;

/** Something that reloads with the resources. */
public interface PreparableReloadListener {
}
