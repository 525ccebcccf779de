// Stand-in for Minecraft's BlockState: a plain working version for running the mod without the game.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block and, for passages, whether it is open (null for blocks without OPEN). */
public record BlockState(Block getBlock, Boolean open) {
    public boolean is(Block block) { return getBlock == block; }

    public boolean hasProperty(Property<?> property) { return property == BlockStateProperties.OPEN && open != null; }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        if (!hasProperty(property)) throw new IllegalArgumentException("No such property on " + getBlock);
        return (T) open;
    }

    public <T> BlockState setValue(Property<T> property, T value) {
        if (!hasProperty(property)) throw new IllegalArgumentException("No such property on " + getBlock);
        return new BlockState(getBlock, (Boolean) value);
    }

    public FluidState getFluidState() { return new FluidState(!getBlock.isFluid()); }

    /** Solid blocks are full cubes; air, fire, fluids and open passages have no collision. */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return getBlock.isSolid() && !Boolean.TRUE.equals(open) ? Shapes.block() : Shapes.empty();
    }
}
