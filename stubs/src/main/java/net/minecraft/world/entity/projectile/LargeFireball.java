// Stand-in for Minecraft's LargeFireball: a plain working version for running the mod without the game.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A ghast's fireball: it flies straight with its motion and is gone when it meets a block. */
public class LargeFireball extends Entity {
    public LargeFireball(Level level, double x, double y, double z, Vec3 motion) {
        super(EntityType.FIREBALL, level);
        setPos(x, y, z);
        setDeltaMovement(motion);
    }

    @Override
    public void tick() {
        tickCount++;
        Vec3 motion = getDeltaMovement();
        move(motion);
        if (!getDeltaMovement().equals(motion) || tickCount > 200) discard();
        else setDeltaMovement(motion);
    }
}
