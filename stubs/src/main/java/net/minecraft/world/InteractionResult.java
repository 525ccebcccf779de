// Stand-in for Minecraft's InteractionResult: a plain working version for running the mod without the game.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, PASS }
