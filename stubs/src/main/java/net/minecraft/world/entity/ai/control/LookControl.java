// Stand-in for Minecraft's LookControl: a plain working version for running the mod without the game.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private double wantedX, wantedY, wantedZ;
    private float yMaxStep, xMaxStep;
    private boolean looking;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity, float maxYRotStep, float maxXRotStep) { setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), maxYRotStep, maxXRotStep); }
    public void setLookAt(double x, double y, double z) { setLookAt(x, y, z, 10.0F, 40.0F); }

    public void setLookAt(double x, double y, double z, float maxYRotStep, float maxXRotStep) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        yMaxStep = maxYRotStep;
        xMaxStep = maxXRotStep;
        looking = true;
    }

    /** Turns head and body toward the wanted point, by at most the steps given. */
    public void tick() {
        if (!looking) return;
        looking = false;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
        float yaw = (float) (Mth.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0D / Math.PI);
        mob.setYHeadRot(Mth.approachDegrees(mob.getYHeadRot(), yaw, yMaxStep));
        // The game's LookControl turns only the head, leaving body yaw to body rotation control;
        // this stub turns the body too.
        mob.yBodyRot = Mth.approachDegrees(mob.yBodyRot, yaw, yMaxStep);
        mob.setYRot(mob.yBodyRot);
        mob.setXRot(Mth.approachDegrees(mob.getXRot(), pitch, xMaxStep));
    }
}
