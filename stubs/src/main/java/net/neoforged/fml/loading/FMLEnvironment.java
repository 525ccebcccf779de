// Stand-in for NeoForge's FMLEnvironment: a plain working version for running the mod without the game.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** Set by the host before it loads the mod. */
    public static Dist dist = Dist.DEDICATED_SERVER;
}
