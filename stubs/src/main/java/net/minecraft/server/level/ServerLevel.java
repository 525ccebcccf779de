// Stand-in for Minecraft's ServerLevel: a plain working version for running the mod without the game.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final String name;

    public ServerLevel(MinecraftServer server, String name) {
        super(false);
        this.server = server;
        this.name = name;
    }

    public MinecraftServer getServer() { return server; }

    public Entity getEntity(UUID id) {
        for (Entity entity : entities()) if (entity.getUUID().equals(id)) return entity;
        return null;
    }

    @Override
    public String toString() { return name; }
}
