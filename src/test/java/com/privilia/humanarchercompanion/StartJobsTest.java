/*
 * Covers the mod's setup and commands in a started game: registration, the companion call, the
 * skin and debug commands, the periodic upkeep, and copying the owner's keys to a cloned player.
 * Commands go through run on the test game. Most results are checked both on the entity and in the
 * player's persistent data under keys starting with HAC, which hold the companion's state
 * alongside it.
 */
package com.privilia.humanarchercompanion;

import static com.privilia.humanarchercompanion.TestGame.callCompanion;
import static com.privilia.humanarchercompanion.TestGame.run;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.privilia.humanarchercompanion.entity.ArcherCompanionEntity;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

class StartJobsTest {
    @Test
    void loadRegistersTheCompanionTypeAttributesAndListeners() {
        Main game = TestGame.start();
        // The companion type carries 30 max health, and a renderer provider is registered for it.
        assertEquals(30.0D, HumanArcherCompanion.ARCHER.get().getAttributes().getValue(Attributes.MAX_HEALTH));
        assertTrue(game.renderers.providers.containsKey(HumanArcherCompanion.ARCHER.get()));
        // The command listener sits on NeoForge.EVENT_BUS; so does the upkeep that spawns a missing companion.
        run(game, "companion debug");
        game.server.tick(140);
        assertNotNull(ArcherCompanionEntity.findOwned(game.player));
    }

    @Test
    void callSpawnsRecallsAndBringsTheCompanionAcrossDimensions() {
        Main game = TestGame.start();
        // Stale guard and respawn keys are set before the call, which must clear both.
        game.player.getPersistentData().putBoolean("HACGuarding", true);
        game.player.getPersistentData().putLong("HACRespawnAt", 999L);
        ArcherCompanionEntity companion = callCompanion(game);
        // The horizontal distance must be at least 2 and at most 10√2 ≈ 14.14, the corner of a
        // ±10-block square around the player.
        double distance = Math.sqrt(companion.distanceToSqr(game.player.getX(), companion.getY(), game.player.getZ()));
        assertTrue(distance >= 2.0D && distance <= 10.0D * Math.sqrt(2.0D), "distance " + distance);
        assertEquals(64.0D, companion.getY());
        assertEquals(1, companion.getSkinOption());
        assertEquals("Mira  ❤ 30/30", companion.getName().getString());
        assertFalse(companion.isGuarding());
        assertFalse(game.player.getPersistentData().contains("HACRespawnAt"));

        // Calling again from 60 blocks away reuses the same entity and brings it within 5.
        companion.teleportTo(60.5D, 64.0D, 0.5D);
        run(game, "companion call");
        assertSame(companion, ArcherCompanionEntity.findOwned(game.player));
        assertTrue(companion.distanceToSqr(game.player) < 5.0D * 5.0D);

        // From the nether, the call removes the old companion and creates a new one in the
        // overworld.
        companion.setLevel(game.server.nether());
        game.server.nether().addFreshEntity(companion);
        ArcherCompanionEntity moved = callCompanion(game);
        assertNotSame(companion, moved);
        assertTrue(companion.isRemoved());
        assertSame(game.server.overworld(), moved.level());
    }

    @Test
    void skinCommandChangesSkinAndNameAndRefusesBadOptions() {
        Main game = TestGame.start();
        ArcherCompanionEntity companion = callCompanion(game);
        companion.setGuarding(true);
        // Skin 3 writes HACSkin 3 and HACName Arlo, renames the entity and ends guarding.
        run(game, "companion skin 3");
        CompoundTag data = game.player.getPersistentData();
        assertEquals(3, data.getInt("HACSkin"));
        assertEquals("Arlo", data.getString("HACName"));
        assertEquals(3, companion.getSkinOption());
        assertTrue(companion.getName().getString().startsWith("Arlo  ❤"));
        assertFalse(companion.isGuarding());

        // An out-of-range option and a missing one both throw with a non-blank message and leave
        // skin 3 in place.
        for (String bad : new String[]{"companion skin 5", "companion skin"}) {
            CommandSyntaxException refused = assertThrows(CommandSyntaxException.class, () -> game.run(bad));
            assertFalse(refused.getMessage().isBlank());
        }
        assertEquals(3, data.getInt("HACSkin"));
        assertEquals(3, companion.getSkinOption());
    }

    @Test
    void debugCommandTogglesTheHud() {
        Main game = TestGame.start();
        ArcherCompanionEntity companion = callCompanion(game);
        // Each call flips the state and reports it in chat.
        run(game, "companion debug");
        assertEquals("Companion debug HUD enabled.", game.player.messages.getLast().getString());
        assertTrue(companion.isDebugEnabled());
        run(game, "companion debug");
        assertEquals("Companion debug HUD disabled.", game.player.messages.getLast().getString());
        assertFalse(companion.isDebugEnabled());
    }

    @Test
    void upkeepDeliversChatRespawnsReturnsAndRecalls() {
        Main game = TestGame.start();
        ServerPlayer player = game.player;
        // Lines are kept 1 in 4 at random, so enough are queued that some are sure to come.
        for (int i = 0; i < 40; i++) ArcherCompanionEntity.sendNamedCompanionChat(player, "Wren", "Hello");
        // Within 120 ticks at least one queued line reaches chat with the sender's name in angle
        // brackets.
        game.server.tick(120);
        assertTrue(player.messages.stream().anyMatch(m -> m.getString().startsWith("<Wren> ")), player.messages.toString());

        // Missing: the first pass marks it, the spawn comes 5 s later.
        game.server.tick(40);
        assertNotNull(ArcherCompanionEntity.findOwned(player));
        ArcherCompanionEntity companion = ArcherCompanionEntity.findOwned(player);
        // After a discard the companion is still absent 60 ticks later and back by 140.
        companion.discard();
        game.server.tick(60);
        assertNull(ArcherCompanionEntity.findOwned(player));
        game.server.tick(80);
        assertNotNull(ArcherCompanionEntity.findOwned(player));

        ArcherCompanionEntity.findOwned(player).discard();
        // An explicit respawn time 200 ticks out keeps it absent through those ticks; it appears
        // within 140 after.
        player.getPersistentData().putLong("HACRespawnAt", game.server.overworld().getGameTime() + 200);
        game.server.tick(200);
        assertNull(ArcherCompanionEntity.findOwned(player));
        game.server.tick(140);
        assertNotNull(ArcherCompanionEntity.findOwned(player));

        ArcherCompanionEntity far = ArcherCompanionEntity.findOwned(player);
        game.server.tick(200);
        // After a 200-tick wait, a 51-block separation is closed within 20 ticks to under 10
        // blocks.
        far.teleportTo(player.getX() + 51.0D, 64.0D, player.getZ());
        game.server.tick(20);
        assertTrue(far.distanceToSqr(player) < 10.0D * 10.0D);
    }

    @Test
    void cloneKeepsTheCompanionKeysAsCopies() {
        Main game = TestGame.start();
        ArcherCompanionEntity companion = callCompanion(game);
        // Guarding fills HACGuarding and HACGuardPos, so they exist to be copied.
        companion.setGuarding(true);
        CompoundTag old = game.player.getPersistentData();
        old.putInt("HACSkin", 2);
        old.putLong("HACArrowSupportReadyAt", 1234L);
        old.putBoolean("HACDebug", true);
        old.putLong("HACMissingSince", 5L);
        UUID id = old.getUUID("HACEntityUUID");
        ServerPlayer replacement = game.player.changeLevel(game.server.nether());
        CompoundTag now = replacement.getPersistentData();
        // Each listed key must carry an equal value to the clone, while HACMissingSince is
        // dropped.
        for (String key : new String[]{"HACEquipment", "HACName", "HACSkin", "HACEntityUUID", "HACArrowSupportReadyAt", "HACDebug", "HACGuarding", "HACGuardPos"}) {
            assertEquals(old.get(key), now.get(key), key);
        }
        assertEquals(id, now.getUUID("HACEntityUUID"));
        assertFalse(now.contains("HACMissingSince"));
        // Changing the clone's guard post leaves the old one untouched, so the copy is deep.
        now.getCompound("HACGuardPos").putInt("X", 999);
        assertNotEquals(999, old.getCompound("HACGuardPos").getInt("X"));
    }
}
