// Stand-in for Minecraft's Creeper: a plain working version for running the mod without the game.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/** Swells while its swell direction is positive; after a 30-tick fuse it explodes and is gone. */
public class Creeper extends Monster {
    private int swellDir = -1;
    private int swell;

    public Creeper(Level level) { super(EntityType.CREEPER, level); }

    public int getSwellDir() { return swellDir; }
    public void setSwellDir(int dir) { swellDir = dir; }

    @Override
    public void tick() {
        super.tick();
        if (!isAlive() || level().isClientSide) return;
        swell = Math.max(0, swell + swellDir);
        if (swell >= 30) {
            NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level(), new Explosion(this, position())));
            discard();
        }
    }
}
