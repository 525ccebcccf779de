// Stand-in for Minecraft's HumanoidModel: a plain working version for running the mod without the game.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** A model baked from its layer; the stand-in draws nothing, so it keeps no parts. */
public class HumanoidModel<T extends LivingEntity> {
    public HumanoidModel(ModelPart root) {
    }
}
