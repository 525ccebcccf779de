// Stand-in for Minecraft's Shapes: a plain working version for running the mod without the game.
package net.minecraft.world.phys.shapes;

public class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape() {
        @Override
        public boolean isEmpty() {
            return true;
        }
    };
    private static final VoxelShape BLOCK = new VoxelShape() {
        @Override
        public boolean isEmpty() {
            return false;
        }
    };

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }
}
