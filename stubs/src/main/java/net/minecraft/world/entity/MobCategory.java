// Stand-in for Minecraft's MobCategory: a plain working version for running the mod without the game.
package net.minecraft.world.entity;

public enum MobCategory { CREATURE }
