// Stand-in for Minecraft's PlayerList: a plain working version for running the mod without the game.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return List.copyOf(players); }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    /** Joins a player standing on the ground at the level's spawn (0.5, 64, 0.5). */
    public ServerPlayer join(String name, UUID id, ServerLevel level) {
        ServerPlayer player = new ServerPlayer(server, level, name, id);
        player.moveTo(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        level.addFreshEntity(player);
        players.add(player);
        return player;
    }

    /** Replaces the player with a new one of the same UUID in the level, and posts PlayerEvent.Clone. */
    public ServerPlayer respawn(ServerPlayer old, ServerLevel level) {
        players.remove(old);
        old.discard();
        ServerPlayer replacement = join(old.getName().getString(), old.getUUID(), level);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(replacement, old));
        return replacement;
    }

    /** Takes the player off the server. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }
}
