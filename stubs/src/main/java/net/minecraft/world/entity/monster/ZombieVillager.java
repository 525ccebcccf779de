// Stand-in for Minecraft's ZombieVillager: a plain working version for running the mod without the game.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZombieVillager extends Monster {
    public ZombieVillager(Level level) { super(EntityType.ZOMBIE_VILLAGER, level); }
}
