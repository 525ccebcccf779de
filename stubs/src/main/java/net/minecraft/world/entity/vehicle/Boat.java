// Stand-in for Minecraft's Boat: a plain working version for running the mod without the game.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A boat: it carries two and floats on water. */
public class Boat extends Entity {
    public Boat(Level level, double x, double y, double z) {
        super(EntityType.BOAT, level);
        setPos(x, y, z);
    }

    @Override
    protected int getMaxPassengers() { return 2; }

    @Override
    protected double getGravity() { return isInWater() ? 0.0D : 0.04D; }
}
