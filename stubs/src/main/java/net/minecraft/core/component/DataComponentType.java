// Stand-in for Minecraft's DataComponentType: a plain working version for running the mod without the game.
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
