// Stand-in for Minecraft's SoundEvents: a plain working version for running the mod without the game.
package net.minecraft.sounds;

public class SoundEvents {
    public static final SoundEvent SKELETON_SHOOT = new SoundEvent("entity.skeleton.shoot");
}
