/*
 * Starts a real game through TestGame and checks the companion's support jobs: putting on and
 * taking off armour on a right-click, keeping gear on the owner across a recall and a death,
 * handing out water, food and arrows, and fletching after a volley. Each test calls the companion
 * with the command, then advances server ticks and reads the outcome from the world: item entities
 * in the overworld, the companion's slots, the player's held stack, and keys the mod writes into
 * the player's persistent data. Most tick counts are set just before and just after a timing edge,
 * so each edge is checked from both sides.
 */
package com.privilia.humanarchercompanion;

import static com.privilia.humanarchercompanion.TestGame.callCompanion;
import static org.junit.jupiter.api.Assertions.*;

import com.privilia.humanarchercompanion.entity.ArcherCompanionEntity;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class SupportJobsTest {
    /**
     * Scans every entity in the overworld, not only those near the companion, so the count covers
     * every drop of that item since the game began; later assertions compare against running
     * totals for that reason.
     */
    private static List<ItemEntity> dropped(Main game, Item item) {
        return game.server.overworld().entities().stream().filter(e -> e instanceof ItemEntity i && i.getItem().is(item)).map(e -> (ItemEntity) e).toList();
    }

    private static void hold(ServerPlayer player, Item item, int count) {
        // Slot 0 is the selected hotbar slot of a fresh player, so this becomes the main-hand
        // stack that interactOn uses, replacing whatever was there.
        player.getInventory().setItem(0, new ItemStack(item, count));
    }

    private static Item worn(ArcherCompanionEntity companion, EquipmentSlot slot) {
        return companion.getItemBySlot(slot).getItem();
    }

    @Test
    void equipWearsOnePieceShrinksTheStackAndDropsTheOldOne() {
        Main game = TestGame.start();
        ServerPlayer player = game.player;
        ArcherCompanionEntity companion = callCompanion(game);
        hold(player, Items.IRON_HELMET, 2);
        // A survival player right-clicks with two helmets: the companion takes one, the hand keeps
        // 1, and nothing is dropped.
        assertEquals(InteractionResult.CONSUME, player.interactOn(companion));
        assertEquals(1, companion.getItemBySlot(EquipmentSlot.HEAD).getCount());
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(dropped(game, Items.IRON_HELMET).isEmpty());
        // In creative (instabuild) the held stack is expected not to shrink, while the helmet
        // already on the head is dropped to make room for the new one.
        player.getAbilities().instabuild = true;
        player.interactOn(companion);
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(1, dropped(game, Items.IRON_HELMET).size());
        // An elytra is expected to go in the chest slot, like chest armour.
        hold(player, Items.ELYTRA, 1);
        player.interactOn(companion);
        assertEquals(Items.ELYTRA, worn(companion, EquipmentSlot.CHEST));

        // A second player, who did not call this companion, gets PASS: the boots stay in hand and
        // the feet slot stays empty.
        ServerPlayer other = game.server.getPlayerList().join("Other", UUID.randomUUID(), game.server.overworld());
        other.getInventory().setItem(0, new ItemStack(Items.IRON_BOOTS));
        assertEquals(InteractionResult.PASS, other.interactOn(companion));
        assertTrue(companion.getItemBySlot(EquipmentSlot.FEET).isEmpty());
        assertEquals(1, other.getMainHandItem().getCount());
    }

    @Test
    void unequipDropsOnePieceHeadFirstThenPasses() {
        Main game = TestGame.start();
        ServerPlayer player = game.player;
        ArcherCompanionEntity companion = callCompanion(game);
        // Boots are set before the helmet, so the head-first order checked below cannot come from
        // the order the pieces were put on.
        companion.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        companion.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        // The player's hand is empty here, so each interaction removes one piece: first the
        // helmet, then the boots; once nothing is worn, the interaction passes.
        assertEquals(InteractionResult.CONSUME, player.interactOn(companion));
        assertTrue(companion.getItemBySlot(EquipmentSlot.HEAD).isEmpty());
        assertEquals(Items.IRON_BOOTS, worn(companion, EquipmentSlot.FEET));
        assertEquals(1, dropped(game, Items.IRON_HELMET).size());
        player.interactOn(companion);
        assertEquals(1, dropped(game, Items.IRON_BOOTS).size());
        assertEquals(InteractionResult.PASS, player.interactOn(companion));
    }

    @Test
    void gearIsKeptOnTheOwnerForACallAndAfterDeath() {
        Main game = TestGame.start();
        ServerPlayer player = game.player;
        ArcherCompanionEntity companion = callCompanion(game);
        hold(player, Items.IRON_LEGGINGS, 1);
        player.interactOn(companion);
        // Equipping also records the piece under the key legs in the owner's HACEquipment
        // compound; the checks below expect both a newly called companion and a respawned one to
        // wear the leggings.
        assertTrue(player.getPersistentData().getCompound("HACEquipment").contains("legs"));
        // discard removes the entity without a death, so the next call has to produce a new one,
        // as assertNotSame checks.
        companion.discard();
        ArcherCompanionEntity called = callCompanion(game);
        assertNotSame(companion, called);
        assertEquals(Items.IRON_LEGGINGS, worn(called, EquipmentSlot.LEGS));
        // 100 damage is expected to kill it; 400 ticks are then allowed for the owner's companion
        // to return, wearing the leggings and holding a bow.
        called.hurt(called.damageSources().mobAttack(player), 100.0F);
        game.server.tick(400);
        ArcherCompanionEntity respawned = ArcherCompanionEntity.findOwned(player);
        assertNotNull(respawned);
        assertEquals(Items.IRON_LEGGINGS, worn(respawned, EquipmentSlot.LEGS));
        assertEquals(Items.BOW, worn(respawned, EquipmentSlot.MAINHAND));
    }

    @Test
    void waterBottleComesWithinTheWindowOnceTheOwnerIsNear() {
        Main game = TestGame.start();
        ServerPlayer player = game.player;
        player.getInventory().setItem(9, new ItemStack(Items.BREAD));
        ArcherCompanionEntity companion = callCompanion(game);
        companion.setGuarding(true);
        game.server.tick(100);
        // At 6 blocks the burning owner gets no bottle in 320 ticks; at 2 blocks one arrives
        // within 11 ticks.
        player.teleportTo(companion.getX() + 6.0D, 64.0D, companion.getZ());
        player.setRemainingFireTicks(100);
        game.server.tick(320);
        assertTrue(dropped(game, Items.POTION).isEmpty());
        player.teleportTo(companion.getX() + 2.0D, 64.0D, companion.getZ());
        game.server.tick(11);
        assertEquals(1, dropped(game, Items.POTION).size());
        // The line is kept 1 in 4 at random: ignite again until one comes.
        String line = "<Mira> (Dev, (aquí agua|ici eau|hier Wasser).*|:\\)|\\^\\^)";
        // Each round sets the player on fire again. 199 ticks falls just short of the next bottle,
        // and 112 more bring it, so bottles come at most 311 ticks apart; the count equals round
        // because one bottle is already on the ground. Every fourth round adds 600 idle ticks. The
        // loop ends when a matching line arrives, or after 59 rounds.
        for (int round = 1; round < 60 && player.messages.stream().noneMatch(m -> m.getString().matches(line)); round++) {
            player.setRemainingFireTicks(100);
            game.server.tick(199);
            assertEquals(round, dropped(game, Items.POTION).size());
            game.server.tick(112);
            assertEquals(round + 1, dropped(game, Items.POTION).size());
            if (round % 4 == 0) game.server.tick(600);
        }
        assertTrue(player.messages.stream().anyMatch(m -> m.getString().matches(line)), player.messages.toString());
    }

    @Test
    void appleAfterAMinuteWithoutSafeFoodButNotWithBread() {
        Main game = TestGame.start();
        ServerPlayer player = game.player;
        // Raw beef and a spider eye are the only food the owner carries; no apple has dropped at
        // 1195 ticks, and one has by 1215.
        player.getInventory().setItem(5, new ItemStack(Items.BEEF, 3));
        player.getInventory().setItem(6, new ItemStack(Items.SPIDER_EYE));
        callCompanion(game);
        game.server.tick(1195);
        assertTrue(dropped(game, Items.APPLE).isEmpty());
        game.server.tick(20);
        assertEquals(1, dropped(game, Items.APPLE).size());
        // With bread added, 1300 more ticks, longer than the 1215 the first apple took, bring no
        // second apple.
        player.getInventory().setItem(7, new ItemStack(Items.BREAD));
        game.server.tick(1300);
        assertEquals(1, dropped(game, Items.APPLE).size());
    }

    @Test
    void arrowsForABowHolderWithoutArrowsStartFletchingAndWaitTheCooldown() {
        Main game = TestGame.start();
        ServerPlayer player = game.player;
        ArcherCompanionEntity companion = callCompanion(game);
        game.server.tick(100);
        // Holding a bow with an arrow stored in slot 20 brings nothing in 150 ticks; once that
        // arrow is gone, none arrive within 5 ticks, but some must within 20 more.
        hold(player, Items.BOW, 1);
        player.getInventory().setItem(20, new ItemStack(Items.ARROW));
        game.server.tick(150);
        assertTrue(dropped(game, Items.ARROW).isEmpty());
        player.getInventory().setItem(20, ItemStack.EMPTY);
        game.server.tick(5);
        assertTrue(dropped(game, Items.ARROW).isEmpty());
        int waited = 0;
        while (dropped(game, Items.ARROW).isEmpty() && waited++ < 20) game.server.tick();
        // One stack of 25 arrows drops, and HACArrowSupportReadyAt is set to the drop tick plus
        // 3600.
        assertEquals(25, dropped(game, Items.ARROW).getFirst().getItem().getCount());
        long now = game.server.overworld().getGameTime();
        assertEquals(now + 3600L, player.getPersistentData().getLong("HACArrowSupportReadyAt"));
        // Fletching then runs in steps: main hand empty after 1 tick, diamond axe after 20 more,
        // stick in the off hand after 20 more, feather after 621, then the bow is back and the off
        // hand is empty after another 621.
        game.server.tick(1);
        assertTrue(companion.getMainHandItem().isEmpty());
        game.server.tick(20);
        assertEquals(Items.DIAMOND_AXE, worn(companion, EquipmentSlot.MAINHAND));
        game.server.tick(20);
        assertEquals(Items.STICK, worn(companion, EquipmentSlot.OFFHAND));
        game.server.tick(621);
        assertEquals(Items.FEATHER, worn(companion, EquipmentSlot.OFFHAND));
        assertEquals(Items.DIAMOND_AXE, worn(companion, EquipmentSlot.MAINHAND));
        game.server.tick(621);
        assertEquals(Items.BOW, worn(companion, EquipmentSlot.MAINHAND));
        assertTrue(companion.getItemBySlot(EquipmentSlot.OFFHAND).isEmpty());
        // By now 1+20+20+621+621 = 1283 ticks have passed since the drop, so this runs 3599 − 1283
        // = 2316 ticks, stopping one tick before the cooldown ends: still one drop. The second
        // comes within 15 ticks after that.
        game.server.tick((int) (now + 3599 - game.server.overworld().getGameTime()));
        assertEquals(1, dropped(game, Items.ARROW).size());
        game.server.tick(15);
        assertEquals(2, dropped(game, Items.ARROW).size());
    }

    @Test
    void fortyFiveShotsStartFletchingWhichShootsNothingJumpStrikesAndEndsWhenTheOwnerLeaves() {
        Main game = TestGame.start();
        ServerPlayer player = game.player;
        ArcherCompanionEntity companion = callCompanion(game);
        companion.setGuarding(true);
        game.server.tick(100);
        Skeleton far = new Skeleton(game.server.overworld());
        // A skeleton 12 blocks away is healed and put back every tick, so the companion keeps
        // shooting at it without killing it, until fletching empties the companion's main hand;
        // the loop is capped at 1200 ticks.
        far.moveTo(companion.getX(), 64.0D, companion.getZ() + 12.0D, 0.0F, 0.0F);
        game.server.overworld().addFreshEntity(far);
        int ticks = 0;
        while (!companion.getMainHandItem().isEmpty() && ticks++ < 1200) {
            far.setHealth(far.getMaxHealth());
            far.teleportTo(companion.getX(), 64.0D, companion.getZ() + 12.0D);
            game.server.tick();
        }
        assertTrue(ticks < 1200, "no fletching after " + ticks + " ticks");
        // A second skeleton 2 blocks away must take exactly 6 damage from one strike. The far one,
        // healed once more, must take none over 200 ticks, so fletching fires no arrows.
        game.server.tick(40);
        far.setHealth(far.getMaxHealth());
        Skeleton near = new Skeleton(game.server.overworld());
        near.moveTo(companion.getX(), 64.0D, companion.getZ() - 2.0D, 0.0F, 0.0F);
        game.server.overworld().addFreshEntity(near);
        ticks = 0;
        while (near.getHealth() == near.getMaxHealth() && ticks++ < 100) game.server.tick();
        assertEquals(near.getMaxHealth() - 6.0F, near.getHealth());
        game.server.tick(200);
        assertEquals(far.getMaxHealth(), far.getHealth());
        assertEquals(Items.DIAMOND_AXE, worn(companion, EquipmentSlot.MAINHAND));
        // While the axe is worn, the owner's record still holds the bow for the main hand, and a
        // copy loaded from the companion's save has the bow and an empty off hand.
        assertEquals("bow", player.getPersistentData().getCompound("HACEquipment").getCompound("mainhand").getString("id"));
        ArcherCompanionEntity reloaded = HumanArcherCompanion.ARCHER.get().create(game.server.overworld());
        reloaded.load(companion.saveWithoutId(new CompoundTag()));
        assertEquals(Items.BOW, worn(reloaded, EquipmentSlot.MAINHAND));
        assertTrue(reloaded.getItemBySlot(EquipmentSlot.OFFHAND).isEmpty());
        // Removing the owner from the player list ends fletching by the next tick, giving back the
        // bow and clearing the off hand.
        game.server.getPlayerList().remove(player);
        game.server.tick();
        assertEquals(Items.BOW, worn(companion, EquipmentSlot.MAINHAND));
        assertTrue(companion.getItemBySlot(EquipmentSlot.OFFHAND).isEmpty());
    }
}
