// Stand-in for Minecraft's SynchedEntityData: a plain working version for running the mod without the game.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
    }

    // One shared counter: every key gets its own id.
    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        // The owner is ignored here. Minecraft numbers ids per entity class, continuing after its
        // superclass, so ids here differ.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        check(key);
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        check(key);
        // Only stores the value. Minecraft's set also marks the entry dirty and notifies the
        // entity of a change.
        values.put(key.id(), value);
    }

    private void check(EntityDataAccessor<?> key) {
        if (!values.containsKey(key.id())) throw new IllegalStateException("Data item " + key.id() + " was never defined");
    }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Entity owner) {
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Data item " + key.id() + " defined twice");
            values.put(key.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
