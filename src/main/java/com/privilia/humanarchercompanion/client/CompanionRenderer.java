/*
 * Renders the companion with a slim player model, a held-item layer and an armor layer. It picks
 * one of four skins from the entity's skin option. While the companion rides a boat, it moves the
 * model down and, if it is the only passenger, toward the back of the boat. These offsets go on a
 * pushed pose that is popped once the parent renderer has drawn the entity.
 */
package com.privilia.humanarchercompanion.client;

import com.privilia.humanarchercompanion.HumanArcherCompanion;
import com.privilia.humanarchercompanion.entity.ArcherCompanionEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;

public class CompanionRenderer extends HumanoidMobRenderer<ArcherCompanionEntity, PlayerModel<ArcherCompanionEntity>> {
    /**
     * Indexed by the entity's skin option minus one, so the skin options 1 to 4 map to skin_1 to
     * skin_4.
     */
    private static final ResourceLocation[] TEXTURES = {
            ResourceLocation.fromNamespaceAndPath(HumanArcherCompanion.MOD_ID, "textures/entity/companion/skin_1.png"),
            ResourceLocation.fromNamespaceAndPath(HumanArcherCompanion.MOD_ID, "textures/entity/companion/skin_2.png"),
            ResourceLocation.fromNamespaceAndPath(HumanArcherCompanion.MOD_ID, "textures/entity/companion/skin_3.png"),
            ResourceLocation.fromNamespaceAndPath(HumanArcherCompanion.MOD_ID, "textures/entity/companion/skin_4.png"),
    };

    public CompanionRenderer(EntityRendererProvider.Context ctx) {
        // The slim player layer gives the companion a player-shaped body, and 0.5 is the shadow
        // radius.
        super(ctx, new PlayerModel<>(ctx.bakeLayer(ModelLayers.PLAYER_SLIM), true), 0.5F);
        this.addLayer(new ItemInHandLayer<>(this, ctx.getItemInHandRenderer()));
        this.addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE_INNER_ARMOR)),
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE_OUTER_ARMOR)),
                ctx.getModelManager()
        ));
    }

    @Override
    public void render(ArcherCompanionEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Entity vehicle = entity.getVehicle();
        boolean normalBoatRide = entity.isPassenger() && isBoatLike(vehicle);
        if (normalBoatRide) {
            // The pose is pushed only on a boat ride, and popped under the same condition after
            // super.render, so the offsets cannot leak into later rendering.
            poseStack.pushPose();

            // A lone passenger is shifted toward the back of the boat
            if (vehicle.getPassengers().size() == 1 && vehicle.getPassengers().getFirst() == entity) {
                // directionFromRotation with zero pitch gives a horizontal unit vector along the
                // boat's yaw; scaling it by -0.42 moves the model 0.42 blocks opposite the boat's
                // facing.
                Vec3 backShift = Vec3.directionFromRotation(0.0F, vehicle.getYRot()).scale(-0.42D);
                poseStack.translate(backShift.x, 0.0D, backShift.z);
            }

            // Lower the model so it sits inside the boat
            poseStack.translate(0.0D, -0.55D, 0.0D);
        }

        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);

        if (normalBoatRide) {
            poseStack.popPose();
        }
    }

    private static boolean isBoatLike(Entity entity) {
        return entity instanceof Boat;
    }

    @Override
    public ResourceLocation getTextureLocation(ArcherCompanionEntity entity) {
        // Expects a skin option between 1 and 4; for example, option 3 reads index 2 and returns
        // skin_3.
        return TEXTURES[entity.getSkinOption() - 1];
    }
}
