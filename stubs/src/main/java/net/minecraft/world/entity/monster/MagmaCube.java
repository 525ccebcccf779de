// Stand-in for Minecraft's MagmaCube: a plain working version for running the mod without the game.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class MagmaCube extends Mob {
    public MagmaCube(Level level) { super(EntityType.MAGMA_CUBE, level); }
}
