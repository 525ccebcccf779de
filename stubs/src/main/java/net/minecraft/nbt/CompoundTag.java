// Stand-in for Minecraft's CompoundTag: a plain working version for running the mod without the game.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /**
     * A null tag is stored as given, unlike Minecraft, which throws for a null value.
     */
    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    private void putValue(String key, Object value) {
        tags.put(key, new ValueTag(value));
    }

    private Object value(String key) {
        return tags.get(key) instanceof ValueTag v ? v.value() : null;
    }

    private Number number(String key) {
        return value(key) instanceof Number n ? n : 0;
    }

    public void putBoolean(String key, boolean value) { putValue(key, value); }
    public void putInt(String key, int value) { putValue(key, value); }
    public void putLong(String key, long value) { putValue(key, value); }
    public void putDouble(String key, double value) { putValue(key, value); }
    public void putFloat(String key, float value) { putValue(key, value); }
    public void putString(String key, String value) { putValue(key, value); }
    public void putUUID(String key, UUID value) { putValue(key, value); }

    public boolean getBoolean(String key) {
        Object v = value(key);
        return v instanceof Boolean b ? b : v instanceof Number n && n.intValue() != 0;
    }

    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }

    public String getString(String key) {
        return value(key) instanceof String s ? s : "";
    }

    /**
     * Returns null when there is no UUID under the key, unlike Minecraft, which throws.
     */
    public UUID getUUID(String key) {
        return value(key) instanceof UUID u ? u : null;
    }

    public boolean hasUUID(String key) {
        return value(key) instanceof UUID;
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Values print plainly, without the type suffixes of Minecraft's SNBT text.
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue())
                .collect(Collectors.joining(",", "{", "}"));
    }
}
