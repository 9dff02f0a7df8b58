// Stand-in for Minecraft's InteractionHand (host stand-in, not the real code).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
