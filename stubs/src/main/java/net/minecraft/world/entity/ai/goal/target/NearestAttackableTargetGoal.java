// Stand-in for Minecraft's NearestAttackableTargetGoal: a plain working version for running the mod without the game.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

/** Targets the nearest entity of the type within follow range that passes the filter. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;
    private final int randomInterval;
    private final boolean mustSee;
    private final Predicate<LivingEntity> targetPredicate;
    private LivingEntity target;

    /**
     * mustReach is ignored in this stub, while Minecraft's target goals with mustReach only accept
     * a target they can find a path to.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> targetPredicate) {
        this.mob = mob;
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.mustSee = mustSee;
        this.targetPredicate = targetPredicate;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    private boolean suits(LivingEntity candidate) {
        return candidate != mob && candidate.isAlive() && targetPredicate.test(candidate) && mob.canAttack(candidate)
                && (!mustSee || mob.getSensing().hasLineOfSight(candidate));
    }

    @Override public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        target = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range), this::suits)
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return target != null;
    }

    @Override public void start() { mob.setTarget(target); }

    /**
     * Line of sight is rechecked every tick here, while Minecraft keeps a target it cannot see for
     * some ticks first.
     */
    @Override public boolean canContinueToUse() { return target.isAlive() && mob.getTarget() == target && suits(target); }

    @Override public void stop() { if (mob.getTarget() == target) mob.setTarget(null); }
}
