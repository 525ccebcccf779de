// Stand-in for Minecraft's TrapDoorBlock: a plain working version for running the mod without the game.
package net.minecraft.world.level.block;

/** A passage: solid while closed, open to walk through while OPEN. */
public class TrapDoorBlock extends Block {
    public TrapDoorBlock(String id) { super(id, true, false, true); }
}
