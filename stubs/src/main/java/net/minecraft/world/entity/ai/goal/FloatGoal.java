// Stand-in for Minecraft's FloatGoal: a plain working version for running the mod without the game.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

/** Keeps the mob afloat in water. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override public boolean canUse() { return mob.isInWater(); }

    @Override public void tick() {
        if (mob.getDeltaMovement().y < 0.04D) mob.setDeltaMovement(mob.getDeltaMovement().x, 0.04D, mob.getDeltaMovement().z);
    }
}
