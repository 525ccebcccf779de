// Stand-in for Minecraft's RenderLayerParent: a plain working version for running the mod without the game.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface RenderLayerParent<T extends Entity, M> {
    M getModel();
}
