// Stand-in for Minecraft's MultiBufferSource: a plain working version for running the mod without the game.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
