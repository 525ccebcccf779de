/*
 * Checks the companion's movement in a fresh server world: following and recall, doors and gates,
 * hazards, boats, elytra, swimming, guarding, death and respawn, saving and regeneration. start
 * builds a game, calls the companion and waits 101 ticks before placing the companion and the
 * owner. It also stores game, owner and level in the fields that fill and open use. Several tests
 * call start again midway for a clean world, and the earlier companion then belongs to the
 * discarded game.
 */
package com.privilia.humanarchercompanion;

import static com.privilia.humanarchercompanion.TestGame.callCompanion;
import static org.junit.jupiter.api.Assertions.*;

import com.privilia.humanarchercompanion.entity.ArcherCompanionEntity;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class MovementJobsTest {
    private Main game;
    private ServerPlayer owner;
    private ServerLevel level;

    private ArcherCompanionEntity start(double cx, double cy, double cz, double ox, double oy, double oz) {
        game = TestGame.start();
        owner = game.player;
        level = game.server.overworld();
        ArcherCompanionEntity c = callCompanion(game);
        game.server.tick(101);
        // Positions are set only after the 101-tick wait, so distances are measured from exact
        // spots.
        c.teleportTo(cx, cy, cz);
        owner.teleportTo(ox, oy, oz);
        return c;
    }

    private void fill(Block block, int x0, int y0, int z0, int x1, int y1, int z1) {
        // Fills the box inclusively, both corners included.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1))) level.setBlockAndUpdate(pos, block.defaultBlockState());
    }

    /**
     * Horizontal distance only; Y is ignored.
     */
    private double flat(ArcherCompanionEntity c, double x, double z) { return Math.hypot(c.getX() - x, c.getZ() - z); }

    /**
     * A missing open value counts as closed.
     */
    private boolean open(int x, int y, int z) { return Boolean.TRUE.equals(level.getBlockState(new BlockPos(x, y, z)).open()); }

    @Test
    void followWalksBackHopsAroundWallsAndTeleportsWhenStuckOrFar() {
        ArcherCompanionEntity c = start(0.5, 64, 0.5, 12.5, 64, 0.5);
        // Following settles between 3 and 5.25 blocks from the owner, with navigation finished.
        game.server.tick(100);
        double d = c.distanceTo(owner);
        assertTrue(d >= 3.0 && d <= 5.25 && c.getNavigation().isDone(), "distance " + d);
        // A 60-block jump is recalled within one tick. A second jump straight after is not
        // recalled, which shows a cooldown.
        owner.teleportTo(c.getX() + 60, 64, c.getZ());
        game.server.tick(1);
        assertTrue(c.distanceTo(owner) < 5.0, "far " + c.position());
        owner.teleportTo(c.getX() + 60, 64, c.getZ());
        game.server.tick(1);
        assertTrue(c.distanceTo(owner) > 50.0, "recall cooldown");

        c = start(2.5, 64, 0.5, 10.5, 64, 0.5);
        // Boxes the companion in a one-by-two air shaft inside solid stone. It must still end
        // within 5.25 blocks of the owner.
        fill(Blocks.STONE, 1, 64, -1, 3, 66, 1);
        fill(Blocks.AIR, 2, 64, 0, 2, 65, 0);
        game.server.tick(100);
        assertTrue(c.distanceTo(owner) <= 5.25, "hop " + c.position());

        c = start(0.5, 64, 0.5, 20.5, 64, 0.5);
        // A one-block pocket in a 7×7×4 stone mass keeps the companion over 19 blocks away for 90
        // ticks. By 240 ticks it must be within 5.
        fill(Blocks.STONE, -3, 64, -3, 3, 67, 3);
        fill(Blocks.AIR, 0, 64, 0, 0, 65, 0);
        game.server.tick(90);
        assertTrue(c.distanceTo(owner) > 19.0);
        game.server.tick(150);
        assertTrue(c.distanceTo(owner) < 5.0, "enclosed " + c.position());

        c = start(201.5, 64, 201.5, 217.5, 64, 201.5);
        // A 2×2 air room inside a 4×4×3 stone shell, far from spawn, must be escaped within 400
        // ticks.
        fill(Blocks.STONE, 200, 64, 200, 203, 66, 203);
        fill(Blocks.AIR, 201, 64, 201, 202, 65, 202);
        game.server.tick(400);
        assertTrue(c.distanceTo(owner) < 5.0, "room " + c.position());
    }

    @Test
    void ownerOpenedDoorIsFollowedThroughAndAClosedOneStaysShut() {
        ArcherCompanionEntity c = start(0.5, 64, 0.5, 5.5, 64, 0.5);
        // A stone wall at x 3 with an oak door at z 0; once the owner opens it, the companion must
        // pass within 60 ticks.
        fill(Blocks.STONE, 3, 64, -6, 3, 66, 6);
        fill(Blocks.OAK_DOOR, 3, 64, 0, 3, 64, 0);
        fill(Blocks.AIR, 3, 65, 0, 3, 65, 0);
        owner.rightClickBlock(new BlockPos(3, 64, 0));
        assertTrue(open(3, 64, 0));
        game.server.tick(60);
        assertTrue(c.getX() > 4.0, "through " + c.position());

        // The owner, now at x 8.5, closes the door. It must stay shut for 80 ticks, yet within 200
        // more the companion is past x 4.
        c.teleportTo(0.5, 64, 0.5);
        owner.teleportTo(8.5, 64, 0.5);
        owner.rightClickBlock(new BlockPos(3, 64, 0));
        assertFalse(open(3, 64, 0));
        for (int t = 0; t < 80; t++) {
            game.server.tick();
            assertFalse(open(3, 64, 0), "reopened at " + t);
        }
        game.server.tick(200);
        assertTrue(c.getX() > 4.0, "later " + c.position());
    }

    @Test
    void shutInARoomItOpensTheDoorGoesThroughAndClosesIt() {
        ArcherCompanionEntity c = start(1.5, 64, 1.5, 13.5, 64, 1.5);
        // The only gap in a 3×3 room is a fence gate at (3, 64, 1). The loop stops once the gate
        // has opened and closed again. The first opening must come at tick 59 or later, and the
        // companion must end outside.
        fill(Blocks.STONE, -1, 64, -1, 3, 66, 3);
        fill(Blocks.AIR, 0, 64, 0, 2, 65, 2);
        fill(Blocks.OAK_FENCE_GATE, 3, 64, 1, 3, 64, 1);
        fill(Blocks.AIR, 3, 65, 1, 3, 65, 1);
        int openedAt = -1;
        for (int t = 0; t < 400 && !(openedAt >= 0 && !open(3, 64, 1)); t++) {
            game.server.tick();
            if (openedAt < 0 && open(3, 64, 1)) openedAt = t;
        }
        assertTrue(openedAt >= 59, "opened at " + openedAt);
        assertFalse(open(3, 64, 1));
        assertTrue(c.getX() > 4.0, "outside " + c.position());

        // An iron door opens only by redstone, so the companion leaves it shut.
        start(1.5, 64, 1.5, 13.5, 64, 1.5);
        fill(Blocks.STONE, -1, 64, -1, 3, 66, 3);
        fill(Blocks.AIR, 0, 64, 0, 2, 65, 2);
        fill(Blocks.IRON_DOOR, 3, 64, 1, 3, 64, 1);
        for (int t = 0; t < 110; t++) {
            game.server.tick();
            assertFalse(open(3, 64, 1), "opened at " + t);
        }
    }

    @Test
    void hazardsDropTheTargetEscapeAndPunchOutTheFire() {
        ArcherCompanionEntity c = start(0.5, 64, 0.5, 6.5, 64, 0.5);
        // Standing in fire drops the target within a tick, and the loop waits up to 20 ticks for
        // the companion to step off the fire block.
        Skeleton skeleton = new Skeleton(level);
        skeleton.moveTo(0.5, 64, 8.5, 0, 0);
        level.addFreshEntity(skeleton);
        c.setTarget(skeleton);
        fill(Blocks.FIRE, 0, 64, 0, 0, 64, 0);
        game.server.tick(1);
        assertNull(c.getTarget());
        for (int t = 0; t < 20 && c.blockPosition().equals(new BlockPos(0, 64, 0)); t++) game.server.tick();
        // 18 ticks later the fire still burns with the companion elsewhere; within 60 more the
        // block is air.
        game.server.tick(18);
        assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).is(Blocks.FIRE));
        assertFalse(c.blockPosition().equals(new BlockPos(0, 64, 0)));
        game.server.tick(60);
        assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).is(Blocks.AIR));

        // Starting at y 63 in a 3×3 lava pool, the companion must be out of the lava and at y 64
        // or above within 40 ticks.
        c = start(0.5, 63, 0.5, 8.5, 64, 0.5);
        fill(Blocks.LAVA, -1, 63, -1, 1, 63, 1);
        game.server.tick(40);
        assertFalse(c.isInLava(), "lava " + c.position());
        assertTrue(c.getY() >= 64.0);
    }

    @Test
    void boardsTheOwnersBoatAndLeavesAfterTheOwnerOrWhenHurtByAMonster() {
        ArcherCompanionEntity c = start(0.5, 64, 0.5, 4.5, 64, 0.5);
        Boat boat = new Boat(level, 4.5, 64, 0.5);
        level.addFreshEntity(boat);
        // The companion boards within 140 ticks after the owner does. After the owner leaves, it
        // stays at least 10 ticks and is off by 30.
        owner.startRiding(boat);
        game.server.tick(140);
        assertSame(boat, c.getVehicle());
        owner.stopRiding();
        game.server.tick(10);
        assertSame(boat, c.getVehicle());
        game.server.tick(20);
        assertNull(c.getVehicle());

        owner.startRiding(boat);
        game.server.tick(140);
        assertSame(boat, c.getVehicle());
        Skeleton skeleton = new Skeleton(level);
        // A 1-damage monster hit at full health keeps it aboard. At 15 of 30 health, even a
        // 0-damage monster hit makes it leave.
        c.hurt(c.damageSources().mobAttack(skeleton), 1.0F);
        game.server.tick(40);
        assertSame(boat, c.getVehicle(), "hurt above half health");
        c.setHealth(15.0F);
        c.hurt(c.damageSources().mobAttack(skeleton), 0.0F);
        game.server.tick(40);
        assertNull(c.getVehicle());
    }

    @Test
    void elytraGlidesTowardTheOwnerUntilLanding() {
        ArcherCompanionEntity c = start(0.5, 90, 0.5, 30.5, 64, 0.5);
        // Starting 26 blocks above the owner, shared flag 7 (gliding) turns on within 20 ticks;
        // landing clears it past x 15.
        c.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        game.server.tick(20);
        assertTrue(c.getSharedFlag(7));
        assertTrue(c.getX() > 3.0, "glide " + c.position());
        for (int t = 0; t < 400 && !c.onGround(); t++) game.server.tick();
        game.server.tick(1);
        assertTrue(c.onGround());
        assertFalse(c.getSharedFlag(7));
        assertTrue(c.getX() > 15.0, "landed " + c.position());

        // Over a pool the companion must glide at some point and stop gliding once it enters the
        // water.
        fill(Blocks.WATER, 20, 60, -3, 40, 63, 3);
        c.teleportTo(10.5, 90, 0.5);
        boolean glided = false;
        for (int t = 0; t < 400 && !c.isInWater(); t++) {
            game.server.tick();
            glided |= c.getSharedFlag(7);
        }
        assertTrue(glided && c.isInWater(), "into water " + c.position());
        assertFalse(c.getSharedFlag(7));

        ItemStack worn = new ItemStack(Items.ELYTRA);
        // Damage 431 leaves the elytra one point from broken, and then no glide may start.
        worn.setDamageValue(431);
        c.setItemSlot(EquipmentSlot.CHEST, worn);
        c.teleportTo(10.5, 90, 0.5);
        game.server.tick(20);
        assertFalse(c.getSharedFlag(7));
    }

    @Test
    void swimsTowardTheOwnerOrHoldsOffTheOwnersBoat() {
        // In a shared pool, the companion swims to 2 to 3 blocks from the owner within 40 ticks.
        ArcherCompanionEntity c = start(9.8, 62, 0.5, 14.5, 61, 0.5);
        fill(Blocks.WATER, -4, 60, -6, 24, 63, 6);
        game.server.tick(40);
        assertTrue(c.isInWater());
        double swim = flat(c, owner.getX(), owner.getZ());
        assertTrue(swim > 2.0 && swim < 3.0, "swim " + c.position());

        Boat boat = new Boat(level, 14.5, 63, 0.5);
        level.addFreshEntity(boat);
        owner.startRiding(boat);
        // The skeleton takes the second seat, so the companion escorts the boat 2.3 to 3.5 blocks
        // away. Once the skeleton leaves, it is still not aboard after 30 ticks but boards within
        // 150 more.
        new Skeleton(level).startRiding(boat);
        game.server.tick(150);
        c.teleportTo(2.5, 62, 0.5);
        game.server.tick(100);
        double d = flat(c, owner.getX(), owner.getZ());
        assertTrue(d > 2.3 && d < 3.5, "escort " + d);
        boat.getPassengers().get(1).stopRiding();
        game.server.tick(30);
        assertNull(c.getVehicle());
        game.server.tick(150);
        assertSame(boat, c.getVehicle());
    }

    @Test
    void guardTogglesKeepsThePostAndEndsOnOwnersHitOrDistance() {
        ArcherCompanionEntity c = start(2.5, 64, 1.5, 4.5, 64, 1.5);
        // A sneaking interaction turns guarding on. The name gains the diamond prefix, and the
        // owner's data records the post as a block position, Z 1 for z 1.5.
        owner.setShiftKeyDown(true);
        owner.interactOn(c);
        assertTrue(c.isGuarding());
        assertTrue(c.getName().getString().startsWith("◆ Mira"));
        assertTrue(owner.getPersistentData().getBoolean("HACGuarding"));
        assertEquals(1, owner.getPersistentData().getCompound("HACGuardPos").getInt("Z"));
        owner.teleportTo(17.5, 64, 1.5);
        // With the owner 15 blocks off, the companion stays within 1.5 of its post. A second
        // interaction ends guarding, and it follows again.
        game.server.tick(60);
        assertTrue(flat(c, 2.5, 1.5) < 1.5);
        owner.interactOn(c);
        assertFalse(c.isGuarding());
        game.server.tick(60);
        assertTrue(c.distanceTo(owner) <= 5.25);

        owner.interactOn(c);
        // A hit from another player keeps guarding; only the owner's hit ends it.
        new ServerPlayer(game.server, level, "Other", UUID.randomUUID()).attack(c);
        assertTrue(c.isGuarding());
        owner.attack(c);
        assertFalse(c.isGuarding());

        owner.interactOn(c);
        // Guarding also ends within a tick once the owner is 101 blocks away.
        owner.teleportTo(c.getX() + 101, 64, c.getZ());
        game.server.tick(1);
        assertFalse(c.isGuarding());
    }

    @Test
    void deathSchedulesTheRespawnThatTheUpkeepCarriesOut() {
        ArcherCompanionEntity c = start(0.5, 64, 0.5, 3.5, 64, 0.5);
        // Death clears the stored entity UUID and schedules the respawn 200 ticks ahead. It is
        // absent at 199 ticks and present by 339.
        c.hurt(c.damageSources().generic(), 100.0F);
        CompoundTag data = owner.getPersistentData();
        assertFalse(data.contains("HACEntityUUID"));
        assertEquals(level.getGameTime() + 200, data.getLong("HACRespawnAt"));
        game.server.tick(199);
        assertNull(ArcherCompanionEntity.findOwned(owner));
        game.server.tick(140);
        assertNotNull(ArcherCompanionEntity.findOwned(owner));
    }

    @Test
    void saveAndLoadKeepOwnerSkinNameAndGuardPost() {
        ArcherCompanionEntity c = start(5.5, 64, 2.5, 3.5, 64, 0.5);
        // Skin 3 is named Arlo. The reload keeps owner, skin and guard state, the name shows the
        // prefix and 30/30, and the post saves as block 5, 2 from 5.5, 2.5.
        c.setSkinOption(3);
        c.setGuarding(true);
        ArcherCompanionEntity copy = HumanArcherCompanion.ARCHER.get().create(level);
        copy.load(c.saveWithoutId(new CompoundTag()));
        assertEquals(owner.getUUID(), copy.getOwnerId());
        assertEquals(3, copy.getSkinOption());
        assertEquals("Arlo", copy.getCompanionName());
        assertTrue(copy.isGuarding());
        assertEquals("◆ Arlo  ❤ 30/30", copy.getName().getString());
        CompoundTag again = copy.saveWithoutId(new CompoundTag());
        assertEquals(5, again.getInt("GuardX"));
        assertEquals(2, again.getInt("GuardZ"));
    }

    @Test
    void healsOnePointASecondAndShowsHealthRoundedUp() {
        ArcherCompanionEntity c = start(0.5, 64, 0.5, 3.5, 64, 0.5);
        while (c.tickCount % 20 != 1) game.server.tick();
        c.setHealth(12.5F);
        game.server.tick(9);
        // 12.5 displays as 13 because health is rounded up. One point is added per 20 ticks: 13.5
        // after 20, 14.5 after 40.
        assertEquals("Mira  ❤ 13/30", c.getName().getString());
        game.server.tick(11);
        assertEquals(13.5F, c.getHealth());
        game.server.tick(20);
        assertEquals(14.5F, c.getHealth());
    }
}
