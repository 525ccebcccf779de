// Stand-in for Minecraft's Monster: a plain working version for running the mod without the game.
package net.minecraft.world.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A hostile mob of the host; it has no AI of its own here, its target is set from outside. */
public abstract class Monster extends PathfinderMob {
    @SuppressWarnings("unchecked")
    protected Monster(EntityType<?> type, Level level) { super((EntityType<? extends PathfinderMob>) type, level); }

    @Override
    public int getExperienceReward(ServerLevel level, Entity killer) { return 5; }
}
