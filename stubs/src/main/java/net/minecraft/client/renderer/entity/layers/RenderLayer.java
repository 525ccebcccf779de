// Stand-in for Minecraft's RenderLayer: a plain working version for running the mod without the game.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.Entity;

/** A layer drawn over its parent's model; the stand-in draws nothing. */
public abstract class RenderLayer<T extends Entity, M> {
    protected RenderLayer(RenderLayerParent<T, M> parent) {
    }
}
