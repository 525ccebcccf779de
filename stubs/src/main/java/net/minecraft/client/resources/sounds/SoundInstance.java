// Stand-in for Minecraft's SoundInstance: a plain working version for running the mod without the game.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
