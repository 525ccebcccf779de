// Stand-in for Minecraft's DoorBlock: a plain working version for running the mod without the game.
package net.minecraft.world.level.block;

/** A passage: solid while closed, open to walk through while OPEN. */
public class DoorBlock extends Block {
    public DoorBlock(String id) { super(id, true, false, true); }
}
