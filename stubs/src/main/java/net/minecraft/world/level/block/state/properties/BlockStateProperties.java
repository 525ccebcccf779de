// Stand-in for Minecraft's BlockStateProperties: a plain working version for running the mod without the game.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    /** The one property of the host's blocks: whether a passage is open. */
    public static final Property<Boolean> OPEN = new Property<>() { };
}
