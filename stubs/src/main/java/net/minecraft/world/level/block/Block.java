// Stand-in for Minecraft's Block: a plain working version for running the mod without the game.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** A block kind: solid or not, fluid or not, and whether it opens (doors, gates, trapdoors). */
public class Block {
    private final String id;
    private final boolean solid;
    private final boolean fluid;
    private final BlockState defaultState;

    public Block(String id, boolean solid, boolean fluid, boolean opens) {
        this.id = id;
        this.solid = solid;
        this.fluid = fluid;
        this.defaultState = new BlockState(this, opens ? Boolean.FALSE : null);
    }

    public final BlockState defaultBlockState() { return defaultState; }
    public boolean isSolid() { return solid; }
    public boolean isFluid() { return fluid; }

    @Override
    public String toString() { return id; }
}
