// Stand-in for Minecraft's ItemTags: a plain working version for running the mod without the game.
package net.minecraft.tags;

import java.util.Set;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class ItemTags {
    public static final TagKey<Item> ARROWS = new TagKey<>("arrows", Set.of(Items.ARROW));
}
