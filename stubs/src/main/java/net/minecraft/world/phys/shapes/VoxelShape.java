// Stand-in for Minecraft's VoxelShape: a plain working version for running the mod without the game.
package net.minecraft.world.phys.shapes;

public abstract class VoxelShape {
    public abstract boolean isEmpty();
}
