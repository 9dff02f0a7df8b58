// Stand-in for the host's resource provider (host stand-in, not the real code).
package net.minecraft.server.packs.resources;

/** What shaders are loaded from; the stand-in's resources are the classpath, so it carries no members. */
public interface ResourceProvider {
}
