// Stand-in for Minecraft's Hoglin: a plain working version for running the mod without the game.
package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Hoglin extends Mob {
    public Hoglin(Level level) { super(EntityType.HOGLIN, level); }
}
