// Stand-in for Minecraft's Property: a plain working version for running the mod without the game.
package net.minecraft.world.level.block.state.properties;

public abstract class Property<T> {
}
