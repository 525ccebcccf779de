// Stand-in for Minecraft's MoveControl: a plain working version for running the mod without the game.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    private final Mob mob;
    private Vec3 wanted;
    private double speed;

    public MoveControl(Mob mob) { this.mob = mob; }

    /** Steers toward the position for this tick. */
    public void setWantedPosition(double x, double y, double z, double speed) {
        wanted = new Vec3(x, y, z);
        this.speed = speed;
    }

    public void tick() {
        if (wanted == null) return;
        PathNavigation.walkToward(mob, wanted, speed);
        wanted = null;
    }
}
