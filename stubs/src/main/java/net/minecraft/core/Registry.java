// Stand-in for Minecraft's Registry: a plain working version for running the mod without the game.
package net.minecraft.core;

public interface Registry<T> {
}
