// Stand-in for Minecraft's SoundEvent: a plain working version for running the mod without the game.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
