// Stand-in for Minecraft's ItemInHandRenderer: a plain working version for running the mod without the game.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
