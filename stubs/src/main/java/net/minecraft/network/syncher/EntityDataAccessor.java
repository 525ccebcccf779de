// Stand-in for Minecraft's EntityDataAccessor: a plain working version for running the mod without the game.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
