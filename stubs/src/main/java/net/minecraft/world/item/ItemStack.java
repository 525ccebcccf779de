// Stand-in for Minecraft's ItemStack: a plain working version for running the mod without the game.
package net.minecraft.world.item;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.tags.TagKey;

/** A count of one item, with the damage it has taken. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private int damage;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** The stack saved by save(), or EMPTY for an unknown id. */
    public static ItemStack parseOptional(RegistryAccess registries, CompoundTag tag) {
        Item item = Item.byId(tag.getString("id"));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        stack.damage = tag.getInt("damage");
        return stack;
    }

    public Tag save(RegistryAccess registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", item.getId());
        tag.putInt("count", count);
        tag.putInt("damage", damage);
        return tag;
    }

    public boolean isEmpty() { return item == null || count <= 0; }
    /**
     * An empty stack gives null here, while Minecraft gives air.
     */
    public Item getItem() { return isEmpty() ? null : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void shrink(int amount) { count -= amount; }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        return copy;
    }

    public boolean is(Item other) { return !isEmpty() && item == other; }
    public boolean is(TagKey<Item> tag) { return !isEmpty() && tag.values().contains(item); }
    /**
     * Only the food component is known in this stub, and any other type gives false; Minecraft
     * looks the type up in the stack's components.
     */
    public boolean has(DataComponentType<?> type) { return type == DataComponents.FOOD && !isEmpty() && item.isFood(); }
    public boolean isDamageableItem() { return !isEmpty() && item.getMaxDamage() > 0; }
    public int getDamageValue() { return damage; }
    public void setDamageValue(int damage) { this.damage = damage; }
    public int getMaxDamage() { return isEmpty() ? 0 : item.getMaxDamage(); }

    @Override
    public String toString() { return isEmpty() ? "empty" : count + " " + item; }
}
