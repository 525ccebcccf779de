// Stand-in for Minecraft's FenceGateBlock: a plain working version for running the mod without the game.
package net.minecraft.world.level.block;

/** A passage: solid while closed, open to walk through while OPEN. */
public class FenceGateBlock extends Block {
    public FenceGateBlock(String id) { super(id, true, false, true); }
}
