// Stand-in for Minecraft's ModelManager: a plain working version for running the mod without the game.
package net.minecraft.client.resources.model;

public class ModelManager {
}
