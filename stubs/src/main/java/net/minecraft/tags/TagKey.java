// Stand-in for Minecraft's TagKey: a plain working version for running the mod without the game.
package net.minecraft.tags;

import java.util.Set;

/** A named set of values. */
public record TagKey<T>(String name, Set<T> values) {
}
