// Stand-in for NeoForge's EntityAttributeCreationEvent: a plain working version for running the mod without the game.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    /** Gives the type its attributes; each living entity of the type starts from them. */
    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) { entity.setAttributes(map); }
}
