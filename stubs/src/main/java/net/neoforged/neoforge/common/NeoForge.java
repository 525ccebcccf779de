// Stand-in for NeoForge's NeoForge class: a plain working version for running the mod without the game.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game bus, a real bus; the host builds a fresh one for each game it starts. */
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}
