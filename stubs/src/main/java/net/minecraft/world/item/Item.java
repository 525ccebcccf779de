// Stand-in for Minecraft's Item: a plain working version for running the mod without the game.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EquipmentSlot;

/** An item kind: its id, and whether it is food, worn in a slot, or wears out. */
public class Item {
    private static final Map<String, Item> BY_ID = new HashMap<>();
    private final String id;
    private final boolean food;
    private final EquipmentSlot equipmentSlot;
    private final int maxDamage;

    public Item(String id, boolean food, EquipmentSlot equipmentSlot, int maxDamage) {
        this.id = id;
        this.food = food;
        this.equipmentSlot = equipmentSlot;
        this.maxDamage = maxDamage;
        BY_ID.put(id, this);
    }

    public Item(String id) { this(id, false, null, 0); }

    public static Item byId(String id) { return BY_ID.get(id); }

    public String getId() { return id; }
    public boolean isFood() { return food; }
    public EquipmentSlot getEquipmentSlot() { return equipmentSlot; }
    public int getMaxDamage() { return maxDamage; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    @Override
    public String toString() { return id; }
}
