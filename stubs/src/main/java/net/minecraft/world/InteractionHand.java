// Stand-in for Minecraft's InteractionHand: a plain working version for running the mod without the game.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
