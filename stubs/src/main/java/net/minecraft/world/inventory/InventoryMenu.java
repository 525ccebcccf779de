// Stand-in for Minecraft's InventoryMenu: a plain working version for running the mod without the game.
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
}
