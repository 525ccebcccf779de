// Stand-in for Minecraft's AbstractContainerMenu: a plain working version for running the mod without the game.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    /** Counts the resyncs sent to the client (there is no client connection here). */
    public int syncs;

    public void sendAllDataToRemote() { syncs++; }
}
