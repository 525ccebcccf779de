// Stand-in for Minecraft's Skeleton: a plain working version for running the mod without the game.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Skeleton extends Monster {
    public Skeleton(Level level) { super(EntityType.SKELETON, level); }
}
