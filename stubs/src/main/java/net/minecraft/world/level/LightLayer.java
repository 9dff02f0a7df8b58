// Stand-in for Minecraft's LightLayer (host stand-in, not the real code).
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
