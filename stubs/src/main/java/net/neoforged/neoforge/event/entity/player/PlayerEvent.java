// Stand-in for NeoForge's PlayerEvent: a plain working version for running the mod without the game.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class PlayerEvent extends Event {
    private final Player player;

    protected PlayerEvent(Player player) { this.player = player; }

    public Player getEntity() { return player; }

    /** Posted when a player is replaced by a new one (respawn or change of dimension). */
    public static class Clone extends PlayerEvent {
        private final Player original;

        public Clone(Player replacement, Player original) {
            super(replacement);
            this.original = original;
        }

        public Player getOriginal() { return original; }
    }
}
