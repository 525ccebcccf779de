// Stand-in for Minecraft's AxeItem: a plain working version for running the mod without the game.
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(String id, int maxDamage) { super(id, false, null, maxDamage); }
}
