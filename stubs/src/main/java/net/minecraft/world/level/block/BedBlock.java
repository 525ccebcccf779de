// Stand-in for Minecraft's BedBlock: a plain working version for running the mod without the game.
package net.minecraft.world.level.block;

public class BedBlock extends Block {
    public BedBlock(String id) { super(id, true, false, false); }
}
