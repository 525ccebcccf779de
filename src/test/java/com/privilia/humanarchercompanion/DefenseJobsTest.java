/*
 * Drives the companion's combat behaviour in a started server world: target choice, bow and melee
 * timing, friendly fire, kill rewards, fleeing explosions, creepers, fireballs and the axe
 * fallback. start builds a fresh game and companion and stores them in the game and c fields that
 * every helper reads, so each test calls start first. add places mobs at y 64 and shoot fires
 * companion-owned arrows. tickUntil advances the server one tick at a time and returns how many
 * ticks a condition took, or fails.
 */
package com.privilia.humanarchercompanion;

import static org.junit.jupiter.api.Assertions.*;

import com.privilia.humanarchercompanion.entity.ArcherCompanionEntity;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import org.junit.jupiter.api.Test;

class DefenseJobsTest {
    /**
     * Set by start and read by every helper.
     */
    private Main game;
    private ArcherCompanionEntity c;

    private ArcherCompanionEntity start(double x, double y, double z) {
        game = TestGame.start();
        c = TestGame.callCompanion(game);
        // Teleporting after the call gives each test an exact starting spot rather than the call's
        // placement.
        c.teleportTo(x, y, z);
        return c;
    }

    /**
     * With atOwner the mob targets the player before it joins the level; with false it has no
     * target of its own.
     */
    private <T extends Mob> T add(T mob, double x, double z, boolean atOwner) {
        mob.moveTo(x, 64.0D, z, 0.0F, 0.0F);
        if (atOwner) mob.setTarget(game.player);
        game.server.overworld().addFreshEntity(mob);
        return mob;
    }

    private <T extends Entity> List<T> all(Class<T> type) {
        // Searches a fixed box about 198 blocks wide. Arrows count only when their owner is the
        // companion, which includes arrows from shoot; every other entity of the type passes.
        return game.server.overworld().getEntitiesOfClass(type, new AABB(-99, 0, -99, 99, 200, 99), e -> !(e instanceof AbstractArrow a) || a.getOwner() == c);
    }

    /**
     * Returns the 1-based tick on which done first held. fail always throws, so the return after
     * it is never reached.
     */
    private int tickUntil(java.util.function.BooleanSupplier done, int max) {
        for (int i = 1; i <= max; i++) {
            game.server.tick(1);
            if (done.getAsBoolean()) return i;
        }
        return fail("not within " + max + " ticks");
    }

    private void shoot(LivingEntity at) {
        // Builds an arrow owned by the companion, 1.5 blocks on +Z of the target and one block up,
        // and sends it toward -Z at speed 3 with no spread, so it reaches the target on the next
        // tick.
        AbstractArrow arrow = ProjectileUtil.getMobArrow(c, new ItemStack(Items.ARROW), 1.0F, new ItemStack(Items.BOW));
        arrow.setPos(at.getX(), at.getY() + 1.0D, at.getZ() + 1.5D);
        arrow.shoot(0.0D, 0.0D, -1.0D, 3.0F, 0.0F);
        game.server.overworld().addFreshEntity(arrow);
    }

    private void stone(int x, int y, int z) { game.server.overworld().setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState()); }

    @Test
    void targetsThreatsNearestTheOwnerSkeletonsAndZombieVillagersOnlyAtLowHealth() {
        start(0.5D, 64.0D, 3.5D);
        var level = game.server.overworld();
        // Hoglins hunt the owner at z +30 and z -20.5, with a third at x 42.5. The companion must
        // pick the -20.5 one; once the two on Z are gone, the third is not taken.
        Hoglin far = add(new Hoglin(level), 0.5D, 30.5D, true), near = add(new Hoglin(level), 0.5D, -20.5D, true);
        add(new Hoglin(level), 42.5D, 0.5D, true);
        game.server.tick(1);
        assertSame(near, c.getTarget());
        far.discard();
        near.discard();
        game.server.tick(1);
        assertNull(c.getTarget());
        // A skeleton is taken as a target even though it has no target of its own.
        Skeleton skeleton = add(new Skeleton(level), -25.5D, 0.5D, false);
        game.server.tick(1);
        assertSame(skeleton, c.getTarget());
        skeleton.discard();
        // A zombie villager hunting the owner is ignored at full owner health and taken only once
        // the owner drops to 6.
        ZombieVillager zombie = add(new ZombieVillager(level), 0.5D, 10.5D, true);
        game.server.tick(2);
        assertNull(c.getTarget());
        game.player.setHealth(6.0F);
        game.server.tick(1);
        assertSame(zombie, c.getTarget());
        // At (-8.6, 0.5) the companion is about 13.5 blocks from the zombie villager at (0.5,
        // 10.5), and the target is dropped.
        c.teleportTo(-8.6D, 64.0D, 0.5D);
        game.server.tick(1);
        assertNull(c.getTarget());
    }

    @Test
    void bowShootsAfterAimAndTheArrowHurtsTheTarget() {
        start(0.5D, 64.0D, 3.5D);
        Hoglin hoglin = add(new Hoglin(game.server.overworld()), 0.5D, 13.5D, true);
        // The first arrow must appear between tick 9 and tick 16, leaving room for aiming; 20 is
        // the hard limit.
        int ticks = tickUntil(() -> !all(AbstractArrow.class).isEmpty(), 20);
        assertTrue(ticks >= 9 && ticks <= 16, "shot after " + ticks);
        // 20 is the hoglin's full health, and the damage must come from an arrow the companion
        // owns.
        tickUntil(() -> hoglin.getHealth() < 20.0F, 10);
        assertTrue(hoglin.getLastDamageSource().getDirectEntity() instanceof AbstractArrow a && a.getOwner() == c);
    }

    @Test
    void shotThroughTheOwnerIsHeldAndTheCompanionSidesteps() {
        start(0.5D, 64.0D, -3.5D);
        // With the hoglin beyond the owner, the companion must move more than 1.5 blocks sideways
        // on X before its first arrow leaves.
        add(new Hoglin(game.server.overworld()), 0.5D, 10.5D, true);
        tickUntil(() -> !all(AbstractArrow.class).isEmpty(), 80);
        assertTrue(Math.abs(c.getX() - 0.5D) > 1.5D, "shot from x " + c.getX());
    }

    @Test
    void meleeStrikesKnocksBackAndFollowsUpWithAnArrow() {
        start(0.5D, 64.0D, 3.5D);
        // A hoglin 2 blocks away is in melee reach. One hit takes it from 20 to 16 and pushes it
        // along +Z faster than 0.5.
        Hoglin hoglin = add(new Hoglin(game.server.overworld()), 0.5D, 5.5D, true);
        tickUntil(() -> hoglin.getHealth() < 20.0F, 3);
        assertEquals(16.0F, hoglin.getHealth());
        assertTrue(hoglin.getDeltaMovement().z > 0.5D);
        // The hoglin is reset to 2.8 blocks with no motion. No damage may land for 8 ticks, then
        // an arrow must hit within 2 more.
        hoglin.teleportTo(0.5D, 64.0D, 6.3D);
        hoglin.setDeltaMovement(Vec3.ZERO);
        game.server.tick(8);
        assertEquals(16.0F, hoglin.getHealth());
        tickUntil(() -> hoglin.getHealth() < 16.0F, 2);
        assertTrue(hoglin.getLastDamageSource().getDirectEntity() instanceof AbstractArrow a && a.getOwner() == c);
    }

    @Test
    void friendlyArrowIsCappedWithoutKnockbackThenTheCompanionSidestepsAndHealsTheOwner() {
        start(0.5D, 64.0D, 3.5D);
        // After two settling ticks, the companion's own arrow at the owner must cost exactly 1
        // health and cause no horizontal knockback.
        game.server.tick(2);
        shoot(game.player);
        game.server.tick(1);
        assertEquals(19.0F, game.player.getHealth());
        assertEquals(0.0D, game.player.getDeltaMovement().horizontalDistance());
        // Within 10 ticks of the hit, the companion must step more than 1.5 blocks sideways.
        game.server.tick(10);
        assertTrue(Math.abs(c.getX() - 0.5D) > 1.5D, "x " + c.getX());
        // Health stays at 19 for 20 ticks; the heal to 20 lands in the tick after the companion is
        // moved to (2.5, 0.5).
        game.server.tick(20);
        assertEquals(19.0F, game.player.getHealth());
        c.teleportTo(2.5D, 64.0D, 0.5D);
        game.server.tick(1);
        assertEquals(20.0F, game.player.getHealth());
    }

    @Test
    void killsGiveTheOwnersExperienceAndKillingTheOwnerAnApology() {
        start(0.5D, 64.0D, 3.5D);
        // A 1-health skeleton dies to the companion and leaves exactly one orb, worth 5, at its
        // position.
        Skeleton skeleton = add(new Skeleton(game.server.overworld()), 0.5D, 12.5D, false);
        skeleton.setHealth(1.0F);
        tickUntil(skeleton::isRemoved, 30);
        List<ExperienceOrb> orbs = all(ExperienceOrb.class);
        assertEquals(1, orbs.size());
        assertEquals(5, orbs.get(0).getValue());
        assertEquals(skeleton.position(), orbs.get(0).position());
        ServerPlayer owner = game.player;
        // Each pass kills the owner with a companion arrow; changeLevel returns the respawned
        // player, who becomes the next pass's target.
        for (int i = 0; i < 50; i++) {
            owner.setHealth(1.0F);
            shoot(owner);
            game.server.tick(1);
            assertTrue(owner.isRemoved());
            owner = owner.changeLevel(game.server.overworld());
        }
        // After 50 owner deaths and 300 ticks, the skeleton's orb is still the only one. The
        // owner's chat must hold an apology from Mira in one of four languages.
        game.server.tick(300);
        assertEquals(1, all(ExperienceOrb.class).size());
        assertTrue(owner.messages.stream().anyMatch(m -> m.getString().matches("<Mira> (Ahh! Sorry|¡Ahh! ¡Perdón|Ahh ! Désolée|아! 미안해).*")), owner.messages.toString());
    }

    @Test
    void detonationNearbyMakesTheCompanionFleeSidewaysPastTheOwner() {
        start(0.5D, 64.0D, 3.0D);
        Creeper creeper = add(new Creeper(game.server.overworld()), 0.5D, 6.0D, false);
        // The creeper swells 3 blocks from the companion and explodes within 31 ticks. 18 ticks
        // later the companion must be past x 3 with z still near 3, having moved sideways rather
        // than back.
        creeper.setSwellDir(1);
        tickUntil(creeper::isRemoved, 31);
        game.server.tick(18);
        assertTrue(c.getX() > 3.0D && Math.abs(c.getZ() - 3.0D) < 0.5D, c.position().toString());
    }

    @Test
    void creeperIsStruckOnlyWhenPrimedOrKillableInOneHit() {
        start(0.5D, 64.0D, 3.5D);
        var level = game.server.overworld();
        // A 4-health creeper dies within 3 ticks because one 4-damage hit, as in the melee test,
        // finishes it.
        Creeper weak = add(new Creeper(level), 0.5D, 6.0D, true);
        weak.setHealth(4.0F);
        tickUntil(weak::isRemoved, 3);
        // A full-health creeper is left alone for 5 ticks; it is struck within 3 ticks once
        // setSwellDir(1) primes it.
        Creeper creeper = add(new Creeper(level), 0.5D, 6.0D, true);
        game.server.tick(5);
        assertEquals(20.0F, creeper.getHealth());
        creeper.setSwellDir(1);
        tickUntil(() -> creeper.getHealth() < 20.0F, 3);
    }

    @Test
    void afkCreeperIsStruckOnceThenTheCompanionBacksOff() {
        start(0.5D, 64.0D, 3.5D);
        game.server.tick(101);
        stone(0, 64, 9);
        stone(0, 65, 9);
        Creeper creeper = add(new Creeper(game.server.overworld()), 0.5D, 8.5D, false);
        int[] strikes = {0};
        // Counts damage whose direct source is the companion itself, so only melee hits. Exactly
        // one may land, and the companion must end more than 4 blocks away.
        NeoForge.EVENT_BUS.addListener(LivingDamageEvent.Pre.class, e -> strikes[0] += e.getSource().getDirectEntity() == c ? 1 : 0);
        tickUntil(() -> strikes[0] > 0, 40);
        game.server.tick(20);
        assertEquals(1, strikes[0]);
        assertTrue(c.distanceTo(creeper) > 4.0D, "distance " + c.distanceTo(creeper));
    }

    @Test
    void fireballHeadingForTheOwnerIsShotDown() {
        start(0.5D, 64.0D, 3.5D);
        var level = game.server.overworld();
        // Both fireballs start at x 20.5. One flies straight along -X at z 10.5, and the other
        // angles down toward z 0.5. Only the second may be removed, while still more than 5 blocks
        // from the player, and no companion arrow may be left afterwards.
        LargeFireball aside = new LargeFireball(level, 20.5D, 70.0D, 10.5D, new Vec3(-1.0D, 0.0D, 0.0D));
        LargeFireball threat = new LargeFireball(level, 20.5D, 70.0D, 0.5D, new Vec3(-20.0D, -5.1D, 0.0D).normalize());
        level.addFreshEntity(aside);
        level.addFreshEntity(threat);
        tickUntil(threat::isRemoved, 20);
        assertTrue(threat.distanceTo(game.player) > 5.0D);
        assertFalse(aside.isRemoved());
        assertTrue(all(AbstractArrow.class).isEmpty());
    }

    @Test
    void sixMissedDownhillShotsLeadToAnAxeDive() {
        // The companion stands on a two-block stone pillar at z 2, above a hoglin 2.7 blocks away
        // on lower ground.
        start(0.5D, 66.0D, 2.5D);
        stone(0, 64, 2);
        stone(0, 65, 2);
        Hoglin hoglin = add(new Hoglin(game.server.overworld()), 0.5D, 5.2D, true);
        // Arrows deal 0 damage and knockback is zeroed, so shots keep failing. The switch to a
        // diamond axe must come with the hoglin still at 20.
        NeoForge.EVENT_BUS.addListener(LivingDamageEvent.Pre.class, e -> {
            if (e.getSource().getDirectEntity() instanceof AbstractArrow) e.setNewDamage(0.0F);
        });
        NeoForge.EVENT_BUS.addListener(LivingKnockBackEvent.class, e -> e.setStrength(0.0F));
        tickUntil(() -> c.getMainHandItem().is(Items.DIAMOND_AXE), 300);
        assertEquals(20.0F, hoglin.getHealth());
        // Mid-dive, the owner's saved gear and a reloaded companion keep the bow, not the axe.
        c.saveStateToOwner();
        assertEquals("bow", game.player.getPersistentData().getCompound("HACEquipment").getCompound("mainhand").getString("id"));
        ArcherCompanionEntity reloaded = HumanArcherCompanion.ARCHER.get().create(game.server.overworld());
        reloaded.load(c.saveWithoutId(new CompoundTag()));
        assertTrue(reloaded.getMainHandItem().getItem() instanceof BowItem);
        // After switching back to the bow, the hoglin has lost 4 × 1.45 = 5.8, ending at 14.2.
        tickUntil(() -> c.getMainHandItem().getItem() instanceof BowItem, 100);
        assertEquals(20.0F - 4.0F * 1.45F, hoglin.getHealth(), 1.0E-4F);
    }
}
