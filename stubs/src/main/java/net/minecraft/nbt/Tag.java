// Stand-in for Minecraft's Tag: a plain working version for running the mod without the game.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
