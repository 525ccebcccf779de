// Stand-in for Minecraft's EntityRenderer: a plain working version for running the mod without the game.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.io.IOException;
import java.io.InputStream;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Draws an entity: here it loads the texture that getTextureLocation names from the classpath
 * (failing when it is missing) and records the pose offset it was drawn at.
 */
public abstract class EntityRenderer<T extends Entity> {
    /** What the last render call drew: its texture and the pose stack's offset. */
    public ResourceLocation lastTexture;
    public Vec3 lastPoseOffset;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        ResourceLocation texture = getTextureLocation(entity);
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        try (InputStream in = EntityRenderer.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing texture " + texture);
            in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable texture " + texture, e);
        }
        lastTexture = texture;
        lastPoseOffset = poseStack.offset();
    }
}
