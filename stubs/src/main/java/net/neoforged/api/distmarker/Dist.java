// Stand-in for NeoForge's Dist: a plain working version for running the mod without the game.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
