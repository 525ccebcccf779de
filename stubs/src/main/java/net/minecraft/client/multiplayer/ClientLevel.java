// Stand-in for Minecraft's ClientLevel: a plain working version for running the mod without the game.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The level the client draws; in single player it shows the server level's entities. */
public class ClientLevel extends Level {
    private final Level shown;

    public ClientLevel(Level shown) {
        super(true);
        this.shown = shown;
    }

    public Iterable<Entity> entitiesForRendering() { return shown.entities(); }
}
