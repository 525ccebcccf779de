// Stand-in for Minecraft's MinecraftServer: a plain working version for running the mod without the game.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** The single-player server: two flat levels (the overworld and the nether) and one player list. */
public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this, "overworld");
    private final ServerLevel nether = new ServerLevel(this, "the_nether");
    private final PlayerList playerList = new PlayerList(this);
    private final List<Runnable> tasks = new ArrayList<>();
    /** Where the console shows each system message a player receives. */
    public Consumer<Component> onMessage = message -> { };

    public PlayerList getPlayerList() { return playerList; }
    public ServerLevel overworld() { return overworld; }
    public ServerLevel nether() { return nether; }
    public Iterable<ServerLevel> getAllLevels() { return List.of(overworld, nether); }

    /** Runs the task at the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** One tick: game time, every live entity, queued tasks, then ServerTickEvent.Post. */
    public void tick() {
        for (ServerLevel level : getAllLevels()) level.tickTime();
        for (ServerLevel level : getAllLevels()) level.tickEntities();
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }
}
