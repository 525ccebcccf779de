// Stand-in for Minecraft's Blocks: a plain working version for running the mod without the game.
package net.minecraft.world.level.block;

/**
 * Only a few blocks, built from an id and three flags and never registered, unlike Minecraft's
 * registered, property-built blocks.
 */
public class Blocks {
    public static final Block AIR = new Block("air", false, false, false);
    public static final Block STONE = new Block("stone", true, false, false);
    public static final Block FIRE = new Block("fire", false, false, false);
    public static final Block SOUL_FIRE = new Block("soul_fire", false, false, false);
    public static final Block WATER = new Block("water", false, true, false);
    public static final Block LAVA = new Block("lava", false, true, false);
    public static final Block OAK_DOOR = new DoorBlock("oak_door");
    public static final Block OAK_FENCE_GATE = new FenceGateBlock("oak_fence_gate");
    public static final Block OAK_TRAPDOOR = new TrapDoorBlock("oak_trapdoor");
    public static final Block IRON_DOOR = new DoorBlock("iron_door");
    public static final Block IRON_TRAPDOOR = new TrapDoorBlock("iron_trapdoor");
    public static final Block RED_BED = new BedBlock("red_bed");
}
