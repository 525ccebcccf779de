// Stand-in for Minecraft's AbstractArrow: a plain working version for running the mod without the game.
package net.minecraft.world.entity.projectile;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An arrow: each tick it moves and falls, hurts the first living entity other than its owner whose
 * box its path crosses (damage from its speed) and pushes it along the path, then goes; it stops at
 * solid blocks.
 */
public class AbstractArrow extends Projectile {
    private boolean inGround;

    public AbstractArrow(Level level, LivingEntity owner) {
        super(EntityType.ARROW, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1D, owner.getZ());
    }

    @Override
    public void tick() {
        tickCount++;
        if (inGround) {
            if (tickCount > 1200) discard();
            return;
        }
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        LivingEntity hit = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(1.0D), e -> e != getOwner() && e.isAlive())) {
            var point = entity.getBoundingBox().inflate(0.3D).clip(from, to);
            if (point.isPresent() && point.get().distanceToSqr(from) < best) {
                best = point.get().distanceToSqr(from);
                hit = entity;
            }
        }
        if (hit != null) {
            int damage = Mth.ceil(motion.length() * 2.0D);
            if (hit.hurt(damageSources().arrow(this, getOwner()), damage)) hit.knockback(0.4D, -motion.x, -motion.z);
            discard();
            return;
        }
        move(motion);
        if (horizontalCollision || getDeltaMovement().y == 0.0D && motion.y != 0.0D) {
            inGround = true;
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        setDeltaMovement(motion.scale(0.99D).add(0.0D, -0.05D, 0.0D));
    }
}
