// Stand-in for Minecraft's RegistryAccess: a plain working version for running the mod without the game.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
