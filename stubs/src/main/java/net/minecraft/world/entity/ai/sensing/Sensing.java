// Stand-in for Minecraft's Sensing: a plain working version for running the mod without the game.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) { this.mob = mob; }

    /** True when no solid block stands between the two entities' eyes. */
    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != mob.level()) return false;
        Vec3 from = mob.getEyePosition(), to = entity.getEyePosition();
        int steps = (int) Math.ceil(from.distanceTo(to) * 4.0D);
        for (int i = 1; i < steps; i++) {
            Vec3 point = from.add(to.subtract(from).scale(i / (double) steps));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (!mob.level().getBlockState(pos).getCollisionShape(mob.level(), pos).isEmpty()) return false;
        }
        return true;
    }
}
