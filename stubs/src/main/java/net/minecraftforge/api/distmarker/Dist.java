// Stand-in for Forge's Dist (host stand-in, not the real code).
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
