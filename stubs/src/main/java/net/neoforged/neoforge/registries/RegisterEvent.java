// Stand-in for NeoForge's RegisterEvent: a plain working version for running the mod without the game.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

/** Posted by the host on the mod bus while it loads the mod; deferred registers enter their entries then. */
public class RegisterEvent extends Event {
}
