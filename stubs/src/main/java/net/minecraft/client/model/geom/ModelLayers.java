// Stand-in for Minecraft's ModelLayers: a plain working version for running the mod without the game.
package net.minecraft.client.model.geom;

public class ModelLayers {
    public static final ModelLayerLocation PLAYER_SLIM = new ModelLayerLocation("player_slim");
    public static final ModelLayerLocation ZOMBIE_INNER_ARMOR = new ModelLayerLocation("zombie_inner_armor");
    public static final ModelLayerLocation ZOMBIE_OUTER_ARMOR = new ModelLayerLocation("zombie_outer_armor");
}
