// Stand-in for Minecraft's ProjectileUtil: a plain working version for running the mod without the game.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** A new arrow owned by the shooter, at its eyes; not yet in the level. */
    public static AbstractArrow getMobArrow(LivingEntity shooter, ItemStack arrow, float velocity, ItemStack weapon) {
        return new AbstractArrow(shooter.level(), shooter);
    }
}
