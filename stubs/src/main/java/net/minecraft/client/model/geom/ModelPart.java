// Stand-in for Minecraft's ModelPart: a plain working version for running the mod without the game.
package net.minecraft.client.model.geom;

public record ModelPart(ModelLayerLocation layer) {
}
