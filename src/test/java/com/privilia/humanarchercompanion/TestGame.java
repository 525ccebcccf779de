package com.privilia.humanarchercompanion;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.privilia.humanarchercompanion.entity.ArcherCompanionEntity;
import net.minecraft.server.Main;

/** Builds the game as the start does, with the mod loaded and one player on the ground. */
public final class TestGame {
    private TestGame() {
    }

    public static Main start() {
        try {
            return new Main(HumanArcherCompanion.class.getName());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the command as the player; a refused command fails the test. */
    public static void run(Main game, String command) {
        try {
            game.run(command);
        } catch (CommandSyntaxException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a game and calls the companion with /companion call. */
    public static ArcherCompanionEntity callCompanion(Main game) {
        run(game, "/companion call");
        return ArcherCompanionEntity.findOwned(game.player);
    }
}
