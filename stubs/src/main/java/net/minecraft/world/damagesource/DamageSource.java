// Stand-in for Minecraft's DamageSource: a plain working version for running the mod without the game.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** What hurt an entity: the kind, the entity that struck (direct) and the one that caused it. */
public record DamageSource(String type, Entity getDirectEntity, Entity getEntity) {
}
