// Stand-in for Minecraft's Options: a plain working version for running the mod without the game.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
