// Stand-in for Minecraft's HurtByTargetGoal: a plain working version for running the mod without the game.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Targets the mob that last hurt this one, once for each hit. */
public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private int seenTimestamp;

    public HurtByTargetGoal(PathfinderMob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        return attacker != null && mob.getLastHurtByMobTimestamp() != seenTimestamp && mob.canAttack(attacker);
    }

    @Override public void start() {
        seenTimestamp = mob.getLastHurtByMobTimestamp();
        mob.setTarget(mob.getLastHurtByMob());
    }

    @Override public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && target == mob.getLastHurtByMob();
    }
}
