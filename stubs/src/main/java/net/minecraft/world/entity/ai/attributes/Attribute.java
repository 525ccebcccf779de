// Stand-in for Minecraft's Attribute: a plain working version for running the mod without the game.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name) {
}
