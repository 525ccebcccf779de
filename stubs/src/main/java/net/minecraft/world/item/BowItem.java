// Stand-in for Minecraft's BowItem: a plain working version for running the mod without the game.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(String id, int maxDamage) { super(id, false, null, maxDamage); }
}
