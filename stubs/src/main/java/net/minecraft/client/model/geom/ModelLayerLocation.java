// Stand-in for Minecraft's ModelLayerLocation: a plain working version for running the mod without the game.
package net.minecraft.client.model.geom;

public record ModelLayerLocation(String name) {
}
