// Stand-in for Minecraft's Ghast: a plain working version for running the mod without the game.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Ghast extends Mob {
    public Ghast(Level level) { super(EntityType.GHAST, level); }
}
