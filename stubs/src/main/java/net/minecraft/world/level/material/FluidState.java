// Stand-in for Minecraft's FluidState: a plain working version for running the mod without the game.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
}
