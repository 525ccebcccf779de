// Stand-in for Minecraft's EntityType: a plain working version for running the mod without the game.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    // The host's own types, with their sizes.
    public static final EntityType<Entity> PLAYER = host("player", 0.6F, 1.8F);
    public static final EntityType<Entity> ITEM = host("item", 0.25F, 0.25F);
    public static final EntityType<Entity> EXPERIENCE_ORB = host("experience_orb", 0.5F, 0.5F);
    public static final EntityType<Entity> ARROW = host("arrow", 0.5F, 0.5F);
    public static final EntityType<Entity> FIREBALL = host("fireball", 1.0F, 1.0F);
    public static final EntityType<Entity> BOAT = host("boat", 1.375F, 0.5625F);
    public static final EntityType<Entity> CREEPER = host("creeper", 0.6F, 1.7F);
    public static final EntityType<Entity> SKELETON = host("skeleton", 0.6F, 1.99F);
    public static final EntityType<Entity> ZOMBIE_VILLAGER = host("zombie_villager", 0.6F, 1.95F);
    public static final EntityType<Entity> GHAST = host("ghast", 4.0F, 4.0F);
    public static final EntityType<Entity> MAGMA_CUBE = host("magma_cube", 1.0F, 1.0F);
    public static final EntityType<Entity> PHANTOM = host("phantom", 0.9F, 0.5F);
    public static final EntityType<Entity> HOGLIN = host("hoglin", 1.4F, 1.4F);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final String id;
    private AttributeSupplier attributes;

    private EntityType(EntityFactory<T> factory, float width, float height, String id) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    private static EntityType<Entity> host(String id, float width, float height) {
        // create on these types gives null in this stub, whereas the game builds the entity.
        return new EntityType<>((type, level) -> null, width, height, id);
    }

    public T create(Level level) { return factory.create(this, level); }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public String getDescription() { return id.substring(0, 1).toUpperCase() + id.substring(1).replace('_', ' '); }
    public AttributeSupplier getAttributes() { return attributes; }
    public void setAttributes(AttributeSupplier attributes) { this.attributes = attributes; }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /**
         * The category is ignored in this stub.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The range is ignored in this stub.
         */
        public Builder<T> clientTrackingRange(int range) { return this; }

        public EntityType<T> build(String id) { return new EntityType<>(factory, width, height, id); }
    }
}
