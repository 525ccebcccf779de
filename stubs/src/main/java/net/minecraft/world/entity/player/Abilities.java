// Stand-in for Minecraft's Abilities: a plain working version for running the mod without the game.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative mode: items are not used up. */
    public boolean instabuild;
}
