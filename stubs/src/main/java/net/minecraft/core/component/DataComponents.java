// Stand-in for Minecraft's DataComponents: a plain working version for running the mod without the game.
package net.minecraft.core.component;

public class DataComponents {
    public static final DataComponentType<Object> FOOD = new DataComponentType<>() {};
}
