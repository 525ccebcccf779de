// Stand-in for Minecraft's RandomLookAroundGoal: a plain working version for running the mod without the game.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

/** Now and then looks in a random direction for 20 ticks. */
public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private double dx, dz;
    private int ticks;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override public boolean canUse() { return mob.getRandom().nextInt(50) == 0; }
    @Override public boolean canContinueToUse() { return ticks > 0; }

    @Override public void start() {
        double angle = mob.getRandom().nextDouble() * Math.PI * 2.0D;
        dx = Math.cos(angle);
        dz = Math.sin(angle);
        ticks = 20;
    }

    @Override public void tick() {
        ticks--;
        mob.getLookControl().setLookAt(mob.getX() + dx, mob.getEyeY(), mob.getZ() + dz);
    }
}
