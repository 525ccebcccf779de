// Stand-in for Minecraft's primitive NBT tags: one plain holder for an immutable value (number, boolean, string or UUID).
package net.minecraft.nbt;

record ValueTag(Object value) implements Tag {
    @Override
    public Tag copy() {
        return this; // the value is immutable
    }

    @Override
    public String toString() {
        return value instanceof String s ? "\"" + s + "\"" : String.valueOf(value);
    }
}
