// Stand-in for Minecraft's Items: a plain working version for running the mod without the game.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Creates these item kinds when the class is first loaded, and each constructor also records its
 * item under its bare id in Item's lookup map, so Item.byId finds these items once Items has been
 * initialized.
 */
public class Items {
    public static final Item APPLE = food("apple");
    public static final Item BREAD = food("bread");
    public static final Item BEEF = food("beef");
    public static final Item CHICKEN = food("chicken");
    public static final Item COD = food("cod");
    public static final Item MUTTON = food("mutton");
    public static final Item PORKCHOP = food("porkchop");
    public static final Item PUFFERFISH = food("pufferfish");
    public static final Item RABBIT = food("rabbit");
    public static final Item ROTTEN_FLESH = food("rotten_flesh");
    public static final Item SALMON = food("salmon");
    public static final Item SPIDER_EYE = food("spider_eye");
    public static final Item TROPICAL_FISH = food("tropical_fish");
    public static final Item ARROW = new Item("arrow");
    public static final Item FEATHER = new Item("feather");
    public static final Item STICK = new Item("stick");
    public static final Item POTION = new Item("potion");
    public static final Item BOW = new BowItem("bow", 384);
    public static final Item DIAMOND_AXE = new AxeItem("diamond_axe", 1561);
    public static final Item ELYTRA = new Item("elytra", false, EquipmentSlot.CHEST, 432);
    public static final Item IRON_HELMET = new Item("iron_helmet", false, EquipmentSlot.HEAD, 165);
    public static final Item IRON_CHESTPLATE = new Item("iron_chestplate", false, EquipmentSlot.CHEST, 240);
    public static final Item IRON_LEGGINGS = new Item("iron_leggings", false, EquipmentSlot.LEGS, 225);
    public static final Item IRON_BOOTS = new Item("iron_boots", false, EquipmentSlot.FEET, 195);

    private static Item food(String id) { return new Item(id, true, null, 0); }
}
