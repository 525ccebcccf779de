// Stand-in for Minecraft's PathNavigation: a plain working version for running the mod without the game.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Walks straight toward the destination (an entity where it is now); no path finding. */
public class PathNavigation {
    private final Mob mob;
    private Entity targetEntity;
    private Vec3 targetPos;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean isDone() { return targetEntity == null && targetPos == null; }

    public void stop() {
        targetEntity = null;
        targetPos = null;
    }

    public boolean moveTo(Entity entity, double speed) {
        stop();
        targetEntity = entity;
        this.speed = speed;
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        stop();
        targetPos = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    /** One step; done on arrival (within a block of an entity, half a block of a position). */
    public void tick() {
        if (isDone()) return;
        if (targetEntity != null && (targetEntity.isRemoved() || targetEntity.level() != mob.level())) {
            stop();
            return;
        }
        Vec3 dest = targetEntity != null ? targetEntity.position() : targetPos;
        double dx = dest.x - mob.getX(), dz = dest.z - mob.getZ();
        double reach = targetEntity != null ? 1.0D : 0.5D;
        if (dx * dx + dz * dz < reach * reach && Math.abs(dest.y - mob.getY()) < 1.5D) {
            stop();
            return;
        }
        walkToward(mob, dest, speed);
    }

    /** Sets the mob's horizontal motion toward the point at speed × MOVEMENT_SPEED, facing it; hops a blocked step. */
    public static void walkToward(Mob mob, Vec3 dest, double speed) {
        Vec3 flat = new Vec3(dest.x - mob.getX(), 0.0D, dest.z - mob.getZ());
        double step = Math.min(flat.length(), speed * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        Vec3 move = flat.normalize().scale(step);
        double up = mob.getDeltaMovement().y;
        if (mob.horizontalCollision && mob.onGround()) up = 0.42D;
        else if (mob.isInWater() && dest.y > mob.getY()) up = 0.04D;
        mob.setDeltaMovement(move.x, up, move.z);
        if (flat.lengthSqr() > 1.0E-4D) {
            float yaw = (float) (Mth.atan2(flat.z, flat.x) * 180.0D / Math.PI) - 90.0F;
            mob.setYRot(Mth.approachDegrees(mob.getYRot(), yaw, 90.0F));
            mob.yBodyRot = mob.getYRot();
        }
    }
}
