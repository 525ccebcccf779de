// Stand-in for Minecraft's Projectile: a plain working version for running the mod without the game.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<?> type, Level level) { super(type, level); }

    public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }

    /** Sets the velocity: the direction times the speed, spread by the inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 spread = new Vec3(getRandom().nextGaussian(), getRandom().nextGaussian(), getRandom().nextGaussian()).scale(0.0075D * inaccuracy);
        Vec3 motion = new Vec3(x, y, z).normalize().add(spread).scale(velocity);
        setDeltaMovement(motion);
        setYRot((float) (Mth.atan2(motion.x, motion.z) * 180.0D / Math.PI));
        setXRot((float) (Mth.atan2(motion.y, motion.horizontalDistance()) * 180.0D / Math.PI));
    }
}
