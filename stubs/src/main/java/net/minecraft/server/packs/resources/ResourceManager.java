// Stand-in for Minecraft's ResourceManager (host stand-in, not the real code).
package net.minecraft.server.packs.resources;

/** The loaded resources. */
public interface ResourceManager extends ResourceProvider {
}
