// Stand-in for Minecraft's RenderShape (host stand-in, not the real code).
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, MODEL }
