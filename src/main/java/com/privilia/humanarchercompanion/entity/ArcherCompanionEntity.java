/*
 * Runs a player-owned companion mob that follows one owner, shoots and strikes hostile mobs that
 * threaten the owner or itself, and carries out many timed side behaviours. The server-side tick()
 * drives everything in a fixed order: it drops stale duplicates, escapes lava or fire, updates
 * creeper, boat, fletching, axe-dive, door and follow-recovery state, then gives owner support
 * (friendly-fire healing, water, apples, arrows), swimming or gliding, and periodic refreshes.
 * Each behaviour keeps its own tick counters and UUIDs in fields that helper methods reset.
 * Equipment, skin, guard mode and the live entity UUID are mirrored into the owner's persistent
 * data so spawnFor can rebuild a companion later. Chat lines wait in a static per-player queue
 * that tickPendingChats drains.
 */
package com.privilia.humanarchercompanion.entity;

import com.privilia.humanarchercompanion.HumanArcherCompanion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Implementing RangedAttackMob makes performRangedAttack the bow entry point; the ranged defense
 * goal below calls it directly with power 1.0.
 */
public class ArcherCompanionEntity extends PathfinderMob implements RangedAttackMob {
    /**
     * Skin option from 1 to 4, synced to clients. Every setter clamps it, and nameForSkin derives
     * the display name from it.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(ArcherCompanionEntity.class, EntityDataSerializers.INT);
    /**
     * Guard flag, synced so clients can read it. isGuarding reads it, and guardPos holds the block
     * being guarded.
     */
    private static final EntityDataAccessor<Boolean> DATA_GUARDING =
            SynchedEntityData.defineId(ArcherCompanionEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Multi-line status text that updateDebugStatus rebuilds every 5 ticks on the server and syncs
     * to clients.
     */
    private static final EntityDataAccessor<String> DATA_DEBUG_STATUS =
            SynchedEntityData.defineId(ArcherCompanionEntity.class, EntityDataSerializers.STRING);
    /**
     * Set by setDebugEnabled and by spawnFor from the owner's "HACDebug" flag; this class only
     * exposes it through isDebugEnabled.
     */
    private static final EntityDataAccessor<Boolean> DATA_DEBUG_ENABLED =
            SynchedEntityData.defineId(ArcherCompanionEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * The six slots written by saveStateToOwner and read back by restoreEquipment; the constructor
     * also gives each of them a zero drop chance.
     */
    private static final EquipmentSlot[] SAVED_SLOTS = new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * The only link to the owner. getOwner resolves it in this entity's level, and while it is
     * null isValidDefenseTarget rejects every mob.
     */
    private UUID ownerId;
    /**
     * Always overwritten from the skin option; "Mira" matches the default skin 1.
     */
    private String companionName = "Mira";
    /**
     * Block captured when guard mode starts; tick walks back to it whenever the companion drifts
     * more than 1.5 blocks away.
     */
    private BlockPos guardPos;
    /**
     * Counts consecutive ticks in which the owner carries no acceptable food; at 1200 ticks (60 s)
     * an apple handoff starts.
     */
    private int noFoodTicks;
    /**
     * Ticks the owner has held a bow, capped at 100 (5 s), which gates the arrow handoff.
     */
    private int ownerBowHoldTicks;
    /**
     * repositionTicks is set to 35 by requestReposition and creeperAvoidTicks to 12 after an
     * explosion dodge; while either is positive, follow recovery and the follow goal stand aside.
     */
    private int repositionTicks;
    private int creeperAvoidTicks;
    /**
     * An explosion point waits here for a 10-tick delay before tickCreeperExplosionReaction runs
     * the dodge.
     */
    private Vec3 pendingCreeperExplosionCenter;
    private int creeperExplosionReactionTicks;
    /**
     * Ticks spent stuck and separated from the owner; at 60 the companion opens the nearest closed
     * door, gate or trapdoor.
     */
    private int blockedPassageTicks;
    /**
     * A passage the owner opened, a goal point on its far side, and a 140-tick window to walk
     * through it.
     */
    private BlockPos playerOpenedPassagePos;
    private Vec3 playerOpenedPassageGoal;
    private int playerOpenedPassageTicks;
    /**
     * A passage the owner just closed and the game time until which findNearestClosedPassage skips
     * it (80 ticks after closing).
     */
    private BlockPos recentlyPlayerClosedPassagePos;
    private long playerClosedPassageBlockedUntil;
    /**
     * Autonomous door route: whether it is running, where it heads, and which passages this
     * companion opened so they can be shut again.
     */
    private boolean autonomousPassageActive;
    private Vec3 autonomousPassageGoal;
    private final List<BlockPos> autonomousOpenedPassages = new ArrayList<>();
    /**
     * The -1 sentinels mean "not sampled yet"; the first sample only seeds these values, so
     * nothing is detected on the first tick.
     */
    private int lastObservedOwnerHurtTimestamp = -1;
    private float lastObservedOwnerHealth = -1.0f;
    /**
     * Owner damage caused by this companion's arrows, healed back once the area has been peaceful
     * for 20 ticks and the owner is within 3 blocks.
     */
    private float pendingFriendlyFireDamage;
    private boolean pendingFriendlyFireApology;
    private int peacefulTicksAfterFriendlyFire;
    /**
     * ownerWasOnFire detects the moment the owner catches fire; waterBottleGiveAt is the game time
     * of the water handoff, with -1 meaning none is scheduled.
     */
    private boolean ownerWasOnFire;
    private long waterBottleGiveAt = -1L;
    /**
     * A 6-tick cooldown between fireball shots, and the fireballs already shot at, so each one
     * draws at most one arrow from the picking step.
     */
    private int fireballInterceptCooldown;
    private final Set<UUID> interceptedGhastFireballs = new HashSet<>();
    /**
     * AFK detection: the owner's last block and how many ticks they have stayed on it; at 100
     * ticks creeper protection turns on.
     */
    private BlockPos lastOwnerBlockPos;
    private int ownerStationaryTicks;
    private boolean stationaryCreeperProtection;
    /**
     * The single creeper handled in AFK mode: where it was when struck, an 8-tick check of how far
     * it flew, a 20-tick retreat, and whether the one allowed hit is done.
     */
    private UUID afkCreeperId;
    private Vec3 afkCreeperHitPosition;
    private int afkCreeperEvaluationTicks;
    private int afkCreeperRetreatTicks;
    private boolean afkCreeperMeleeCompleted;
    /**
     * True while the elytra glide steers movement; the follow goal and follow recovery stand aside
     * during it.
     */
    private boolean elytraGliding;
    /**
     * Boat state: the owner's boat status last tick, a 140-tick boarding window, idle-boat ticks
     * before a retry, and a queued delayed dismount.
     */
    private boolean ownerWasInBoat;
    private int boatBoardingTicks;
    private int ownerBoatStationaryTicks;
    private int boatExitTicks;
    private int boatExitDelayTicks;
    private boolean boatExitQueued;
    /**
     * Last hurt timestamp seen while riding, so each new hit is judged once for a possible
     * dismount.
     */
    private int lastObservedCompanionHurtTimestamp = -1;
    /**
     * Fire block to punch out after escaping, the escape point, and the delay, punch count and
     * cooldown of the extinguish sequence.
     */
    private BlockPos pendingFireExtinguishPos;
    private Vec3 hazardEscapeTarget;
    private int fireExtinguishDelayTicks;
    private int fireExtinguishPunchesRemaining;
    private int fireExtinguishPunchCooldown;
    private boolean fireExtinguishSequenceStarted;
    /**
     * Stall counter for follow recovery, the position sampled last tick, forced-follow ticks, and
     * a 100-tick cooldown after any teleport to the owner.
     */
    private int followRecoveryTicks;
    private Vec3 followRecoveryLastPos;
    private int forcedFollowRecoveryTicks;
    private int recallCooldownTicks;
    /**
     * After spawn or transfer these ticks suppress follow recovery, the periodic refresh and
     * forced follow; spawnFor raises the value to 60.
     */
    private int initializationGraceTicks = 40;
    /**
     * Per-handoff approach countdowns, keyed by handoff type 1 (apple), 2 (arrows) and 3 (water)
     * in getHandoffTicks and setHandoffTicks.
     */
    private int appleHandoffApproachTicks;
    private int arrowHandoffApproachTicks;
    private int waterHandoffApproachTicks;
    /**
     * Static queue shared by every companion on the server, keyed by player UUID; tickPendingChats
     * delivers due entries and removes empty lists.
     */
    private static final Map<UUID, List<PendingCompanionChat>> PENDING_CHATS = new HashMap<>();

    /**
     * deliverAt is overworld game time, so queueing and delivery use the same clock whichever
     * dimension the player is in.
     */
    private record PendingCompanionChat(long deliverAt, String speakerName, String message) {
    }
    /**
     * Fixed one-minute window counting shots; 45 shots inside one window start fletching.
     */
    private long arrowShotWindowStart = -1L;
    private int arrowsShotInWindow;
    /**
     * Fletching stage: -1 idle, 0 axe and stick, 1 feather, and from 2 the finishing step.
     * Transition ticks pace the item swaps, and the bow that was held is kept for restoring.
     */
    private int fletchingStage = -1;
    private int fletchingStageTicks;
    private int fletchingTransitionTicks;
    private int fletchingTransitionStep;
    private boolean finishingFletching;
    private ItemStack savedFletchingBow = ItemStack.EMPTY;
    /**
     * Jump-crit state used only while fletching with an axe in hand: a 60-tick cooldown, the
     * chosen mob, ticks since the jump, and whether it has jumped.
     */
    private int fletchingCritCooldown;
    private UUID fletchingCritTargetId;
    private int fletchingCritAirTicks;
    private boolean fletchingCritJumped;
    /**
     * Misses at one target below the companion; health is sampled each tick, and any drop counts
     * as a hit that clears the miss count.
     */
    private UUID downhillTrackedTargetId;
    private int downhillShotsWithoutHit;
    private float downhillTrackedHealth = -1.0f;
    /**
     * Axe dive on a target repeatedly missed from above: pause ticks, action ticks, a one-time
     * jump flag and the weapon to put back.
     */
    private UUID axeDiveTargetId;
    private int axeDivePauseTicks;
    private int axeDiveActionTicks;
    private boolean axeDiveJumped;
    private ItemStack savedAxeDiveWeapon = ItemStack.EMPTY;
    /**
     * One arrow fired 10 ticks after a successful melee hit, at the same mob if it is still a
     * valid target.
     */
    private UUID meleeFollowUpArrowTargetId;
    private int meleeFollowUpArrowTicks;

    /**
     * Starts with a bow in hand. A zero drop chance on all saved slots keeps the equipment from
     * dropping on death, and required persistence stops normal despawning.
     */
    public ArcherCompanionEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        for (EquipmentSlot slot : SAVED_SLOTS) setDropChance(slot, 0.0f);
        setPersistenceRequired();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Default skin 1 matches the "Mira" default name; the placeholder status lasts until the
        // first updateDebugStatus call.
        builder.define(DATA_SKIN, 1);
        builder.define(DATA_GUARDING, false);
        builder.define(DATA_DEBUG_STATUS, "Starting...");
        builder.define(DATA_DEBUG_ENABLED, false);
    }

    /**
     * 30 health equals 15 hearts, and the 48-block follow range lets the navigation and target
     * goals see far enough to cover the 40-block defense range.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.FOLLOW_RANGE, 48.0D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.25D)
                .add(Attributes.ARMOR, 2.0D);
    }

    /**
     * A lower number means higher priority. Follow takes MOVE and LOOK, the ranged goal takes only
     * LOOK, and the melee goal takes no flags, so melee can run together with follow while ranged
     * shots suppress the idle look goals at 6 and 7.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Speed 1.30; following starts beyond 5.25 blocks and stops within 4 blocks, both as
        // weighted distance from followDistanceSqr.
        goalSelector.addGoal(1, new FollowOwnerGoal(this, 1.30D, 5.25F, 4.0F));
        goalSelector.addGoal(2, new StationaryMeleeDefenseGoal(this));
        goalSelector.addGoal(3, new StationaryRangedDefenseGoal(this));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // selectPriorityDefenseTarget calls setTarget after the goals have run each tick, so it
        // overrides whatever these target goals picked.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Random interval 1 means a check on every tick, mustSee is true and mustReach is false;
        // the predicate is the same filter used for every other target choice.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Mob.class, 1, true, false, this::isValidDefenseTarget));
    }

    /**
     * The one filter used by every target choice, shot and strike. The checks run in order: zombie
     * villagers are dropped unless someone is critical, then the AFK creeper and long-range
     * skeleton exceptions skip both the range and the hostility checks, then the defense range is
     * enforced, and finally the mob must be a listed flier or slime or be targeting the owner or
     * the companion.
     */
    private boolean isValidDefenseTarget(LivingEntity target) {
        LivingEntity owner = getOwner();
        if (owner == null || !(target instanceof Mob mob)) return false;

        if (target instanceof ZombieVillager) {
            // At 30% health or below. For example, an owner at 6/20 gives 0.30 and counts as
            // critical.
            boolean ownerCritical = owner.getHealth() / owner.getMaxHealth() <= 0.30f;
            boolean companionCritical = getHealth() / getMaxHealth() <= 0.30f;
            if (!ownerCritical && !companionCritical) return false;
        }

        // 100.0 is 10 blocks squared.
        if (stationaryCreeperProtection
                && target instanceof Creeper
                && target.distanceToSqr(owner) <= 100.0D) {
            return true;
        }

        // Skeletons are accepted up to 30 blocks from the owner (straight-line distance) when
        // within 8 blocks of height, whatever they are aiming at.
        if (target instanceof Skeleton
            && target.distanceToSqr(owner) <= 30.0D * 30.0D
            && Math.abs(target.getY() - owner.getY()) <= 8.0D) {
            return true;
        }

        double defenseRange = getRangedDefenseRange(target);
        // In guard mode range is measured from the companion. Otherwise the companion must be
        // within 8 blocks of the owner and the target within range of the owner.
        if (isGuarding()) {
            if (target.distanceToSqr(this) > defenseRange * defenseRange) return false;
        } else if (distanceToSqr(owner) > 8.0D * 8.0D || target.distanceToSqr(owner) > defenseRange * defenseRange) {
            return false;
        }

        // Phantoms, ghasts and magma cubes count whatever their current target is.
        if (target instanceof Phantom || target instanceof Ghast || target instanceof MagmaCube) return true;
        LivingEntity hostileTarget = mob.getTarget();
        if (target instanceof Hoglin) return hostileTarget == owner || hostileTarget == this;
        return hostileTarget == owner || hostileTarget == this;
    }

    // Underwater targets are only engaged at short range, shrinking with depth.
    private double getRangedDefenseRange(LivingEntity target) {
        // Example: a target 4 blocks below sea level gives 15 - 3 = 12 blocks; at 14 blocks deep,
        // 15 - 10.5 = 4.5 is clamped up to 5.
        if (target != null && target.isInWaterOrBubble()) {
            double depthBelowSea = Math.max(0.0D, level().getSeaLevel() - target.getY());
            return Mth.clamp(15.0D - depthBelowSea * 0.75D, 5.0D, 15.0D);
        }
        return 40.0D;
    }

    public String getDebugStatus() { return entityData.get(DATA_DEBUG_STATUS); }

    public boolean isDebugEnabled() { return entityData.get(DATA_DEBUG_ENABLED); }

    public void setDebugEnabled(boolean enabled) { entityData.set(DATA_DEBUG_ENABLED, enabled); }

    /**
     * Builds a four-line status string. The first matching branch supplies the "Thinking" line, so
     * the order of the checks sets which state is reported when several are active.
     */
    private void updateDebugStatus() {
        LivingEntity owner = getOwner();
        LivingEntity target = getTarget();
        String thought;
        if (isGuarding()) {
            thought = target != null ? "Guarding position against " + target.getName().getString() : "Standing guard";
        } else if (isPassenger() && isBoatLike(getVehicle())) {
            thought = "Riding with player";
        } else if (boatBoardingTicks > 0) {
            thought = "Trying to board player's boat";
        } else if (elytraGliding) {
            thought = "Gliding toward player";
        } else if (autonomousPassageActive) {
            thought = "Opening passages to reach player";
        } else if (playerOpenedPassageTicks > 0) {
            thought = "Going through player-opened passage";
        } else if (axeDiveTargetId != null) {
            thought = axeDivePauseTicks > 0 ? "Preparing downhill axe dive" : "Axe-diving a missed target";
        } else if (fletchingCritTargetId != null) {
            thought = "Jump-attacking a nearby threat";
        } else if (stationaryCreeperProtection && afkCreeperId != null) {
            thought = afkCreeperRetreatTicks > 0 ? "AFK defense: backing off Creeper" : "AFK defense: knocking Creeper away";
        } else if (creeperAvoidTicks > 0) {
            thought = "Avoiding Creeper explosion";
        } else if (repositionTicks > 0) {
            thought = "Repositioning for a safe shot";
        } else if (isFletching()) {
            thought = "Fletching arrows (ranged paused)";
        } else if (target != null) {
            // 10.5625 is 3.25 squared, the distance under which the status reports melee instead
            // of shooting.
            thought = distanceToSqr(target) <= 10.5625D ? "Melee-defending against " + target.getName().getString() : "Shooting " + target.getName().getString();
        } else if (!getNavigation().isDone()) {
            thought = "Pathfinding toward player";
        } else if (owner != null && distanceToSqr(owner) > 16.0D) {
            thought = "Waiting to resume follow path";
        } else {
            thought = stationaryCreeperProtection ? "Watching player in AFK defense" : "Staying near player";
        }

        // Locale.ROOT keeps the decimal separator a dot whatever the server locale is.
        String targetText = target == null ? "none" : target.getName().getString() + " (" + String.format(Locale.ROOT, "%.1f", distanceTo(target)) + "m)";
        String ownerText = owner == null ? "missing" : String.format(Locale.ROOT, "%.1fm, dY %+.1f", distanceTo(owner), owner.getY() - getY());
        String movement = isPassenger() && isBoatLike(getVehicle()) ? "riding boat" : boatBoardingTicks > 0 ? "boarding boat" : elytraGliding ? "gliding" : isInWater() ? "swimming" : !getNavigation().isDone() ? "pathing" : "stopped";
        String mode = isGuarding() ? "Guard" : isFletching() ? "Fletching stage " + (fletchingStage + 1) : stationaryCreeperProtection ? "AFK protection" : "Normal";
        entityData.set(DATA_DEBUG_STATUS, "Thinking: " + thought + "\nMode: " + mode + " | Movement: " + movement + "\nTarget: " + targetText + "\nPlayer: " + ownerText + " | Nav: " + (getNavigation().isDone() ? "idle" : "active"));
    }

    /**
     * Looks the owner up only in this entity's level, so it returns null when the owner is offline
     * or in another dimension, and most owner-dependent behaviour then pauses.
     */
    public LivingEntity getOwner() { return ownerId == null ? null : level().getPlayerByUUID(ownerId); }

    /**
     * Searches the whole server's player list, so unlike getOwner it finds the owner in any
     * dimension; tick uses this to notice a dimension mismatch.
     */
    private ServerPlayer getServerOwner() {
        if (ownerId != null && level() instanceof ServerLevel serverLevel)
            return serverLevel.getServer().getPlayerList().getPlayer(ownerId);
        return null;
    }

    /**
     * Stores only the UUID; the caller saves state separately, as spawnFor does.
     */
    public void setOwner(ServerPlayer player) { ownerId = player.getUUID(); }

    public UUID getOwnerId() { return ownerId; }

    /**
     * Out-of-range options clamp first: 0 gives skin 1 ("Mira") and 9 gives skin 4 ("Wren").
     */
    public static String nameForSkin(int option) {
        return switch (Mth.clamp(option, 1, 4)) {
            case 2 -> "Tobin";
            case 3 -> "Arlo";
            case 4 -> "Wren";
            default -> "Mira";
        };
    }

    public String getCompanionName() { return companionName; }

    /**
     * The argument is not used; the name always follows the current skin option, then the name tag
     * and the owner's saved data are refreshed.
     */
    public void setCompanionName(String ignoredName) {
        companionName = nameForSkin(getSkinOption());
        updateDisplayName();
        saveStateToOwner();
    }

    public boolean isGuarding() { return entityData.get(DATA_GUARDING); }

    /**
     * Entering guard mode pins guardPos to the current block and clears follow recovery. Leaving
     * it starts 40 ticks of forced follow and a path to the owner, so the companion returns at
     * once instead of waiting for the follow goal's distance trigger.
     */
    public void setGuarding(boolean guarding) {
        entityData.set(DATA_GUARDING, guarding);
        if (guarding) {
            guardPos = blockPosition();
            getNavigation().stop();
            forcedFollowRecoveryTicks = 0;
            followRecoveryTicks = 0;
            followRecoveryLastPos = position();
            setSprinting(false);
        } else {
            guardPos = null;
            getNavigation().stop();
            LivingEntity owner = getOwner();
            if (owner != null) {
                forcedFollowRecoveryTicks = 40;
                getNavigation().moveTo(owner, 1.35D);
            }
        }
        updateDisplayName();
        saveStateToOwner();
    }

    /**
     * Calls setGuarding only when guarding, so the path-to-owner side effect of leaving guard mode
     * does not run otherwise.
     */
    public void cancelGuardMode() { if (isGuarding()) setGuarding(false); }

    public int getSkinOption() { return entityData.get(DATA_SKIN); }

    public void setSkinOption(int option) {
        int skin = Mth.clamp(option, 1, 4);
        entityData.set(DATA_SKIN, skin);
        companionName = nameForSkin(skin);
        updateDisplayName();
        saveStateToOwner();
    }

    /**
     * The name tag rounds health up, so 12.4 of 30 shows as "13/30"; guarding adds a marker
     * prefix. tick refreshes it every 10 ticks so health changes appear.
     */
    private void updateDisplayName() {
        String marker = isGuarding() ? "◆ " : "";
        setCustomName(Component.literal(marker + companionName + "  ❤ " + Mth.ceil(getHealth()) + "/" + Mth.ceil(getMaxHealth())));
        setCustomNameVisible(true);
    }

    @Override
    public void tick() {
        // Movement and AI goals run inside super.tick(), so this method's target and navigation
        // changes take effect from the next tick's goal pass.
        super.tick();
        // Every behaviour below is server-side; clients only run the vanilla tick.
        if (level().isClientSide) return;

        ServerPlayer serverOwner = getServerOwner();
        // A newer companion is registered for this owner; this one is stale.
        if (serverOwner != null && serverOwner.getPersistentData().hasUUID("HACEntityUUID")
                && !getUUID().equals(serverOwner.getPersistentData().getUUID("HACEntityUUID"))) {
            // Returning right after discard keeps this stale entity from calling saveStateToOwner,
            // which would write its own UUID back over the newer companion's.
            discard();
            return;
        }
        // With the owner in another dimension the companion does nothing further this tick;
        // transferToOwnerDimension is the method that rebuilds it beside the owner.
        if (serverOwner != null && serverOwner.level() != level()) return;

        LivingEntity owner = getOwner();
        // Escaping lava or fire takes over the whole tick, skipping combat, boats and following,
        // while still refreshing the status and name tag.
        if (tickEnvironmentalHazardEscape(owner)) {
            if (tickCount % 5 == 0) updateDebugStatus();
            if (tickCount % 10 == 0) updateDisplayName();
            return;
        }

        // Guard mode is dropped once the owner is more than 100 blocks away.
        if (isGuarding() && owner != null && distanceToSqr(owner) > 100.0D * 100.0D) setGuarding(false);
        // Outside guard mode, targets are dropped when the companion is more than 8 blocks from
        // the owner, matching the 8-block rule in isValidDefenseTarget.
        if (!isGuarding() && owner != null && distanceToSqr(owner) > 8.0D * 8.0D) setTarget(null);

        // AFK creeper protection is updated before target selection, because
        // selectPriorityDefenseTarget and the melee goal read its flag.
        if (serverOwner != null) updateStationaryCreeperProtection(serverOwner);
        // True while boarding, riding or waiting to dismount; in that case the passage and
        // follow-recovery movement below are skipped.
        boolean boatBoardingActive = serverOwner != null && tickBoatBoarding(serverOwner);
        if (fireballInterceptCooldown > 0) fireballInterceptCooldown--;
        if (recallCooldownTicks > 0) recallCooldownTicks--;
        if (initializationGraceTicks > 0) initializationGraceTicks--;
        if (fletchingCritCooldown > 0) fletchingCritCooldown--;
        // Follow-up arrows and downhill hit tracking are updated before fletching and target
        // selection so their counters reflect the previous tick's hits.
        tickMeleeFollowUpArrow();
        updateDownhillShotTracking();
        if (isFletching()) {
            tickFletching(serverOwner);
            tickFletchingJumpCrit();
        } else {
            clearFletchingCritState();
        }
        // Fireball interception is skipped while fletching because the bow is put away.
        if (!isFletching()) handleGhastFireballInterception();
        // Runs after the creeper and fletching updates and before the creeper handlers, so those
        // handlers can still override the target chosen here.
        selectPriorityDefenseTarget();
        // AFK mode handles a single creeper with one knock-back hit; otherwise the emergency
        // handler decides whether to strike a creeper or dodge it.
        if (stationaryCreeperProtection) handleStationaryCreeperProtection();
        else handleCreeperEmergency();
        tickCreeperExplosionReaction();
        // The axe dive runs after target selection, so its setTarget call wins this tick.
        if (!isFletching()) tickAxeDiveAttack();
        if (repositionTicks > 0) repositionTicks--;
        if (creeperAvoidTicks > 0) creeperAvoidTicks--;

        if (!boatBoardingActive && !isPassenger()) {
            tickAutomaticPassageUse(owner);
            // During the initialization grace period the stall counter is reset instead of
            // advanced, so a fresh spawn or transfer does not trigger a teleport or hop.
            if (initializationGraceTicks <= 0) tickFollowRecovery(owner);
            else {
                followRecoveryTicks = 0;
                followRecoveryLastPos = position();
            }
        } else {
            followRecoveryTicks = 0;
            followRecoveryLastPos = position();
            forcedFollowRecoveryTicks = 0;
        }
        // Every 200 ticks (10 s) outside boats and the grace period, the movement state is
        // refreshed without teleporting.
        if (!boatBoardingActive && !isPassenger() && initializationGraceTicks <= 0 && tickCount % 200 == 0) {
            refreshMovementBrainWithoutTeleport(owner);
        }
        if (!boatBoardingActive && !isPassenger() && initializationGraceTicks <= 0) {
            tickForcedFollowRecovery(owner);
        }

        if (serverOwner != null) {
            // The owner's last-hurt timestamp changes only on a new hit; if the mob credited with
            // it is this companion, it moves aside to clear its line of fire.
            int hurtTimestamp = serverOwner.getLastHurtByMobTimestamp();
            if (hurtTimestamp != lastObservedOwnerHurtTimestamp) {
                lastObservedOwnerHurtTimestamp = hurtTimestamp;
                if (serverOwner.getLastHurtByMob() == this) requestReposition(getTarget());
            }
            detectFriendlyFire(serverOwner);
            updateFriendlyFireApology(serverOwner);
            updateFireSupport(serverOwner);
            updateFoodSupport(serverOwner);
            updateArrowSupport(serverOwner);
        }

        // Gliding has priority over swimming; on land without gliding or a creeper dodge,
        // sprinting is switched off.
        boolean glidingWithElytra = tickElytraGlideTowardOwner(owner);
        if (!glidingWithElytra && !isGuarding() && owner != null && isInWater()) {
            Entity ownerBoat = owner.getVehicle();
            if (isBoatLike(ownerBoat) && !isPassenger()) {
                swimNaturallyAroundOwnerBoat(owner, ownerBoat, boatBoardingActive);
            } else swimNaturallyToward(owner);
        } else if (!glidingWithElytra && !isInWater() && creeperAvoidTicks <= 0) {
            setSprinting(false);
        }

        // Walks back to the centre of the guarded block once it is more than 1.5 blocks away.
        if (isGuarding() && guardPos != null && distanceToSqr(Vec3.atCenterOf(guardPos)) > 1.5D * 1.5D) {
            getNavigation().moveTo(guardPos.getX() + 0.5D, guardPos.getY(), guardPos.getZ() + 0.5D, 1.0D);
        }

        if (tickCount % 5 == 0) updateDebugStatus();
        if (tickCount % 10 == 0) updateDisplayName();
        // Once a second the companion heals 1 health and saves to the owner, so from 10/30 it
        // needs 20 s to reach full health.
        if (tickCount % 20 == 0) {
            if (getHealth() < getMaxHealth()) heal(1.0f);
            saveStateToOwner();
        }
    }

    /**
     * Returns true while boat handling owns movement this tick. Guarding resets everything. Riding
     * may queue a delayed dismount. When the owner is in a boat the companion is not riding, it
     * gets a 140-tick boarding window, granted on entry and again after the boat has sat still for
     * 200 ticks.
     */
    private boolean tickBoatBoarding(ServerPlayer owner) {
        Entity ownerVehicle = owner.getVehicle();
        boolean ownerInBoat = isBoatLike(ownerVehicle);
        boolean ownerJustEnteredBoat = !ownerWasInBoat && ownerInBoat;
        boolean ownerJustLeftBoat = ownerWasInBoat && !ownerInBoat;

        if (isGuarding()) {
            ownerWasInBoat = ownerInBoat;
            boatBoardingTicks = 0;
            ownerBoatStationaryTicks = 0;
            clearBoatExitQueue();
            return false;
        }

        if (isPassenger() && isBoatLike(getVehicle())) {
            // A new hit while riding is judged once: a Monster attacker with the companion at half
            // health or less queues a dismount.
            int hurtTimestamp = getLastHurtByMobTimestamp();
            if (hurtTimestamp != lastObservedCompanionHurtTimestamp) {
                lastObservedCompanionHurtTimestamp = hurtTimestamp;
                LivingEntity attacker = getLastHurtByMob();
                if (attacker instanceof Monster && getHealth() <= getMaxHealth() * 0.5f) queueBoatExit(owner, getVehicle());
            }
            // The owner leaving the boat also queues the delayed dismount.
            if (ownerJustLeftBoat) queueBoatExit(owner, getVehicle());
        } else {
            // Keeping the timestamp current while not riding stops an old hit from counting as new
            // once the companion is seated.
            lastObservedCompanionHurtTimestamp = getLastHurtByMobTimestamp();
            clearBoatExitQueue();
        }

        ownerWasInBoat = ownerInBoat;
        // When the owner is not in a boat but the companion still rides one, it stays seated until
        // the queued dismount delay runs out.
        if (!ownerInBoat) {
            boatBoardingTicks = 0;
            ownerBoatStationaryTicks = 0;
            if (isPassenger() && isBoatLike(getVehicle())) {
                if (boatExitQueued) return tickQueuedBoatExit(owner);
                getNavigation().stop();
                return true;
            }
            clearBoatExitQueue();
            return false;
        }

        Entity boat = ownerVehicle;
        // Already riding the owner's boat: movement stays owned here, and any queued dismount
        // keeps counting.
        if (isPassenger() && getVehicle() == boat) {
            boatBoardingTicks = 0;
            ownerBoatStationaryTicks = 0;
            if (boatExitQueued) return tickQueuedBoatExit(owner);
            getNavigation().stop();
            return true;
        }

        // The companion is not in the owner's boat, so any queued dismount no longer applies.
        clearBoatExitQueue();
        if (ownerJustEnteredBoat) {
            boatBoardingTicks = 140;
            ownerBoatStationaryTicks = 0;
        }

        // Retry boarding once the owner's boat has been idle for a while.
        if (boatBoardingTicks <= 0) {
            Vec3 boatMotion = boat.getDeltaMovement();
            double horizontalSpeedSqr = boatMotion.x * boatMotion.x + boatMotion.z * boatMotion.z;
            // 0.0025 is 0.05 blocks per tick squared; slower horizontal movement counts as idle.
            if (horizontalSpeedSqr < 0.0025D) {
                ownerBoatStationaryTicks++;
                if (ownerBoatStationaryTicks >= 200) {
                    ownerBoatStationaryTicks = 0;
                    boatBoardingTicks = 140;
                }
            } else ownerBoatStationaryTicks = 0;
            if (boatBoardingTicks <= 0) return false;
        }

        boatBoardingTicks--;
        setSprinting(true);
        getLookControl().setLookAt(boat, 30.0f, 30.0f);
        // Boards within 2.5 blocks and only while the boat has fewer than two passengers; if
        // startRiding fails it keeps pathing.
        if (distanceToSqr(boat) <= 2.5D * 2.5D && boat.getPassengers().size() < 2) {
            getNavigation().stop();
            if (startRiding(boat)) {
                boatBoardingTicks = 0;
                ownerBoatStationaryTicks = 0;
                setSprinting(false);
                return true;
            }
        }
        // The path is refreshed every 5 ticks because the boat keeps moving.
        if (tickCount % 5 == 0 || getNavigation().isDone()) getNavigation().moveTo(boat, 1.45D);
        return true;
    }

    /**
     * The dismount waits 20 ticks per block to the nearest land: land found on ring 3 gives 60
     * ticks, and none within 7 gives 140. A second request while one is queued is ignored.
     */
    private void queueBoatExit(LivingEntity owner, Entity boat) {
        if (boat == null || boatExitQueued) return;
        boatExitQueued = true;
        boatExitTicks = 0;
        boatExitDelayTicks = nearestLandDistance(owner, boat, 7) * 20;
    }

    /**
     * Returns true while the dismount countdown runs, so tick keeps skipping normal movement. On
     * the final tick it dismounts, paths to the owner and returns false.
     */
    private boolean tickQueuedBoatExit(LivingEntity owner) {
        Entity riddenBoat = getVehicle();
        if (riddenBoat == null || !isBoatLike(riddenBoat)) {
            clearBoatExitQueue();
            return false;
        }
        boatExitTicks++;
        getNavigation().stop();
        if (boatExitTicks >= boatExitDelayTicks) {
            stopRiding();
            clearBoatExitQueue();
            getNavigation().moveTo(owner, 1.25D);
            return false;
        }
        return true;
    }

    private void clearBoatExitQueue() {
        boatExitQueued = false;
        boatExitTicks = 0;
        boatExitDelayTicks = 0;
    }

    private static boolean isBoatLike(Entity entity) {
        return entity instanceof Boat;
    }

    /**
     * Checks both the feet block and the block below, since the fire may be in either.
     */
    private boolean isStandingInFireBlock() {
        BlockState feet = level().getBlockState(blockPosition());
        BlockState below = level().getBlockState(blockPosition().below());
        return feet.is(Blocks.FIRE) || feet.is(Blocks.SOUL_FIRE) || below.is(Blocks.FIRE) || below.is(Blocks.SOUL_FIRE);
    }

    /**
     * Returns true when a spot cannot be stood on. A spot is accepted only with no fire at the
     * feet or below, no fluid at feet or head height, passable feet and head blocks, and a floor
     * with collision.
     */
    private boolean isHazardousEscapeBlock(BlockPos feet) {
        BlockState feetState = level().getBlockState(feet);
        BlockState headState = level().getBlockState(feet.above());
        BlockState belowState = level().getBlockState(feet.below());
        if (feetState.is(Blocks.FIRE) || feetState.is(Blocks.SOUL_FIRE)
                || belowState.is(Blocks.FIRE) || belowState.is(Blocks.SOUL_FIRE)) return true;
        if (!feetState.getFluidState().isEmpty() || !headState.getFluidState().isEmpty()) return true;
        if (!feetState.getCollisionShape(level(), feet).isEmpty()) return true;
        if (!headState.getCollisionShape(level(), feet.above()).isEmpty()) return true;
        return belowState.getCollisionShape(level(), feet.below()).isEmpty();
    }

    /**
     * Searches square rings of radius 1 to 7 around the companion at heights from 2 below to 3
     * above. It returns the closest acceptable spot in the first ring that has any, or null if no
     * ring does; ring 1 alone checks 8 columns at 6 heights.
     */
    private Vec3 findNearestHazardEscapeSpot() {
        BlockPos origin = blockPosition();
        Vec3 best = null;
        double bestDist = Double.MAX_VALUE;
        for (int radius = 1; radius <= 7; radius++) {
            for (int dy = -2; dy <= 3; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                        BlockPos feet = origin.offset(dx, dy, dz);
                        if (!isHazardousEscapeBlock(feet)) {
                            Vec3 candidate = Vec3.atBottomCenterOf(feet);
                            double dist = position().distanceToSqr(candidate);
                            if (dist < bestDist) {
                                bestDist = dist;
                                best = candidate;
                            }
                        }
                    }
                }
            }
            if (best != null) break;
        }
        return best;
    }

    /**
     * Returns true when it used the tick. While in lava or fire it drops combat and pushes toward
     * the nearest usable spot. After escaping it punches out the fire it stood in, then resumes
     * normal behaviour.
     */
    private boolean tickEnvironmentalHazardEscape(LivingEntity owner) {
        boolean inLava = isInLava();
        boolean inFireBlock = isStandingInFireBlock();

        if (inFireBlock) {
            // Remembers which block burns and restarts the extinguish sequence, so the punches
            // begin only after the companion is out.
            BlockPos feet = blockPosition();
            if (level().getBlockState(feet).is(Blocks.FIRE) || level().getBlockState(feet).is(Blocks.SOUL_FIRE)) {
                pendingFireExtinguishPos = feet.immutable();
            } else if (level().getBlockState(feet.below()).is(Blocks.FIRE) || level().getBlockState(feet.below()).is(Blocks.SOUL_FIRE)) {
                pendingFireExtinguishPos = feet.below().immutable();
            }
            fireExtinguishDelayTicks = 0;
            fireExtinguishPunchesRemaining = 0;
            fireExtinguishPunchCooldown = 0;
            fireExtinguishSequenceStarted = false;
        }

        if (!inLava && !inFireBlock) {
            hazardEscapeTarget = null;
            // After escaping, punch out the fire that was left behind.
            if (pendingFireExtinguishPos != null) {
                BlockState fire = level().getBlockState(pendingFireExtinguishPos);
                if (!fire.is(Blocks.FIRE) && !fire.is(Blocks.SOUL_FIRE)) {
                    clearPendingFireExtinguish();
                    return false;
                }
                Vec3 fireCenter = Vec3.atCenterOf(pendingFireExtinguishPos);
                // A fire more than 6 blocks away is abandoned.
                if (distanceToSqr(fireCenter) > 6.0D * 6.0D) {
                    clearPendingFireExtinguish();
                    return false;
                }

                getNavigation().stop();
                setSprinting(false);
                getLookControl().setLookAt(fireCenter.x, fireCenter.y, fireCenter.z, 30.0f, 30.0f);
                // Sequence: wait 8 to 14 ticks, make 2 or 3 swings spaced 5 to 9 ticks apart, then
                // a final swing removes the block. For example, a delay of 10, two punches and
                // cooldowns of 6 take about 25 ticks.
                if (!fireExtinguishSequenceStarted) {
                    fireExtinguishSequenceStarted = true;
                    fireExtinguishDelayTicks = randomBetween(8, 14);
                    fireExtinguishPunchesRemaining = randomBetween(2, 3);
                    fireExtinguishPunchCooldown = 0;
                }
                if (fireExtinguishDelayTicks > 0) {
                    fireExtinguishDelayTicks--;
                    return true;
                }
                if (fireExtinguishPunchCooldown > 0) {
                    fireExtinguishPunchCooldown--;
                    return true;
                }
                if (fireExtinguishPunchesRemaining > 0) {
                    playVisibleMainHandPunch();
                    fireExtinguishPunchesRemaining--;
                    fireExtinguishPunchCooldown = randomBetween(5, 9);
                    return true;
                }
                if (fireExtinguishPunchCooldown == 0) {
                    playVisibleMainHandPunch();
                    level().setBlockAndUpdate(pendingFireExtinguishPos, Blocks.AIR.defaultBlockState());
                    clearPendingFireExtinguish();
                }
                return true;
            }
            return false;
        }

        // Escaping overrides combat, dodges, AFK retreat and pathing so nothing steers the
        // companion back into the hazard.
        setTarget(null);
        repositionTicks = 0;
        creeperAvoidTicks = 0;
        afkCreeperRetreatTicks = 0;
        getNavigation().stop();
        setSprinting(true);

        // The escape spot is searched again every 10 ticks, or once the companion is within 1
        // block of it, so a moving hazard or a reached spot gets a new target.
        if (hazardEscapeTarget == null || tickCount % 10 == 0 || position().distanceToSqr(hazardEscapeTarget) < 1.0D) hazardEscapeTarget = findNearestHazardEscapeSpot();

        if (hazardEscapeTarget != null) {
            Vec3 delta = hazardEscapeTarget.subtract(position());
            Vec3 horizontal = new Vec3(delta.x, 0.0D, delta.z);
            if (horizontal.lengthSqr() > 1.0E-5D) {
                // Sets velocity directly instead of pathing. Lava gets a stronger sideways push
                // and a fixed 0.20 upward speed, while fire keeps at least 0.08 of lift.
                Vec3 push = horizontal.normalize().scale(inLava ? 0.24D : 0.18D);
                double up = inLava ? 0.20D : Math.max(getDeltaMovement().y, 0.08D);
                setDeltaMovement(push.x, up, push.z);
                getLookControl().setLookAt(hazardEscapeTarget.x, hazardEscapeTarget.y, hazardEscapeTarget.z);
                getMoveControl().setWantedPosition(hazardEscapeTarget.x, hazardEscapeTarget.y, hazardEscapeTarget.z, 1.55D);
            }
        } else if (owner != null) {
            Vec3 away = owner.position().subtract(position());
            Vec3 horizontal = new Vec3(away.x, 0.0D, away.z);
            if (horizontal.lengthSqr() > 1.0E-5D) {
                Vec3 push = horizontal.normalize().scale(0.20D);
                setDeltaMovement(push.x, inLava ? 0.20D : 0.08D, push.z);
            }
        }

        fallDistance = 0.0F;
        return true;
    }

    private void clearPendingFireExtinguish() {
        pendingFireExtinguishPos = null;
        fireExtinguishDelayTicks = 0;
        fireExtinguishPunchesRemaining = 0;
        fireExtinguishPunchCooldown = 0;
        fireExtinguishSequenceStarted = false;
    }

    /**
     * The search centre is the horizontal midpoint between owner and boat at the higher of their
     * two heights. It returns the ring radius of the first dry, standable column with a solid
     * floor, or maxRadius if none is found.
     */
    private int nearestLandDistance(LivingEntity owner, Entity boat, int maxRadius) {
        BlockPos center = BlockPos.containing((owner.getX() + boat.getX()) * 0.5D, Math.max(owner.getY(), boat.getY()), (owner.getZ() + boat.getZ()) * 0.5D);
        for (int radius = 1; radius <= maxRadius; radius++) {
            for (int y = -2; y <= 2; y++) {
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (Math.max(Math.abs(x), Math.abs(z)) != radius) continue;
                        BlockPos feet = center.offset(x, y, z);
                        BlockState feetState = level().getBlockState(feet);
                        BlockState headState = level().getBlockState(feet.above());
                        BlockState belowState = level().getBlockState(feet.below());
                        if (feetState.getFluidState().isEmpty() && headState.getFluidState().isEmpty()
                                && feetState.getCollisionShape(level(), feet).isEmpty()
                                && headState.getCollisionShape(level(), feet.above()).isEmpty()
                                && !belowState.getCollisionShape(level(), feet.below()).isEmpty()) return radius;
                    }
                }
            }
        }
        return maxRadius;
    }

    /**
     * Beyond 50 blocks it teleports to the owner at once, cooldown permitting. Otherwise, while
     * following is needed, a stall counter rises by 1 on each tick with under 0.2 blocks of
     * movement and falls by 2 on moving ticks. Reaching 25 tries a local hop, 40 forces a fresh
     * path, and 120 or more teleports if the owner is over 12 blocks away.
     */
    private void tickFollowRecovery(LivingEntity owner) {
        if (owner == null || isGuarding()) {
            followRecoveryTicks = 0;
            followRecoveryLastPos = null;
            return;
        }

        double realDistanceSqr = distanceToSqr(owner);
        if (realDistanceSqr > 50.0D * 50.0D && recallCooldownTicks <= 0) {
            clearStaleFollowOverrides();
            getNavigation().stop();
            if (teleportSafelyNear(owner)) {
                followRecoveryTicks = 0;
                followRecoveryLastPos = position();
                saveStateToOwner();
            }
            return;
        }

        // 5.25 is the same weighted distance at which FollowOwnerGoal starts.
        boolean shouldBeFollowing = followDistanceSqr(owner) > 5.25D * 5.25D;
        // Gliding, door routes, creeper dodges, repositioning and the AFK creeper routine steer
        // deliberately, so stall detection pauses for them.
        boolean specialMovement = elytraGliding || isPassageTraversalActive() || creeperAvoidTicks > 0 || repositionTicks > 0 || (stationaryCreeperProtection && afkCreeperId != null);

        if (shouldBeFollowing && !specialMovement) {
            Vec3 current = position();
            // 0.04 is 0.2 blocks squared.
            boolean barelyMoved = followRecoveryLastPos != null && current.distanceToSqr(followRecoveryLastPos) < 0.04D;
            followRecoveryLastPos = current;
            if (getNavigation().isDone()) getNavigation().moveTo(owner, 1.30D);
            // Example: 25 stalled ticks in a row reach the hop, but each moving tick in between
            // takes 2 off the count.
            followRecoveryTicks = barelyMoved ? followRecoveryTicks + 1 : Math.max(0, followRecoveryTicks - 2);

            // Escalate while stuck: local hop, fresh path, then teleport.
            if (followRecoveryTicks == 25 && tryLocalFollowEscape(owner)) return;
            // The 25 and 40 steps use equality, so each fires once as the counter climbs past it.
            if (followRecoveryTicks == 40) {
                clearStaleFollowOverrides();
                getNavigation().stop();
                getNavigation().moveTo(owner, 1.35D);
            }
            // Once the count is 120 or more this is checked every tick; a successful teleport
            // resets the count and starts the 100-tick recall cooldown.
            if (followRecoveryTicks >= 120 && realDistanceSqr > 12.0D * 12.0D && recallCooldownTicks <= 0) {
                clearStaleFollowOverrides();
                getNavigation().stop();
                if (teleportSafelyNear(owner)) {
                    followRecoveryTicks = 0;
                    followRecoveryLastPos = position();
                    saveStateToOwner();
                }
            }
            return;
        }

        followRecoveryTicks = 0;
        followRecoveryLastPos = position();
    }

    /**
     * Scans rings of radius 1 to 3, each column from 1 above to 2 below, for a standable spot
     * whose floor is not a bed and where the whole hitbox fits. Each spot scores its squared
     * distance to the owner plus twice the height gap. The best spot in the nearest ring that has
     * any wins; the companion teleports there with a small hop and 40 ticks of forced follow.
     */
    private boolean tryLocalFollowEscape(LivingEntity owner) {
        BlockPos origin = blockPosition();
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        for (int radius = 1; radius <= 3; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps only columns on the ring's edge.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    for (int dy = 1; dy >= -2; dy--) {
                        BlockPos feet = origin.offset(dx, dy, dz);
                        BlockPos floor = feet.below();
                        BlockState floorState = level().getBlockState(floor);
                        if (floorState.getCollisionShape(level(), floor).isEmpty() || floorState.getBlock() instanceof BedBlock) continue;
                        if (!level().getBlockState(feet).getCollisionShape(level(), feet).isEmpty()) continue;
                        if (!level().getBlockState(feet.above()).getCollisionShape(level(), feet.above()).isEmpty()) continue;
                        double x = feet.getX() + 0.5D;
                        double y = feet.getY();
                        double z = feet.getZ() + 0.5D;
                        AABB movedBox = getBoundingBox().move(x - getX(), y - getY(), z - getZ());
                        if (!level().noCollision(this, movedBox)) continue;
                        double ownerDistance = new Vec3(x, y, z).distanceToSqr(owner.position());
                        // Example: a spot 3 blocks from the owner horizontally and 1 block lower
                        // scores 9 + 2 = 11.
                        double verticalPenalty = Math.abs(y - owner.getY()) * 2.0D;
                        double score = ownerDistance + verticalPenalty;
                        if (score < bestScore) {
                            bestScore = score;
                            best = feet;
                        }
                    }
                }
            }
            if (best != null) break;
        }
        if (best == null) return false;
        clearStaleFollowOverrides();
        cancelPassageTraversal(true);
        getNavigation().stop();
        teleportTo(best.getX() + 0.5D, best.getY(), best.getZ() + 0.5D);
        setDeltaMovement(0.0D, 0.12D, 0.0D);
        setNoActionTime(0);
        fallDistance = 0.0F;
        followRecoveryLastPos = position();
        forcedFollowRecoveryTicks = Math.max(forcedFollowRecoveryTicks, 40);
        getNavigation().moveTo(owner, 1.35D);
        getMoveControl().setWantedPosition(owner.getX(), owner.getY(), owner.getZ(), 1.35D);
        return true;
    }

    /**
     * Clears reposition and creeper-dodge timers. AFK creeper state is cleared only when there is
     * no target, so an active creeper engagement is kept.
     */
    private void clearStaleFollowOverrides() {
        repositionTicks = 0;
        creeperAvoidTicks = 0;
        if (getTarget() == null) {
            afkCreeperId = null;
            afkCreeperHitPosition = null;
            afkCreeperEvaluationTicks = 0;
            afkCreeperRetreatTicks = 0;
            afkCreeperMeleeCompleted = false;
        }
    }

    /**
     * After a teleport, all movement state is wiped. If the owner is still beyond follow distance,
     * a 60-tick forced follow restarts movement toward them.
     */
    private void resetMovementBrainAfterRecall(LivingEntity owner) {
        clearStaleFollowOverrides();
        cancelPassageTraversal(true);
        blockedPassageTicks = 0;
        elytraGliding = false;
        setSprinting(false);
        setTarget(null);
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        setNoActionTime(0);
        fallDistance = 0.0F;
        followRecoveryTicks = 0;
        followRecoveryLastPos = position();
        if (owner != null && followDistanceSqr(owner) > 5.25D * 5.25D) {
            forcedFollowRecoveryTicks = 60;
            getLookControl().setLookAt(owner, 30.0f, 30.0f);
            getNavigation().moveTo(owner, 1.35D);
        } else {
            forcedFollowRecoveryTicks = 0;
        }
    }

    /**
     * Clears stale stall counts, then restarts pathing to the owner unless a deliberate movement
     * (door route, dodge, repositioning or AFK creeper) is running.
     */
    private void refreshMovementBrainWithoutTeleport(LivingEntity owner) {
        if (owner == null || isGuarding() || elytraGliding) return;
        setNoActionTime(0);
        fallDistance = 0.0F;
        followRecoveryTicks = 0;
        followRecoveryLastPos = position();
        boolean deliberateMovement = isPassageTraversalActive() || creeperAvoidTicks > 0 || repositionTicks > 0 || (stationaryCreeperProtection && afkCreeperId != null);
        if (deliberateMovement) return;
        getNavigation().stop();
        if (followDistanceSqr(owner) > 5.25D * 5.25D) {
            getLookControl().setLookAt(owner, 30.0f, 30.0f);
            getNavigation().moveTo(owner, 1.35D);
            getMoveControl().setWantedPosition(owner.getX(), owner.getY(), owner.getZ(), 1.35D);
            forcedFollowRecoveryTicks = Math.max(forcedFollowRecoveryTicks, 20);
        }
    }

    /**
     * Counts down while pushing toward the owner. It repaths every 5 ticks or when navigation ends
     * and sets the move target directly every tick, so movement continues even if a path ends
     * early. It stops within 4 blocks.
     */
    private void tickForcedFollowRecovery(LivingEntity owner) {
        if (forcedFollowRecoveryTicks <= 0) return;
        forcedFollowRecoveryTicks--;
        if (owner == null || isGuarding()) {
            forcedFollowRecoveryTicks = 0;
            return;
        }
        if (followDistanceSqr(owner) <= 4.0D * 4.0D) {
            forcedFollowRecoveryTicks = 0;
            getNavigation().stop();
            return;
        }
        getLookControl().setLookAt(owner, 30.0f, 30.0f);
        if (getNavigation().isDone() || tickCount % 5 == 0) {
            getNavigation().stop();
            getNavigation().moveTo(owner, 1.35D);
        }
        getMoveControl().setWantedPosition(owner.getX(), owner.getY(), owner.getZ(), 1.35D);
    }

    /**
     * Picks the valid mob nearest the owner inside a box 40 blocks around the owner. A creeper
     * within 10 blocks of the owner in AFK mode becomes the AFK creeper, with fresh state if it is
     * a different one; any non-creeper result clears the AFK state.
     */
    private void selectPriorityDefenseTarget() {
        LivingEntity owner = getOwner();
        if (owner == null) {
            setTarget(null);
            return;
        }

        AABB search = owner.getBoundingBox().inflate(40.0D);
        LivingEntity best = level().getEntitiesOfClass(Mob.class, search, this::isValidDefenseTarget)
                .stream()
                .min(Comparator.comparingDouble(hostile -> hostile.distanceToSqr(owner)))
                .orElse(null);
        // A creeper chosen outside AFK mode, or farther than 10 blocks from the owner, leaves the
        // AFK fields as they were.
        if (best instanceof Creeper creeper) {
            if (stationaryCreeperProtection && creeper.distanceToSqr(owner) <= 100.0D) {
                UUID selectedId = creeper.getUUID();
                if (!selectedId.equals(afkCreeperId)) {
                    afkCreeperId = selectedId;
                    afkCreeperHitPosition = null;
                    afkCreeperEvaluationTicks = 0;
                    afkCreeperRetreatTicks = 0;
                    afkCreeperMeleeCompleted = false;
                }
            }
        } else {
            afkCreeperId = null;
            afkCreeperHitPosition = null;
            afkCreeperEvaluationTicks = 0;
            afkCreeperRetreatTicks = 0;
            afkCreeperMeleeCompleted = false;
        }
        if (best != getTarget()) setTarget(best);
    }

    /**
     * Goes through the random queue, so the line may be dropped (3 times in 4) or delayed.
     */
    public void sendCompanionChat(ServerPlayer player, String message) {
        sendNamedCompanionChat(player, companionName, message);
    }

    public static void sendNamedCompanionChat(ServerPlayer player, String speakerName, String message) {
        queueNamedCompanionChat(player, speakerName, message, true, true, 0L);
    }

    /**
     * Example: this message has 26 code points, giving (27 / 2) × 20 = 260 ticks; minus 160 that
     * is 100 ticks. An emoticon's fixed 100 ticks minus 160 clamps to 0.
     */
    public void sendRespawningChat(ServerPlayer player) {
        queueNamedCompanionChat(player, companionName, "¡Dios mío! Reapareciendo..", true, true, -160L);
    }

    public void sendReturnedChat(ServerPlayer player) {
        queueNamedCompanionChat(player, companionName, "Je suis de retour!", true, true, 20L);
    }

    private static void queueNamedCompanionChat(ServerPlayer player, String speakerName, String message,
                                                boolean allowEmoticon, boolean allowTranslation) {
        queueNamedCompanionChat(player, speakerName, message, allowEmoticon, allowTranslation, 0L);
    }

    // Only some lines are spoken; delivery is delayed roughly by message length.
    private static void queueNamedCompanionChat(ServerPlayer player, String speakerName, String message,
                                                boolean allowEmoticon, boolean allowTranslation, long delayAdjustmentTicks) {
        // Three lines in four are silently dropped.
        if (player.getRandom().nextInt(4) != 0) return;
        // One kept line in five becomes an emoticon with a fixed 100-tick delay.
        boolean emoticon = allowEmoticon && player.getRandom().nextInt(5) == 0;
        String displayedMessage;
        long delayTicks;
        if (emoticon) {
            displayedMessage = fittingEmoticon(message, player);
            delayTicks = 100L;
        } else {
            List<String> variants = allowTranslation ? literalTranslationVariants(message, player) : List.of(message);
            displayedMessage = variants.get(player.getRandom().nextInt(variants.size()));
            // About one second per two code points, rounded up, with a one-second minimum: 9 code
            // points give (10 / 2) × 20 = 100 ticks, and 1 code point gives 20.
            delayTicks = Math.max(20L, (displayedMessage.codePointCount(0, displayedMessage.length()) + 1L) / 2L * 20L);
        }
        // Negative adjustments can bring the delay to zero but not below it.
        delayTicks = Math.max(0L, delayTicks + delayAdjustmentTicks);
        long now = player.server.overworld().getGameTime();
        PENDING_CHATS.computeIfAbsent(player.getUUID(), ignored -> new ArrayList<>())
                .add(new PendingCompanionChat(now + delayTicks, speakerName, displayedMessage));
    }

    /**
     * Walks the list backwards so removing an entry by index does not skip the next one. Due lines
     * are sent in chat formatting under the speaker's name, and the player's entry is removed once
     * the list is empty.
     */
    public static void tickPendingChats(ServerPlayer player) {
        List<PendingCompanionChat> chats = PENDING_CHATS.get(player.getUUID());
        if (chats == null || chats.isEmpty()) return;
        long now = player.server.overworld().getGameTime();
        for (int i = chats.size() - 1; i >= 0; i--) {
            PendingCompanionChat chat = chats.get(i);
            if (now >= chat.deliverAt()) {
                player.sendSystemMessage(Component.translatable("chat.type.text",
                        Component.literal(chat.speakerName()),
                        Component.literal(chat.message())));
                chats.remove(i);
            }
        }
        if (chats.isEmpty()) PENDING_CHATS.remove(player.getUUID());
    }

    /**
     * The original message is always kept. Recognised messages add two alternative wordings, so
     * each of the three is picked with equal chance.
     */
    private static List<String> literalTranslationVariants(String message, ServerPlayer player) {
        List<String> variants = new ArrayList<>();
        variants.add(message);
        String playerName = player.getName().getString();

        if (message.equals("A apple a day es bueno.")) {
            variants.add("Une pomme un jour est bon.");
            variants.add("Ein Apfel ein Tag ist gut.");
        } else if (message.equals("You were out of arrows, so I make more.")) {
            variants.add("Tú estabas fuera de flechas, así que yo hago más.");
            variants.add("Tu étais sans flèches, donc je fais plus.");
        } else if (message.contains("aquí agua") || message.toLowerCase(Locale.ROOT).contains("water")) {
            variants.add(playerName + ", ici eau. C'est nécessaire parce que le feu :^).");
            variants.add(playerName + ", hier Wasser. Es ist nötig wegen das Feuer :^).");
        } else if (message.startsWith("This is me now—skin ")) {
            // Keeps only the digits, so the skin number carries over into the alternative
            // wordings.
            String option = message.replaceAll("[^0-9]", "");
            variants.add("Esto es yo ahora—piel " + option + ".");
            variants.add("Ceci est moi maintenant—apparence " + option + ".");
        } else if (message.equals("Je suis de retour!")) {
            variants.add("Yo soy de vuelta!");
            variants.add("Ich bin zurück!");
        } else if (message.equals("¡Dios mío! Reapareciendo..")) {
            variants.add("Mon Dieu! Réapparaissant..");
            variants.add("Mein Gott! Wieder erscheinend..");
        } else if (message.startsWith("Sorry, ") && message.endsWith(" That arrow was mine.")) {
            variants.add("Perdón, " + playerName + " Esa flecha era mía.");
            variants.add("Désolé, " + playerName + " Cette flèche était mienne.");
        } else if (message.contains("Es culpa mía")) {
            variants.add(playerName + ", It is fault mine. I calculated bad that shot; you I will heal.");
            variants.add(playerName + ", C'est faute mienne. je calculé mal ce tir; toi je soignerai.");
        } else if (message.startsWith("That's my fault, ")) {
            variants.add("Eso es mi culpa, " + playerName + " Yo juzgué mal ese tiro, yo te curaré.");
            variants.add("C'est ma faute, " + playerName + " Je jugé mal ce tir, je te soignerai.");
        }
        return variants;
    }

    /**
     * Keyword buckets are tested in order and the first match wins; a message matching none gets
     * one of four general emoticons.
     */
    private static String fittingEmoticon(String message, ServerPlayer player) {
        String lower = message.toLowerCase(Locale.ROOT);
        if (lower.contains("apple") || lower.contains("agua") || lower.contains("water")) return player.getRandom().nextBoolean() ? ":)" : "^^";
        if (lower.contains("arrow") || lower.contains("flecha")) return player.getRandom().nextBoolean() ? ":P" : ":)";
        if (lower.contains("sorry") || lower.contains("culpa") || lower.contains("fault") || lower.contains("désol") || lower.contains("미안")) return player.getRandom().nextBoolean() ? ":(" : ":/";
        if (lower.contains("reapare") || lower.contains("retour") || lower.contains("back")) return player.getRandom().nextBoolean() ? ":O" : ":D";
        if (lower.contains("skin") || lower.contains("this is me")) return player.getRandom().nextBoolean() ? ":D" : ":P";
        String[] general = {":)", ":P", "^^", ":D"};
        return general[player.getRandom().nextInt(general.length)];
    }

    /**
     * Skips emoticons and alternative wordings but is still subject to the 1-in-4 chance. Pending
     * healing is dropped because it no longer applies; the health baseline of 0 means the
     * respawned owner's higher health is not read as damage.
     */
    public void handleOwnerKilledByFriendlyFire(ServerPlayer player) {
        String line = switch (getRandom().nextInt(4)) {
            case 1 -> "¡Ahh! ¡Perdón, perdón!";
            case 2 -> "Ahh ! Désolée, désolée !";
            case 3 -> "아! 미안해, 미안해!";
            default -> "Ahh! Sorry sorry!";
        };
        queueNamedCompanionChat(player, companionName, line, false, false);
        pendingFriendlyFireDamage = 0.0f;
        pendingFriendlyFireApology = false;
        peacefulTicksAfterFriendlyFire = 0;
        lastObservedOwnerHealth = 0.0f;
    }

    /**
     * The first call only seeds the baseline. Later, a drop in health counts as friendly fire when
     * the last damage came from this companion or from an arrow it owns; for example, 20 to 14
     * adds 6 to the pending amount.
     */
    private void detectFriendlyFire(ServerPlayer player) {
        float currentHealth = player.getHealth();
        if (lastObservedOwnerHealth < 0.0f) {
            lastObservedOwnerHealth = currentHealth;
            return;
        }

        if (currentHealth < lastObservedOwnerHealth) {
            DamageSource source = player.getLastDamageSource();
            Entity causingEntity = source == null ? null : source.getEntity();
            Entity directEntity = source == null ? null : source.getDirectEntity();
            boolean companionArrow = causingEntity == this || (directEntity instanceof AbstractArrow arrow && arrow.getOwner() == this);
            if (companionArrow) {
                pendingFriendlyFireDamage += lastObservedOwnerHealth - currentHealth;
                pendingFriendlyFireApology = true;
                peacefulTicksAfterFriendlyFire = 0;
                requestReposition(getTarget());
            }
        }
        lastObservedOwnerHealth = currentHealth;
    }

    /**
     * Uses the same filter and the same 40-block box around the owner as target selection.
     */
    private boolean detectsAnyActiveEnemy(ServerPlayer player) {
        AABB search = player.getBoundingBox().inflate(40.0D);
        return !level().getEntitiesOfClass(Mob.class, search, this::isValidDefenseTarget).isEmpty();
    }

    // Heals back friendly-fire damage once the fight is over and the owner is close.
    private void updateFriendlyFireApology(ServerPlayer player) {
        if (!pendingFriendlyFireApology) return;
        if (detectsAnyActiveEnemy(player)) {
            peacefulTicksAfterFriendlyFire = 0;
            return;
        }

        peacefulTicksAfterFriendlyFire++;
        // Needs 20 consecutive ticks with no valid enemy, and the owner within 3 blocks.
        if (peacefulTicksAfterFriendlyFire < 20 || distanceToSqr(player) > 3.0D * 3.0D) return;
        // Heals no more than the owner is missing: 6 pending at 16/20 health heals 4.
        float bandageAmount = Math.min(pendingFriendlyFireDamage, player.getMaxHealth() - player.getHealth());
        if (bandageAmount > 0.0f) player.heal(bandageAmount);
        pendingFriendlyFireDamage = 0.0f;
        pendingFriendlyFireApology = false;
        peacefulTicksAfterFriendlyFire = 0;
        lastObservedOwnerHealth = player.getHealth();
    }

    /**
     * The handoff happens only within 3 blocks. The first call arms a 10-tick slow approach and
     * returns false; later calls count down and return true on the tenth. Leaving the 3-block
     * range resets the countdown, and after a true result the next handoff starts over.
     */
    private boolean approachOwnerBeforeHandoff(ServerPlayer player, int handoffType) {
        if (distanceToSqr(player) > 3.0D * 3.0D) {
            setHandoffTicks(handoffType, 0);
            return false;
        }
        int ticks = getHandoffTicks(handoffType);
        if (ticks <= 0) {
            setHandoffTicks(handoffType, 10);
            getNavigation().moveTo(player, 0.85D);
            return false;
        }
        ticks--;
        setHandoffTicks(handoffType, ticks);
        if (ticks > 0) {
            getNavigation().moveTo(player, 0.85D);
            return false;
        }
        getNavigation().stop();
        return true;
    }

    private int getHandoffTicks(int handoffType) {
        return switch (handoffType) {
            case 1 -> appleHandoffApproachTicks;
            case 2 -> arrowHandoffApproachTicks;
            case 3 -> waterHandoffApproachTicks;
            default -> 0;
        };
    }

    private void setHandoffTicks(int handoffType, int ticks) {
        switch (handoffType) {
            case 1 -> appleHandoffApproachTicks = ticks;
            case 2 -> arrowHandoffApproachTicks = ticks;
            case 3 -> waterHandoffApproachTicks = ticks;
            default -> {
            }
        }
    }

    /**
     * Throws a copy of the stack from 1.15 blocks above the companion's feet toward a point 1.15
     * blocks ahead of the owner's horizontal facing, at 0.32 speed with 0.10 extra lift and a
     * 5-tick pickup delay. Looking straight up or down falls back to facing +Z.
     */
    private void tossSupportItemTowardPlayer(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) return;
        Vec3 look = player.getLookAngle();
        Vec3 horizontalLook = new Vec3(look.x, 0.0D, look.z);
        if (horizontalLook.lengthSqr() < 1.0E-5D) horizontalLook = new Vec3(0.0D, 0.0D, 1.0D);
        else horizontalLook = horizontalLook.normalize();
        Vec3 target = player.position().add(horizontalLook.scale(1.15D)).add(0.0D, 0.35D, 0.0D);
        Vec3 origin = position().add(0.0D, 1.15D, 0.0D);
        Vec3 delta = target.subtract(origin);
        Vec3 velocity = delta.lengthSqr() > 1.0E-5D ? delta.normalize().scale(0.32D) : horizontalLook.scale(0.18D);
        velocity = velocity.add(0.0D, 0.10D, 0.0D);
        ItemEntity item = new ItemEntity(level(), origin.x, origin.y, origin.z, stack.copy());
        item.setDeltaMovement(velocity);
        item.setPickUpDelay(5);
        level().addFreshEntity(item);
    }

    private void updateFireSupport(ServerPlayer player) {
        boolean burning = player.isOnFire();
        long now = level().getGameTime();
        // Only the moment the owner catches fire schedules a bottle, 200 to 300 ticks (10 to 15 s)
        // later, and only when none is pending; the bottle is still given if the fire has gone out
        // by then.
        if (burning && !ownerWasOnFire && waterBottleGiveAt < 0L) waterBottleGiveAt = now + randomBetween(200, 300);
        ownerWasOnFire = burning;

        if (waterBottleGiveAt >= 0L && now >= waterBottleGiveAt) {
            if (!approachOwnerBeforeHandoff(player, 3)) return;
            ItemStack waterBottle = Items.POTION.getDefaultInstance();
            tossSupportItemTowardPlayer(player, waterBottle);
            sendCompanionChat(player, player.getName().getString() + ", aquí agua. Es necessito porque el fuego :^).");
            waterBottleGiveAt = -1L;
        }
    }

    /**
     * Scans every inventory slot for food accepted by isSafeFoodForSupport. After 1200 ticks
     * without any, the counter stays at its threshold while waiting for the handoff, so the apple
     * comes as soon as the owner is close.
     */
    private void updateFoodSupport(ServerPlayer player) {
        boolean hasFood = false;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && isSafeFoodForSupport(stack)) {
                hasFood = true;
                break;
            }
        }
        if (hasFood) {
            noFoodTicks = 0;
            return;
        }

        noFoodTicks++;
        if (noFoodTicks >= 20 * 60) {
            if (!approachOwnerBeforeHandoff(player, 1)) return;
            ItemStack apple = new ItemStack(Items.APPLE);
            tossSupportItemTowardPlayer(player, apple);
            queueNamedCompanionChat(player, companionName, "A apple a day es bueno.", true, true, -80L);
            noFoodTicks = 0;
        }
    }

    /**
     * Needs the bow held for 100 ticks, the owner within 3 blocks, no arrows anywhere in the
     * inventory, and the cooldown stored on the player, which lasts 3600 ticks (3 min) and
     * survives companion respawns. It gives 25 arrows and starts fletching.
     */
    private void updateArrowSupport(ServerPlayer player) {
        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        boolean holdingBow = mainHand.getItem() instanceof BowItem || offHand.getItem() instanceof BowItem;
        if (!holdingBow) {
            ownerBowHoldTicks = 0;
            return;
        }

        if (ownerBowHoldTicks < 100) ownerBowHoldTicks++;
        if (ownerBowHoldTicks < 100 || distanceToSqr(player) > 3.0D * 3.0D) return;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.is(ItemTags.ARROWS)) return;
        }
        long now = player.server.overworld().getGameTime();
        CompoundTag data = player.getPersistentData();
        // A missing key reads as 0, so the first handoff is not delayed.
        long readyAt = data.getLong("HACArrowSupportReadyAt");
        if (now < readyAt) return;
        if (!approachOwnerBeforeHandoff(player, 2)) return;
        ItemStack arrows = new ItemStack(Items.ARROW, 25);
        tossSupportItemTowardPlayer(player, arrows);
        data.putLong("HACArrowSupportReadyAt", now + 3600L);
        startFletchingProcess();
    }

    private boolean isFletching() {
        return fletchingStage >= 0;
    }

    /**
     * A fixed window, not a sliding one: it restarts 1200 ticks after its first shot, so 45 shots
     * within one window start fletching.
     */
    private void recordArrowShot() {
        long now = level().getGameTime();
        if (arrowShotWindowStart < 0L || now - arrowShotWindowStart >= 20L * 60L) {
            arrowShotWindowStart = now;
            arrowsShotInWindow = 0;
        }
        arrowsShotInWindow++;
        if (arrowsShotInWindow >= 45) startFletchingProcess();
    }

    /**
     * Remembers the held bow, or a new bow if something else is held. The first hand transition
     * runs on the next tick.
     */
    private void startFletchingProcess() {
        if (isFletching()) return;
        ItemStack current = getMainHandItem();
        savedFletchingBow = current.getItem() instanceof BowItem ? current.copy() : new ItemStack(Items.BOW);
        fletchingStage = 0;
        fletchingStageTicks = 0;
        fletchingTransitionStep = 0;
        finishingFletching = false;
        fletchingTransitionTicks = 1;
    }

    private void playVisibleMainHandPunch() {
        swing(InteractionHand.MAIN_HAND);
        // Entity event 4 plays the attack animation on clients.
        if (!level().isClientSide) level().broadcastEntityEvent(this, (byte) 4);
    }

    /**
     * Inclusive on both ends: 8 to 14 gives 7 possible values.
     */
    private int randomBetween(int minimum, int maximum) {
        return minimum + getRandom().nextInt(maximum - minimum + 1);
    }

    /**
     * Without an online owner it ends at once. Otherwise transitions count down before stage time,
     * and each stage lasts 600 ticks (30 s). The whole run goes 1 + 20 + 20 + 600 + 1 + 20 + 600 +
     * 1 + 20, about 1283 ticks.
     */
    private void tickFletching(ServerPlayer owner) {
        if (!isFletching()) return;
        if (owner == null) {
            finishFletchingProcessImmediately();
            return;
        }

        if (fletchingTransitionTicks > 0) {
            fletchingTransitionTicks--;
            if (fletchingTransitionTicks == 0) advanceFletchingHandTransition();
            return;
        }

        fletchingStageTicks++;
        if (fletchingStageTicks >= 30 * 20) {
            fletchingStageTicks = 0;
            fletchingStage++;
            fletchingTransitionStep = 0;
            fletchingTransitionTicks = 1;
            if (fletchingStage >= 2) finishingFletching = true;
        }
    }

    /**
     * Swaps hand items one step per transition. Stage 0 empties the main hand, then gives the axe,
     * then the stick, 20 ticks apart. Stage 1 empties the off hand, then gives the feather.
     * Finishing empties the off hand, then restores the bow.
     */
    private void advanceFletchingHandTransition() {
        if (finishingFletching) {
            if (fletchingTransitionStep == 0) {
                setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
                fletchingTransitionStep = 1;
                fletchingTransitionTicks = 20;
            } else {
                ItemStack bow = savedFletchingBow.isEmpty() ? new ItemStack(Items.BOW) : savedFletchingBow.copy();
                setItemSlot(EquipmentSlot.MAINHAND, bow);
                completeFletchingState();
            }
            return;
        }

        if (fletchingStage == 0) {
            if (fletchingTransitionStep == 0) {
                setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                fletchingTransitionStep = 1;
                fletchingTransitionTicks = 20;
            } else if (fletchingTransitionStep == 1) {
                setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_AXE));
                fletchingTransitionStep = 2;
                fletchingTransitionTicks = 20;
            } else {
                setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.STICK));
                fletchingTransitionStep = 0;
            }
        } else if (fletchingStage == 1) {
            if (fletchingTransitionStep == 0) {
                setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
                fletchingTransitionStep = 1;
                fletchingTransitionTicks = 20;
            } else {
                setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.FEATHER));
                fletchingTransitionStep = 0;
            }
        }
    }

    /**
     * Restores the bow and clears the off hand in one step instead of pacing the swaps.
     */
    private void finishFletchingProcessImmediately() {
        ItemStack bow = savedFletchingBow.isEmpty() ? new ItemStack(Items.BOW) : savedFletchingBow.copy();
        setItemSlot(EquipmentSlot.MAINHAND, bow);
        setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        completeFletchingState();
    }

    /**
     * Restarts the shot window so the 45-shot count begins again after fletching, then moves back
     * toward the owner and saves.
     */
    private void completeFletchingState() {
        savedFletchingBow = ItemStack.EMPTY;
        fletchingStage = -1;
        fletchingStageTicks = 0;
        fletchingTransitionTicks = 0;
        fletchingTransitionStep = 0;
        finishingFletching = false;
        arrowShotWindowStart = level().getGameTime();
        arrowsShotInWindow = 0;
        repositionAfterFletching();
        saveStateToOwner();
    }

    /**
     * A height gap over 2.5 blocks is closed by teleporting; otherwise it paths when more than 4
     * blocks away.
     */
    private void repositionAfterFletching() {
        LivingEntity owner = getOwner();
        if (owner == null) return;
        if (Math.abs(getY() - owner.getY()) > 2.5D) teleportSafelyNear(owner);
        else if (distanceToSqr(owner) > 4.0D * 4.0D) getNavigation().moveTo(owner.getX(), owner.getY(), owner.getZ(), 1.40D);
    }

    private boolean isAxeDiveActive() {
        return axeDiveTargetId != null;
    }

    /**
     * Returns only entities that are living and alive, so callers treat dead or unloaded targets
     * as null.
     */
    private LivingEntity getLivingEntityByUuid(UUID id) {
        if (id == null || !(level() instanceof ServerLevel serverLevel)) return null;
        Entity entity = serverLevel.getEntity(id);
        if (entity instanceof LivingEntity living && living.isAlive()) return living;
        return null;
    }

    /**
     * A health drop of more than 0.01 on the tracked target since the last sample resets the miss
     * count, whoever caused it.
     */
    private void updateDownhillShotTracking() {
        LivingEntity tracked = getLivingEntityByUuid(downhillTrackedTargetId);
        if (tracked == null) {
            downhillTrackedTargetId = null;
            downhillShotsWithoutHit = 0;
            downhillTrackedHealth = -1.0f;
            return;
        }
        if (downhillTrackedHealth >= 0.0f && tracked.getHealth() < downhillTrackedHealth - 0.01f) downhillShotsWithoutHit = 0;
        downhillTrackedHealth = tracked.getHealth();
    }

    // Repeated misses at a target below switch to a jumping axe attack.
    private void recordDownhillShot(LivingEntity target) {
        double targetCenterY = target.getBoundingBox().getCenter().y;
        // Targets whose centre is no more than 1 block below the companion's feet are not
        // downhill; at feet height 70, a centre at 68.5 counts.
        if (targetCenterY >= getY() - 1.0D) {
            if (target.getUUID().equals(downhillTrackedTargetId)) downhillShotsWithoutHit = 0;
            return;
        }

        if (!target.getUUID().equals(downhillTrackedTargetId)) {
            downhillTrackedTargetId = target.getUUID();
            downhillShotsWithoutHit = 0;
        }
        downhillTrackedHealth = target.getHealth();
        downhillShotsWithoutHit++;
        // Starts on the sixth counted shot without a hit, if neither fletching nor an axe dive is
        // running.
        if (downhillShotsWithoutHit > 5 && !isFletching() && !isAxeDiveActive()) startAxeDiveAttack(target);
    }

    /**
     * Pauses 40 to 70 ticks before acting, and saves the held weapon so finishAxeDiveAttack can
     * put it back.
     */
    private void startAxeDiveAttack(LivingEntity target) {
        if (target == null || !target.isAlive()) return;
        axeDiveTargetId = target.getUUID();
        axeDivePauseTicks = randomBetween(40, 70);
        axeDiveActionTicks = 0;
        axeDiveJumped = false;
        savedAxeDiveWeapon = getMainHandItem().copy();
        getNavigation().stop();
        setTarget(target);
    }

    /**
     * Cancels when the target dies or stops being valid. After the pause the axe appears. The
     * companion sprints at the target, makes one jump of 0.48 up and 0.28 forward, and strikes
     * within 3 blocks while falling or after 24 action ticks; it gives up after 100.
     */
    private void tickAxeDiveAttack() {
        if (!isAxeDiveActive()) return;
        LivingEntity target = getLivingEntityByUuid(axeDiveTargetId);
        if (target == null || !isValidDefenseTarget(target)) {
            finishAxeDiveAttack();
            return;
        }

        setTarget(target);
        getLookControl().setLookAt(target, 60.0f, 60.0f);
        if (axeDivePauseTicks > 0) {
            axeDivePauseTicks--;
            getNavigation().stop();
            if (axeDivePauseTicks == 0) setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_AXE));
            return;
        }

        axeDiveActionTicks++;
        getNavigation().moveTo(target, 1.50D);
        setSprinting(true);
        if (!axeDiveJumped && onGround()) {
            Vec3 toward = target.position().subtract(position());
            Vec3 horizontal = new Vec3(toward.x, 0.0D, toward.z);
            if (horizontal.lengthSqr() > 0.01D) horizontal = horizontal.normalize().scale(0.28D);
            setDeltaMovement(horizontal.x, 0.48D, horizontal.z);
            hasImpulse = true;
            axeDiveJumped = true;
        }

        boolean descending = axeDiveJumped && getDeltaMovement().y < -0.02D;
        if (distanceToSqr(target) <= 3.0D * 3.0D && (descending || axeDiveActionTicks > 24)) {
            // With 4 attack damage, the 1.45 multiplier deals 5.8.
            performAxeStrike(target, 1.45f, 1.25D);
            finishAxeDiveAttack();
        } else if (axeDiveActionTicks > 100) {
            finishAxeDiveAttack();
        }
    }

    /**
     * Puts back the saved weapon, or a bow if nothing was saved and no bow is held, and clears
     * downhill tracking so misses are counted afresh.
     */
    private void finishAxeDiveAttack() {
        if (!savedAxeDiveWeapon.isEmpty()) setItemSlot(EquipmentSlot.MAINHAND, savedAxeDiveWeapon.copy());
        else if (!(getMainHandItem().getItem() instanceof BowItem)) setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        savedAxeDiveWeapon = ItemStack.EMPTY;
        axeDiveTargetId = null;
        axeDivePauseTicks = 0;
        axeDiveActionTicks = 0;
        axeDiveJumped = false;
        downhillShotsWithoutHit = 0;
        downhillTrackedTargetId = null;
        downhillTrackedHealth = -1.0f;
        setSprinting(false);
    }

    /**
     * Runs only while fletching with an axe in the main hand. It picks the nearest valid mob
     * within 3 blocks of the companion's hitbox, makes one 0.42 jump, and strikes within 3 blocks
     * while falling or after 16 ticks. Either a strike or the 40-tick timeout starts a 60-tick
     * cooldown.
     */
    private void tickFletchingJumpCrit() {
        if (!isFletching() || !(getMainHandItem().getItem() instanceof AxeItem)) return;
        LivingEntity target = getLivingEntityByUuid(fletchingCritTargetId);
        if (target == null || !isValidDefenseTarget(target) || distanceToSqr(target) > 3.5D * 3.5D) {
            clearFletchingCritState();
            if (fletchingCritCooldown > 0) return;
            target = level().getEntitiesOfClass(Mob.class, getBoundingBox().inflate(3.0D), this::isValidDefenseTarget)
                    .stream()
                    .min(Comparator.comparingDouble(this::distanceToSqr))
                    .orElse(null);
            if (target == null) return;
            fletchingCritTargetId = target.getUUID();
            fletchingCritAirTicks = 0;
            fletchingCritJumped = false;
        }

        getLookControl().setLookAt(target, 60.0f, 60.0f);
        fletchingCritAirTicks++;
        if (!fletchingCritJumped && onGround()) {
            Vec3 toward = target.position().subtract(position());
            Vec3 horizontal = new Vec3(toward.x, 0.0D, toward.z);
            if (horizontal.lengthSqr() > 0.01D) horizontal = horizontal.normalize().scale(0.18D);
            setDeltaMovement(horizontal.x, 0.42D, horizontal.z);
            hasImpulse = true;
            fletchingCritJumped = true;
        }

        boolean descending = fletchingCritJumped && getDeltaMovement().y < -0.02D;
        if (distanceToSqr(target) <= 3.0D * 3.0D && (descending || fletchingCritAirTicks > 16)) {
            performAxeStrike(target, 1.50f, target instanceof Creeper ? 1.65D : 1.25D);
            fletchingCritCooldown = 60;
            clearFletchingCritState();
        } else if (fletchingCritAirTicks > 40) {
            fletchingCritCooldown = 60;
            clearFletchingCritState();
        }
    }

    private void clearFletchingCritState() {
        fletchingCritTargetId = null;
        fletchingCritAirTicks = 0;
        fletchingCritJumped = false;
    }

    /**
     * Strikes at attack damage times the multiplier. Only a hit that lands applies knockback,
     * queues the follow-up arrow and, in AFK mode, records the creeper hit.
     */
    private void performAxeStrike(LivingEntity target, float damageMultiplier, double knockback) {
        if (target == null || !target.isAlive()) return;
        faceTargetForMelee(target, 55.0f);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * damageMultiplier;
        if (target.hurt(damageSources().mobAttack(this), damage)) {
            double dx = target.getX() - getX();
            double dz = target.getZ() - getZ();
            target.knockback(knockback, -dx, -dz);
            queueMeleeFollowUpArrow(target);
            if (target instanceof Creeper creeper && stationaryCreeperProtection) onAfkCreeperMeleeHit(creeper);
        }
    }


    /**
     * Turns the body at most maxBodyTurn degrees toward the target, and the head up to 20 degrees
     * more, capped at 75. Yaw is atan2(dz, dx) in degrees minus 90, so a target straight toward +Z
     * gives 90 - 90 = 0.
     */
    private void faceTargetForMelee(LivingEntity target, float maxBodyTurn) {
        if (target == null) return;
        getLookControl().setLookAt(target, 65.0f, 65.0f);
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        if (dx * dx + dz * dz < 1.0E-5D) return;
        float wantedYaw = (float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0f;
        float turnedYaw = Mth.approachDegrees(getYRot(), wantedYaw, maxBodyTurn);
        setYRot(turnedYaw);
        yBodyRot = turnedYaw;
        setYHeadRot(Mth.approachDegrees(getYHeadRot(), wantedYaw, Math.min(75.0f, maxBodyTurn + 20.0f)));
    }

    /**
     * A newer hit replaces any arrow already queued for an earlier target.
     */
    private void queueMeleeFollowUpArrow(LivingEntity target) {
        if (target == null || !target.isAlive()) return;
        meleeFollowUpArrowTargetId = target.getUUID();
        meleeFollowUpArrowTicks = 10;
    }

    /**
     * Fires once when the 10-tick countdown reaches zero, and only if the target still exists and
     * is valid.
     */
    private void tickMeleeFollowUpArrow() {
        if (meleeFollowUpArrowTicks <= 0) return;
        meleeFollowUpArrowTicks--;
        if (meleeFollowUpArrowTicks > 0) return;
        UUID targetId = meleeFollowUpArrowTargetId;
        meleeFollowUpArrowTargetId = null;
        if (targetId == null || !(level() instanceof ServerLevel serverLevel)) return;
        Entity entity = serverLevel.getEntity(targetId);
        if (!(entity instanceof LivingEntity target) || !target.isAlive() || !isValidDefenseTarget(target)) return;
        shootIndependentMeleeFollowUpArrow(target);
    }

    /**
     * Uses a new bow stack whatever is in hand, so the follow-up can fire while holding the axe.
     * Lead is distance / 2.7 ticks, capped at 6, aimed at 62% of the target's height. If the owner
     * is in the path, the shot is skipped without repositioning.
     */
    private void shootIndependentMeleeFollowUpArrow(LivingEntity target) {
        LivingEntity owner = getOwner();
        if (owner == null || target == null || !target.isAlive()) return;
        ItemStack bow = new ItemStack(Items.BOW);
        AbstractArrow arrow = ProjectileUtil.getMobArrow(this, new ItemStack(Items.ARROW), 1.0f, bow);
        Vec3 start = getBowShotOrigin();
        arrow.setPos(start.x, start.y, start.z);

        Vec3 velocity = target.getDeltaMovement();
        double distance = start.distanceTo(target.position());
        double leadTicks = Mth.clamp(distance / 2.70D, 0.0D, 6.0D);
        double aimX = target.getX() + velocity.x * leadTicks;
        double aimY = target.getBoundingBox().minY + target.getBbHeight() * 0.62D + velocity.y * leadTicks;
        double aimZ = target.getZ() + velocity.z * leadTicks;
        Vec3 aim = new Vec3(aimX, aimY, aimZ);

        // Never shoot if the owner is in the line of fire.
        AABB ownerSafetyBox = owner.getBoundingBox().inflate(0.45D);
        if (ownerSafetyBox.clip(start, aim).isPresent()) return;
        faceTargetForMelee(target, 30.0f);

        double dx = aimX - start.x;
        double dz = aimZ - start.z;
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        double arrowSpeed = 3.0D;
        double flightTicks = horizontalDistance / arrowSpeed;
        // Gravity compensation grows with the square of flight time: 12 blocks horizontally at
        // speed 3 is 4 ticks, adding 0.034 × 16 + 0.08 = 0.624.
        double dy = (aimY - start.y) + 0.034D * flightTicks * flightTicks + 0.08D;
        arrow.shoot(dx, dy, dz, (float) arrowSpeed, 0.02f);
        playSound(SoundEvents.SKELETON_SHOOT, 0.85f, 1.05f);
        level().addFreshEntity(arrow);
        recordArrowShot();
    }

    /**
     * Needs a food component and rejects the listed raw meats, raw fish, rotten flesh and spider
     * eye.
     */
    private static boolean isSafeFoodForSupport(ItemStack stack) {
        if (!stack.has(DataComponents.FOOD)) return false;
        return !stack.is(Items.ROTTEN_FLESH)
                && !stack.is(Items.SPIDER_EYE)
                && !stack.is(Items.BEEF)
                && !stack.is(Items.CHICKEN)
                && !stack.is(Items.COD)
                && !stack.is(Items.MUTTON)
                && !stack.is(Items.PORKCHOP)
                && !stack.is(Items.RABBIT)
                && !stack.is(Items.SALMON)
                && !stack.is(Items.TROPICAL_FISH)
                && !stack.is(Items.PUFFERFISH);
    }

    /**
     * FollowOwnerGoal pauses its pathing while this is true.
     */
    private boolean isRepositioning() {
        return repositionTicks > 0 || (stationaryCreeperProtection && afkCreeperId != null);
    }

    /**
     * Any change of the owner's block resets the counter and clears AFK creeper state. Staying on
     * the same block for 100 ticks (5 s) turns protection on.
     */
    private void updateStationaryCreeperProtection(ServerPlayer owner) {
        BlockPos current = owner.blockPosition();
        if (lastOwnerBlockPos == null || !lastOwnerBlockPos.equals(current)) {
            lastOwnerBlockPos = current;
            ownerStationaryTicks = 0;
            stationaryCreeperProtection = false;
            afkCreeperId = null;
            afkCreeperEvaluationTicks = 0;
            afkCreeperRetreatTicks = 0;
            afkCreeperMeleeCompleted = false;
        } else {
            ownerStationaryTicks++;
        }
        stationaryCreeperProtection = ownerStationaryTicks >= 100;
    }

    private Creeper getAfkCreeper() {
        if (afkCreeperId == null || !(level() instanceof ServerLevel serverLevel)) return null;
        Entity entity = serverLevel.getEntity(afkCreeperId);
        return entity instanceof Creeper creeper && creeper.isAlive() ? creeper : null;
    }

    /**
     * Starts the 8-tick check of how far the creeper was knocked back, and marks the single hit as
     * done so the melee goal does not strike it again.
     */
    private void onAfkCreeperMeleeHit(Creeper creeper) {
        afkCreeperId = creeper.getUUID();
        afkCreeperHitPosition = creeper.position();
        afkCreeperEvaluationTicks = 8;
        afkCreeperRetreatTicks = 0;
        afkCreeperMeleeCompleted = true;
    }

    // Hit the creeper once, check how far it was knocked back, then back off if still close.
    private void handleStationaryCreeperProtection() {
        Creeper creeper = getAfkCreeper();
        LivingEntity owner = getOwner();
        // The routine ends when the creeper is gone or more than 10 blocks from the owner.
        if (creeper == null || owner == null || creeper.distanceToSqr(owner) > 10.0D * 10.0D) {
            afkCreeperId = null;
            afkCreeperEvaluationTicks = 0;
            afkCreeperRetreatTicks = 0;
            afkCreeperMeleeCompleted = false;
            return;
        }

        setTarget(creeper);
        getLookControl().setLookAt(creeper, 45.0f, 45.0f);
        if (afkCreeperEvaluationTicks > 0) {
            afkCreeperEvaluationTicks--;
            if (afkCreeperEvaluationTicks == 0 && afkCreeperHitPosition != null) {
                double displaced = creeper.position().distanceToSqr(afkCreeperHitPosition);
                // Example: a creeper knocked back only 1.5 blocks (under 2) triggers a 20-tick
                // retreat; so does the companion being within 3.5 blocks of it.
                if (displaced < 2.0D * 2.0D || distanceToSqr(creeper) < 3.5D * 3.5D) afkCreeperRetreatTicks = 20;
                afkCreeperHitPosition = null;
            }
            return;
        }

        if (afkCreeperRetreatTicks > 0) {
            afkCreeperRetreatTicks--;
            Vec3 away = position().subtract(creeper.position());
            away = new Vec3(away.x, 0.0D, away.z);
            if (away.lengthSqr() < 0.01D) away = new Vec3(1.0D, 0.0D, 0.0D);
            // The retreat point is recomputed each tick 3.5 blocks farther along the away
            // direction, so the companion keeps moving off.
            Vec3 destination = position().add(away.normalize().scale(3.5D));
            getNavigation().moveTo(destination.x, destination.y, destination.z, 1.55D);
            setSprinting(true);
            if (afkCreeperRetreatTicks == 0) {
                afkCreeperMeleeCompleted = false;
                afkCreeperHitPosition = null;
                afkCreeperEvaluationTicks = 0;
            }
            return;
        }

        double distanceSqr = distanceToSqr(creeper);
        // Before the hit it closes to the melee goal's 2.6-block reach; after the hit it holds
        // still until the next cycle.
        if (!afkCreeperMeleeCompleted && distanceSqr > 2.6D * 2.6D) {
            getNavigation().moveTo(creeper, 1.50D);
            setSprinting(true);
        } else {
            getNavigation().stop();
            setSprinting(false);
        }
    }

    /**
     * With 4 attack damage, a creeper at 4.25 health or less counts as killable in one hit.
     */
    private boolean canFinishCreeperInOneHit(Creeper creeper) {
        return creeper.getHealth() <= (float) getAttributeValue(Attributes.ATTACK_DAMAGE) + 0.25f;
    }

    /**
     * Takes the nearest valid creeper within 7 blocks of the companion. A primed creeper within
     * 3.2 blocks is engaged and approached, a one-hit kill within 3.2 becomes the target, and a
     * primed creeper within 6.5 schedules a dodge in 10 ticks when none is pending.
     */
    private void handleCreeperEmergency() {
        Creeper creeper = level().getEntitiesOfClass(Creeper.class, getBoundingBox().inflate(7.0D), this::isValidDefenseTarget)
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        if (creeper == null) return;

        double distanceSqr = distanceToSqr(creeper);
        boolean primed = creeper.getSwellDir() > 0;
        if (primed && distanceSqr <= 3.2D * 3.2D) {
            setTarget(creeper);
            getNavigation().moveTo(creeper, 1.35D);
            return;
        }
        if (canFinishCreeperInOneHit(creeper) && distanceSqr <= 3.2D * 3.2D) {
            setTarget(creeper);
            return;
        }
        if (primed && distanceSqr <= 6.5D * 6.5D && pendingCreeperExplosionCenter == null && creeperExplosionReactionTicks <= 0) {
            pendingCreeperExplosionCenter = creeper.position();
            creeperExplosionReactionTicks = 10;
        }
    }

    /**
     * Reacts to explosions within 6.5 blocks, unless a dodge is already pending or counting down.
     */
    public void onCreeperExplosion(Vec3 explosionCenter) {
        if (explosionCenter == null || !isAlive()) return;
        if (position().distanceToSqr(explosionCenter) > 6.5D * 6.5D) return;
        if (pendingCreeperExplosionCenter != null || creeperExplosionReactionTicks > 0) return;
        pendingCreeperExplosionCenter = explosionCenter;
        creeperExplosionReactionTicks = 10;
    }

    /**
     * After the delay it runs 5.5 blocks away horizontally. If that direction is within about 45
     * degrees of the owner's direction (dot product over 0.70), it turns 90 degrees.
     */
    private void tickCreeperExplosionReaction() {
        if (creeperExplosionReactionTicks <= 0) return;
        creeperExplosionReactionTicks--;
        if (creeperExplosionReactionTicks > 0 || pendingCreeperExplosionCenter == null) return;

        Vec3 away = position().subtract(pendingCreeperExplosionCenter);
        away = new Vec3(away.x, 0.0D, away.z);
        if (away.lengthSqr() < 0.01D) away = new Vec3(1.0D, 0.0D, 0.0D);
        away = away.normalize();
        LivingEntity owner = getOwner();
        if (owner != null) {
            Vec3 ownerDirection = owner.position().subtract(position());
            ownerDirection = new Vec3(ownerDirection.x, 0.0D, ownerDirection.z);
            // Flee sideways rather than straight into the owner.
            if (ownerDirection.lengthSqr() > 0.01D && away.dot(ownerDirection.normalize()) > 0.70D) {
                // Swapping the components as (-z, x) turns the vector 90 degrees in the horizontal
                // plane.
                away = new Vec3(-away.z, 0.0D, away.x);
            }
        }
        Vec3 destination = position().add(away.scale(5.5D));
        getNavigation().moveTo(destination.x, destination.y, destination.z, 1.35D);
        setSprinting(true);
        creeperAvoidTicks = 12;
        pendingCreeperExplosionCenter = null;
    }

    /**
     * Moves to a point beside the owner, 4.5 blocks to one side (chosen by tick parity) and 2
     * blocks toward the companion's side. Example: owner at the origin and companion at (5, 0, 0)
     * on an even tick gives (2, 0, 4.5). If the two overlap, the line to the target sets the
     * direction.
     */
    private void requestReposition(LivingEntity target) {
        LivingEntity owner = getOwner();
        if (owner == null || isGuarding()) return;
        Vec3 ownerToMob = position().subtract(owner.position());
        Vec3 horizontal = new Vec3(ownerToMob.x, 0.0D, ownerToMob.z);
        if (horizontal.lengthSqr() < 0.01D && target != null) {
            Vec3 targetOffset = target.position().subtract(owner.position());
            horizontal = new Vec3(-targetOffset.z, 0.0D, targetOffset.x);
        }
        if (horizontal.lengthSqr() < 0.01D) horizontal = new Vec3(1.0D, 0.0D, 0.0D);
        horizontal = horizontal.normalize();
        Vec3 side = new Vec3(-horizontal.z, 0.0D, horizontal.x);
        double sign = ((tickCount & 1) == 0) ? 1.0D : -1.0D;
        Vec3 destination = owner.position().add(side.scale(4.5D * sign)).add(horizontal.scale(2.0D));
        getNavigation().moveTo(destination.x, destination.y, destination.z, 1.35D);
        repositionTicks = 35;
    }

    private boolean tickElytraGlideTowardOwner(LivingEntity owner) {
        ItemStack chest = getItemBySlot(EquipmentSlot.CHEST);
        // Needs an elytra with at least two points of durability left, or one that cannot be
        // damaged.
        boolean usableElytra = chest.is(Items.ELYTRA) && (!chest.isDamageableItem() || chest.getDamageValue() < chest.getMaxDamage() - 1);
        // Glides when airborne and out of water, either already gliding or falling: downward speed
        // over 0.08 or a fall distance over 1.
        boolean shouldGlide = usableElytra && owner != null && !onGround() && !isInWater() && (elytraGliding || getDeltaMovement().y < -0.08D || fallDistance > 1.0F);
        if (!shouldGlide) {
            if (elytraGliding) setSharedFlag(7, false);
            elytraGliding = false;
            return false;
        }

        elytraGliding = true;
        // Shared flag 7 is the fall-flying (elytra) state.
        setSharedFlag(7, true);
        getNavigation().stop();
        Vec3 toOwner = owner.getBoundingBox().getCenter().subtract(position());
        Vec3 horizontal = new Vec3(toOwner.x, 0.0D, toOwner.z);
        double horizontalDistance = horizontal.length();
        Vec3 direction = horizontalDistance > 0.001D ? horizontal.scale(1.0D / horizontalDistance) : getViewVector(1.0F).multiply(1.0D, 0.0D, 1.0D).normalize();
        if (direction.lengthSqr() < 1.0E-4D) direction = new Vec3(0.0D, 0.0D, 1.0D);
        // Speed grows with distance: 10 blocks gives 0.40, and the 0.52 cap is reached at 20
        // blocks. Velocity moves 18% of the way toward it each tick.
        double desiredHorizontalSpeed = Mth.clamp(0.28D + horizontalDistance * 0.012D, 0.28D, 0.52D);
        Vec3 motion = getDeltaMovement();
        double nextX = Mth.lerp(0.18D, motion.x, direction.x * desiredHorizontalSpeed);
        double nextZ = Mth.lerp(0.18D, motion.z, direction.z * desiredHorizontalSpeed);
        double verticalDifference = (owner.getY() + 1.0D) - getY();
        double desiredY;
        // The vertical target aims about one block above the owner: climb slightly if far below,
        // sink slowly when close, and sink faster when far above.
        if (verticalDifference > 3.0D) desiredY = 0.035D;
        else if (verticalDifference > 0.5D) desiredY = -0.015D;
        else if (verticalDifference < -5.0D) desiredY = -0.16D;
        else if (verticalDifference < -1.0D) desiredY = -0.11D;
        else desiredY = -0.055D;
        double nextY = Mth.lerp(0.14D, motion.y, desiredY);
        setDeltaMovement(nextX, nextY, nextZ);
        float desiredYaw = (float) (Mth.atan2(direction.z, direction.x) * (180.0D / Math.PI)) - 90.0f;
        float nextYaw = Mth.rotLerp(0.25f, getYRot(), desiredYaw);
        setYRot(nextYaw);
        yBodyRot = nextYaw;
        setYHeadRot(nextYaw);
        // Pitch points the nose toward the owner's height, clamped between 18 degrees up and 28
        // degrees down.
        float desiredPitch = (float) (-Mth.atan2(verticalDifference, Math.max(1.0D, horizontalDistance)) * (180.0D / Math.PI));
        setXRot(Mth.rotLerp(0.15f, getXRot(), Mth.clamp(desiredPitch, -18.0f, 28.0f)));
        fallDistance = 0.0F;
        return true;
    }

    /**
     * When boarding it swims to the boat and stops within 0.65 blocks; otherwise it circles near
     * the owner and stops within 2.75 blocks, at a slower speed.
     */
    private void swimNaturallyAroundOwnerBoat(LivingEntity owner, Entity boat, boolean boarding) {
        Vec3 destination = boarding ? boat.position() : owner.position();
        Vec3 horizontal = new Vec3(destination.x - getX(), 0.0D, destination.z - getZ());
        double horizontalDistance = horizontal.length();
        Vec3 motion = getDeltaMovement();
        double stopDistance = boarding ? 0.65D : 2.75D;
        double desiredSpeed = 0.0D;
        Vec3 direction = Vec3.ZERO;
        if (horizontalDistance > stopDistance && horizontalDistance > 0.001D) {
            direction = horizontal.scale(1.0D / horizontalDistance);
            if (boarding) desiredSpeed = Mth.clamp(0.22D + horizontalDistance * 0.010D, 0.22D, 0.34D);
            else desiredSpeed = Mth.clamp(0.14D + horizontalDistance * 0.005D, 0.14D, 0.24D);
        }

        double nextX = Mth.lerp(boarding ? 0.34D : 0.24D, motion.x, direction.x * desiredSpeed);
        double nextZ = Mth.lerp(boarding ? 0.34D : 0.24D, motion.z, direction.z * desiredSpeed);
        // Vertical speed follows the boat's height, rising at up to 0.13 when the companion is
        // more than half a block below it.
        double verticalDifference = boat.getY() - getY();
        double targetY;
        if (verticalDifference > 0.5D) targetY = Mth.clamp(verticalDifference * 0.055D, 0.045D, 0.13D);
        else if (verticalDifference < -1.0D) targetY = Mth.clamp(verticalDifference * 0.025D, -0.06D, -0.015D);
        else targetY = 0.035D;
        double nextY = Mth.lerp(0.20D, motion.y, targetY);
        setDeltaMovement(nextX, nextY, nextZ);

        if (horizontalDistance > 0.05D && direction.lengthSqr() > 0.0D) {
            float desiredYaw = (float) (Mth.atan2(direction.z, direction.x) * (180.0D / Math.PI)) - 90.0f;
            float nextYaw = Mth.rotLerp(0.35f, getYRot(), desiredYaw);
            setYRot(nextYaw);
            yBodyRot = nextYaw;
            setYHeadRot(nextYaw);
        }

        if (horizontalDistance <= stopDistance) {
            // Inside the stop radius, horizontal speed is damped by 28% each tick so the companion
            // settles instead of bumping into the boat.
            setDeltaMovement(getDeltaMovement().multiply(0.72D, 1.0D, 0.72D));
        }
        setSprinting(boarding || horizontalDistance > 5.0D);
        fallDistance = 0.0F;
    }

    /**
     * Steers velocity directly toward the owner. The stop radius is 2.5 blocks when the owner
     * swims and 1.6 when the owner is on land; in the land case it also repaths every 8 ticks so
     * navigation can lead it ashore.
     */
    private void swimNaturallyToward(LivingEntity owner) {
        Vec3 horizontal = new Vec3(owner.getX() - getX(), 0.0D, owner.getZ() - getZ());
        double horizontalDistance = horizontal.length();
        Vec3 motion = getDeltaMovement();
        boolean ownerInWater = owner.isInWater();
        double stopDistance = ownerInWater ? 2.50D : 1.60D;
        double desiredSpeed = 0.0D;
        Vec3 direction = Vec3.ZERO;
        if (horizontalDistance > stopDistance && horizontalDistance > 0.001D) {
            direction = horizontal.scale(1.0D / horizontalDistance);
            desiredSpeed = ownerInWater
                    ? Mth.clamp(0.15D + horizontalDistance * 0.006D, 0.15D, 0.27D)
                    : Mth.clamp(0.18D + horizontalDistance * 0.008D, 0.18D, 0.31D);
        }

        double nextX = Mth.lerp(ownerInWater ? 0.22D : 0.28D, motion.x, direction.x * desiredSpeed);
        double nextZ = Mth.lerp(ownerInWater ? 0.22D : 0.28D, motion.z, direction.z * desiredSpeed);
        double verticalDifference = owner.getY() - getY();
        double targetY;
        if (ownerInWater) {
            if (verticalDifference > 2.5D) targetY = 0.055D;
            else if (verticalDifference < -3.5D) targetY = -0.035D;
            else targetY = 0.020D;
        } else {
            // Example: an owner 2 blocks higher on land gives 0.07 + 0.05 = 0.12 rising speed.
            if (verticalDifference > 0.5D) targetY = Mth.clamp(0.07D + verticalDifference * 0.025D, 0.07D, 0.16D);
            else targetY = 0.075D;
            if (tickCount % 8 == 0 || getNavigation().isDone()) getNavigation().moveTo(owner, 1.25D);
        }
        double nextY = Mth.lerp(ownerInWater ? 0.12D : 0.24D, motion.y, targetY);
        setDeltaMovement(nextX, nextY, nextZ);

        if (horizontalDistance > 0.05D && direction.lengthSqr() > 0.0D) {
            float desiredYaw = (float) (Mth.atan2(direction.z, direction.x) * (180.0D / Math.PI)) - 90.0f;
            float nextYaw = Mth.rotLerp(0.35f, getYRot(), desiredYaw);
            setYRot(nextYaw);
            yBodyRot = nextYaw;
            setYHeadRot(nextYaw);
        }
        if (horizontalDistance <= stopDistance) {
            setDeltaMovement(getDeltaMovement().multiply(0.78D, 1.0D, 0.78D));
        }
        setSprinting(horizontalDistance > (ownerInWater ? 4.5D : 3.0D));
        fallDistance = 0.0F;
    }

    /**
     * The arrow starts 0.3 below eye height, 0.72 blocks ahead, and 0.38 blocks sideways along the
     * horizontal perpendicular, as if from a held bow.
     */
    private Vec3 getBowShotOrigin() {
        Vec3 look = getViewVector(1.0F).normalize();
        Vec3 horizontalLook = new Vec3(look.x, 0.0D, look.z);
        if (horizontalLook.lengthSqr() < 1.0E-4D) {
            // When looking straight up or down, the horizontal facing comes from yaw as (-sin, 0,
            // cos).
            float yawRadians = getYRot() * ((float) Math.PI / 180.0f);
            horizontalLook = new Vec3(-Mth.sin(yawRadians), 0.0D, Mth.cos(yawRadians));
        } else {
            horizontalLook = horizontalLook.normalize();
        }
        Vec3 bowSide = new Vec3(-horizontalLook.z, 0.0D, horizontalLook.x);
        return new Vec3(getX(), getEyeY() - 0.30D, getZ())
                .add(horizontalLook.scale(0.72D))
                .add(bowSide.scale(0.38D));
    }

    /**
     * Shoots straight at the fireball's predicted point at speed 4.2 with no spread and no gravity
     * compensation, leading by distance / 4.2 ticks up to 5. If no bow is held it equips one and
     * skips this shot.
     */
    private boolean shootAtFireball(LargeFireball fireball) {
        if (isInWater() || (isPassenger() && isBoatLike(getVehicle()))) return false;
        if (!ensureValidBowForRangedAttack()) return false;

        ItemStack bow = getMainHandItem();
        AbstractArrow arrow = ProjectileUtil.getMobArrow(this, new ItemStack(Items.ARROW), 1.0f, bow);
        Vec3 start = getBowShotOrigin();
        arrow.setPos(start.x, start.y, start.z);
        Vec3 velocity = fireball.getDeltaMovement();
        double distance = start.distanceTo(fireball.position());
        double leadTicks = Mth.clamp(distance / 4.20D, 0.0D, 5.0D);
        Vec3 aim = fireball.position().add(velocity.scale(leadTicks));
        Vec3 direction = aim.subtract(start);
        arrow.shoot(direction.x, direction.y, direction.z, 4.20f, 0.0f);
        playSound(SoundEvents.SKELETON_SHOOT, 1.0f, 1.15f);
        level().addFreshEntity(arrow);
        recordArrowShot();
        return true;
    }

    /**
     * Treats the fireball as a threat when the owner is within 48 blocks, ahead of its motion, and
     * within 4 blocks of its straight line. Example: 10 blocks ahead and 3 to the side gives 109 -
     * 100 = 9, which is under 16.
     */
    private boolean isFireballThreateningOwner(LargeFireball fireball, LivingEntity owner) {
        Vec3 velocity = fireball.getDeltaMovement();
        if (velocity.lengthSqr() < 0.0001D) return false;
        Vec3 toOwner = owner.getBoundingBox().getCenter().subtract(fireball.position());
        if (toOwner.lengthSqr() > 48.0D * 48.0D) return false;
        Vec3 direction = velocity.normalize();
        double forwardDistance = toOwner.dot(direction);
        if (forwardDistance <= 0.0D) return false;
        double missDistanceSqr = toOwner.lengthSqr() - forwardDistance * forwardDistance;
        return missDistanceSqr <= 4.0D * 4.0D;
    }

    /**
     * Any own arrow within 1.1 blocks of a threatening fireball removes both. Then, at most every
     * 6 ticks, it shoots at the nearest threatening fireball it has not already fired at; the set
     * drops fireballs that no longer exist.
     */
    private void handleGhastFireballInterception() {
        if (isFletching() || isAxeDiveActive() || isInWater() || (isPassenger() && isBoatLike(getVehicle()))) return;
        LivingEntity owner = getOwner();
        if (owner == null) return;

        AABB search = getBoundingBox().inflate(48.0D);
        List<LargeFireball> fireballs = level().getEntitiesOfClass(LargeFireball.class, search,
                fireball -> fireball.isAlive() && isFireballThreateningOwner(fireball, owner));
        // An own arrow touching a fireball destroys both.
        for (LargeFireball fireball : fireballs) {
            AABB collisionArea = fireball.getBoundingBox().inflate(1.1D);
            AbstractArrow interceptor = level().getEntitiesOfClass(AbstractArrow.class, collisionArea,
                    arrow -> arrow.isAlive() && arrow.getOwner() == this).stream().findFirst().orElse(null);
            if (interceptor != null) {
                interceptor.discard();
                fireball.discard();
                level().levelEvent(2004, fireball.blockPosition(), 0);
            }
        }
        if (level() instanceof ServerLevel serverLevel) {
            interceptedGhastFireballs.removeIf(id -> {
                Entity entity = serverLevel.getEntity(id);
                return !(entity instanceof LargeFireball) || !entity.isAlive();
            });
        }
        if (fireballInterceptCooldown > 0) return;
        LargeFireball closest = fireballs.stream()
                .filter(Entity::isAlive)
                .filter(fireball -> !interceptedGhastFireballs.contains(fireball.getUUID()))
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
        if (closest == null) return;
        getLookControl().setLookAt(closest, 90.0f, 90.0f);
        if (shootAtFireball(closest)) {
            interceptedGhastFireballs.add(closest.getUUID());
            fireballInterceptCooldown = 6;
        }
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        if (isFletching() || isAxeDiveActive() || isInWater() || (isPassenger() && isBoatLike(getVehicle()))) return;
        LivingEntity owner = getOwner();
        if (owner == null || !isValidDefenseTarget(target)) {
            setTarget(null);
            return;
        }
        if (!ensureValidBowForRangedAttack()) return;

        ItemStack bow = getMainHandItem();
        AbstractArrow arrow = ProjectileUtil.getMobArrow(this, new ItemStack(Items.ARROW), power, bow);
        Vec3 start = getBowShotOrigin();
        arrow.setPos(start.x, start.y, start.z);

        Vec3 targetVelocity = target.getDeltaMovement();
        double directDistance = start.distanceTo(target.position());
        double estimatedFlightTicks = Mth.clamp(directDistance / 2.50D, 0.0D, 8.0D);
        double aimX = target.getX() + targetVelocity.x * estimatedFlightTicks;
        double aimY = target.getBoundingBox().minY + target.getBbHeight() * 0.68D + targetVelocity.y * estimatedFlightTicks;
        double aimZ = target.getZ() + targetVelocity.z * estimatedFlightTicks;
        Vec3 aim = new Vec3(aimX, aimY, aimZ);

        AABB ownerSafetyBox = owner.getBoundingBox().inflate(0.45D);
        if (ownerSafetyBox.clip(start, aim).isPresent()) {
            requestReposition(target);
            return;
        }

        double dx = aimX - start.x;
        double dz = aimZ - start.z;
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        double arrowSpeed = 3.0D;
        double flightTicks = horizontalDistance / arrowSpeed;
        // Example: 15 blocks horizontally is 5 ticks at speed 3, adding 0.034 × 25 + 0.08 = 0.93.
        double gravityCompensation = 0.034D * flightTicks * flightTicks + 0.08D;
        double dy = (aimY - start.y) + gravityCompensation;
        arrow.shoot(dx, dy, dz, (float) arrowSpeed, 0.02f);
        playSound(SoundEvents.SKELETON_SHOOT, 1.0f, 1.0f);
        level().addFreshEntity(arrow);
        recordArrowShot();
        // Each shot feeds the fletching window and the downhill miss count.
        recordDownhillShot(target);
    }

    /**
     * Without a bow in hand it equips a new one and saves, but returns false, so the caller skips
     * this shot and fires on a later tick.
     */
    private boolean ensureValidBowForRangedAttack() {
        if (getMainHandItem().getItem() instanceof BowItem) return true;
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        saveStateToOwner();
        return false;
    }

    /**
     * Spawns a copy at 65% of body height, 0.55 blocks ahead, thrown forward with a 10-tick pickup
     * delay.
     */
    private void dropItemForward(ItemStack stack) {
        if (stack.isEmpty() || level().isClientSide) return;
        Vec3 look = getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
        if (horizontal.lengthSqr() < 1.0E-4D) {
            float yaw = getYRot() * ((float) Math.PI / 180.0f);
            horizontal = new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
        } else {
            horizontal = horizontal.normalize();
        }
        Vec3 spawn = position().add(0.0D, getBbHeight() * 0.65D, 0.0D).add(horizontal.scale(0.55D));
        ItemEntity dropped = new ItemEntity(level(), spawn.x, spawn.y, spawn.z, stack.copy());
        dropped.setDeltaMovement(horizontal.scale(0.28D).add(0.0D, 0.10D, 0.0D));
        dropped.setPickUpDelay(10);
        level().addFreshEntity(dropped);
    }

    /**
     * Drops one piece per call, in head, chest, legs, feet order; returns false when no armour is
     * worn.
     */
    private boolean dropOneArmorPieceForward() {
        EquipmentSlot[] removableArmor = new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (EquipmentSlot slot : removableArmor) {
            ItemStack equipped = getItemBySlot(slot);
            if (!equipped.isEmpty()) {
                setItemSlot(slot, ItemStack.EMPTY);
                dropItemForward(equipped);
                saveStateToOwner();
                return true;
            }
        }
        return false;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!player.getUUID().equals(ownerId)) return InteractionResult.PASS;
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        ItemStack held = player.getItemInHand(hand);
        if (held.isEmpty()) {
            if (player.isShiftKeyDown()) {
                if (level().isClientSide) return InteractionResult.SUCCESS;
                setGuarding(!isGuarding());
                return InteractionResult.CONSUME;
            }
            if (level().isClientSide) return InteractionResult.SUCCESS;
            return dropOneArmorPieceForward() ? InteractionResult.CONSUME : InteractionResult.PASS;
        }

        // Items whose slot is not humanoid armour fall through to the vanilla interaction.
        EquipmentSlot slot = getEquipmentSlotForItem(held);
        if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
            if (level().isClientSide) return InteractionResult.SUCCESS;
            ItemStack replacement = held.copyWithCount(1);
            ItemStack old = getItemBySlot(slot).copy();
            setItemSlot(slot, replacement);
            // Creative players keep the item.
            if (!player.getAbilities().instabuild) held.shrink(1);
            dropItemForward(old);
            saveStateToOwner();
            // Resyncs now and again on the next server task so the client sees the shrunk stack
            // even if another update follows.
            if (player instanceof ServerPlayer serverPlayer) {
                resyncPlayerInventory(serverPlayer);
                if (serverPlayer.getServer() != null) serverPlayer.getServer().execute(() -> resyncPlayerInventory(serverPlayer));
            }
            return InteractionResult.CONSUME;
        }
        return super.mobInteract(player, hand);
    }

    private static void resyncPlayerInventory(ServerPlayer player) {
        player.inventoryMenu.sendAllDataToRemote();
        if (player.containerMenu != player.inventoryMenu) player.containerMenu.sendAllDataToRemote();
    }

    @Override
    public boolean canAttack(LivingEntity entity) {
        LivingEntity owner = getOwner();
        return owner != null
                && (isGuarding()
                        || distanceToSqr(owner) <= 64.0D
                        || (stationaryCreeperProtection && entity instanceof Creeper && entity.distanceToSqr(owner) <= 100.0D)
                        || (entity instanceof Skeleton && entity.distanceToSqr(owner) <= 900.0D && Math.abs(entity.getY() - owner.getY()) <= 8.0D))
                && entity instanceof Mob
                && isValidDefenseTarget(entity)
                && super.canAttack(entity);
    }

    // Persists equipment and mode on the owner so a respawned companion can restore them.
    public void saveStateToOwner() {
        ServerPlayer player = getServerOwner();
        // Does nothing while the owner is offline, so changes made then are not mirrored until a
        // later save.
        if (player == null) return;
        CompoundTag equipment = new CompoundTag();
        for (EquipmentSlot slot : SAVED_SLOTS) {
            ItemStack stack;
            // While fletching, the saved bow and an empty offhand are written, and during an axe
            // dive the weapon held before it, so a restore never brings back the temporary axe,
            // stick or feather.
            if (isFletching() && slot == EquipmentSlot.MAINHAND) stack = savedFletchingBow.isEmpty() ? new ItemStack(Items.BOW) : savedFletchingBow;
            else if (isFletching() && slot == EquipmentSlot.OFFHAND) stack = ItemStack.EMPTY;
            else if (isAxeDiveActive() && slot == EquipmentSlot.MAINHAND) stack = savedAxeDiveWeapon.isEmpty() ? new ItemStack(Items.BOW) : savedAxeDiveWeapon;
            else stack = getItemBySlot(slot);
            // Empty slots are left out, so restoreEquipment leaves those slots as they were.
            if (!stack.isEmpty()) equipment.put(slot.getName(), stack.save(player.registryAccess()));
        }
        CompoundTag data = player.getPersistentData();
        data.put("HACEquipment", equipment);
        data.putString("HACName", nameForSkin(getSkinOption()));
        data.putInt("HACSkin", getSkinOption());
        // Marks this entity as the owner's live companion; tick discards any other companion whose
        // UUID does not match.
        data.putUUID("HACEntityUUID", getUUID());
        data.putBoolean("HACGuarding", isGuarding());
        if (isGuarding() && guardPos != null) {
            CompoundTag guard = new CompoundTag();
            guard.putInt("X", guardPos.getX());
            guard.putInt("Y", guardPos.getY());
            guard.putInt("Z", guardPos.getZ());
            data.put("HACGuardPos", guard);
        } else data.remove("HACGuardPos");
    }

    /**
     * Applies only the slots present in the saved equipment; with no saved equipment at all
     * nothing changes.
     */
    private void restoreEquipment(ServerPlayer player) {
        if (!player.getPersistentData().contains("HACEquipment")) return;
        CompoundTag equipment = player.getPersistentData().getCompound("HACEquipment");
        for (EquipmentSlot slot : SAVED_SLOTS) {
            if (equipment.contains(slot.getName())) {
                setItemSlot(slot, ItemStack.parseOptional(player.registryAccess(), equipment.getCompound(slot.getName())));
            }
        }
    }

    @Override
    public void die(DamageSource source) {
        if (!level().isClientSide && getServerOwner() instanceof ServerPlayer player) {
            saveStateToOwner();
            player.getPersistentData().remove("HACEntityUUID");
            player.getPersistentData().putLong("HACRespawnAt", level().getGameTime() + 200L);
            sendRespawningChat(player);
        }
        super.die(source);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        tag.putString("CompanionName", nameForSkin(getSkinOption()));
        tag.putInt("SkinOption", getSkinOption());
        tag.putBoolean("Guarding", isGuarding());
        if (isGuarding() && guardPos != null) {
            tag.putInt("GuardX", guardPos.getX());
            tag.putInt("GuardY", guardPos.getY());
            tag.putInt("GuardZ", guardPos.getZ());
        }
        // Fletching and the axe dive end on reload, so the weapon they put away is saved with them.
        if (isFletching()) tag.put("FletchingBow", (savedFletchingBow.isEmpty() ? new ItemStack(Items.BOW) : savedFletchingBow).save(registryAccess()));
        else if (isAxeDiveActive()) tag.put("AxeDiveWeapon", (savedAxeDiveWeapon.isEmpty() ? new ItemStack(Items.BOW) : savedAxeDiveWeapon).save(registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) ownerId = tag.getUUID("Owner");
        int skin = Mth.clamp(tag.contains("SkinOption") ? tag.getInt("SkinOption") : 1, 1, 4);
        entityData.set(DATA_SKIN, skin);
        companionName = nameForSkin(skin);
        boolean guarding = tag.getBoolean("Guarding");
        entityData.set(DATA_GUARDING, guarding);
        guardPos = guarding && tag.contains("GuardX") ? new BlockPos(tag.getInt("GuardX"), tag.getInt("GuardY"), tag.getInt("GuardZ")) : null;
        if (tag.contains("FletchingBow")) {
            setItemSlot(EquipmentSlot.MAINHAND, ItemStack.parseOptional(registryAccess(), tag.getCompound("FletchingBow")));
            setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        } else if (tag.contains("AxeDiveWeapon")) setItemSlot(EquipmentSlot.MAINHAND, ItemStack.parseOptional(registryAccess(), tag.getCompound("AxeDiveWeapon")));
        updateDisplayName();
    }

    /**
     * Rebuilds the companion instead of moving it. It saves state, spawns a new companion beside
     * the owner, copies health capped at the new maximum, gives at least 60 grace ticks, and
     * discards this one. If no spawn spot is found, this entity is kept; if this one is already
     * removed, the owner's current companion is returned.
     */
    public ArcherCompanionEntity transferToOwnerDimension(ServerPlayer player) {
        if (player == null || player.level() == level()) return this;
        if (isRemoved()) {
            ArcherCompanionEntity existing = findOwned(player);
            return existing != null ? existing : this;
        }
        float savedHealth = getHealth();
        // Saving first lets spawnFor restore this entity's equipment, skin and guard data onto the
        // replacement.
        saveStateToOwner();
        ArcherCompanionEntity replacement = spawnFor(player, companionName);
        if (replacement == null) return this;
        replacement.setHealth(Math.min(savedHealth, replacement.getMaxHealth()));
        replacement.initializationGraceTicks = Math.max(replacement.initializationGraceTicks, 60);
        replacement.saveStateToOwner();
        discard();
        return replacement;
    }

    /**
     * Clears guard mode directly on the synced flag, skipping setGuarding's path-to-owner, then
     * teleports and saves. If no spot is found the companion stays where it is but unguarded.
     */
    public void recallTo(ServerPlayer player) {
        entityData.set(DATA_GUARDING, false);
        guardPos = null;
        setTarget(null);
        getNavigation().stop();
        teleportSafelyNear(player);
        saveStateToOwner();
    }

    /**
     * Tries heights from 2 above the owner down to 4 below. At each height it scans rings 0 to 4
     * and takes the spot nearest the owner in the first ring that has any, and the first height
     * with a spot wins. Spots overlapping the owner's slightly enlarged box are skipped, and a
     * successful jump starts a 100-tick cooldown.
     */
    private boolean teleportSafelyNear(LivingEntity owner) {
        BlockPos origin = owner.blockPosition();
        AABB ownerBox = owner.getBoundingBox().inflate(0.15D);
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int dy = 2; dy >= -4; dy--) {
            for (int radius = 0; radius <= 4; radius++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                        BlockPos feet = origin.offset(dx, dy, dz);
                        BlockPos floor = feet.below();
                        if (level().getBlockState(floor).getCollisionShape(level(), floor).isEmpty()) continue;
                        if (!level().getBlockState(feet).getCollisionShape(level(), feet).isEmpty()) continue;
                        if (!level().getBlockState(feet.above()).getCollisionShape(level(), feet.above()).isEmpty()) continue;
                        double x = feet.getX() + 0.5D;
                        double y = feet.getY();
                        double z = feet.getZ() + 0.5D;
                        AABB candidateBox = getBoundingBox().move(x - getX(), y - getY(), z - getZ());
                        if (candidateBox.intersects(ownerBox)) continue;
                        if (!level().noCollision(this, candidateBox)) continue;
                        double distance = feet.distToCenterSqr(owner.getX(), owner.getY(), owner.getZ());
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = feet;
                        }
                    }
                }
                if (best != null) break;
            }
            if (best != null) break;
        }
        if (best == null) return false;
        teleportTo(best.getX() + 0.5D, best.getY(), best.getZ() + 0.5D);
        recallCooldownTicks = 100;
        resetMovementBrainAfterRecall(owner);
        return true;
    }

    /**
     * First tries the stored UUID in every level, accepting it only if the entity belongs to this
     * player. Otherwise it searches each level within 512 blocks of the player's coordinates and
     * stores the UUID of the first match.
     */
    public static ArcherCompanionEntity findOwned(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.hasUUID("HACEntityUUID")) {
            UUID id = data.getUUID("HACEntityUUID");
            for (ServerLevel level : player.server.getAllLevels()) {
                Entity entity = level.getEntity(id);
                if (entity instanceof ArcherCompanionEntity companion && player.getUUID().equals(companion.ownerId)) return companion;
            }
        }
        for (ServerLevel level : player.server.getAllLevels()) {
            ArcherCompanionEntity found = level.getEntitiesOfClass(ArcherCompanionEntity.class, player.getBoundingBox().inflate(512.0D), companion -> player.getUUID().equals(companion.ownerId)).stream().findFirst().orElse(null);
            if (found != null) {
                data.putUUID("HACEntityUUID", found.getUUID());
                return found;
            }
        }
        return null;
    }

    /**
     * Scans rings 2 to 10 outward, each at heights from 2 above to 5 below, and returns the spot
     * nearest the player in the first ring that has one, or null if none fits within 10.
     */
    private static BlockPos findSafeCreationPos(ArcherCompanionEntity companion, ServerPlayer player) {
        Level level = player.level();
        BlockPos origin = player.blockPosition();
        AABB ownerBox = player.getBoundingBox().inflate(0.35D);
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int radius = 2; radius <= 10; radius++) {
            for (int dy = 2; dy >= -5; dy--) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                        BlockPos feet = origin.offset(dx, dy, dz);
                        BlockPos floor = feet.below();
                        if (level.getBlockState(floor).getCollisionShape(level, floor).isEmpty()) continue;
                        if (!level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()) continue;
                        if (!level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()) continue;
                        double x = feet.getX() + 0.5D;
                        double y = feet.getY();
                        double z = feet.getZ() + 0.5D;
                        AABB box = companion.getBoundingBox().move(x - companion.getX(), y - companion.getY(), z - companion.getZ());
                        if (box.intersects(ownerBox)) continue;
                        if (!level.noCollision(companion, box)) continue;
                        double d = feet.distToCenterSqr(player.getX(), player.getY(), player.getZ());
                        if (d < bestDistance) {
                            bestDistance = d;
                            best = feet;
                        }
                    }
                }
            }
            if (best != null) return best;
        }
        return null;
    }

    public static ArcherCompanionEntity spawnFor(ServerPlayer player, String name) {
        return spawnFor(player, name, null);
    }

    /**
     * Builds the companion from the owner's saved skin, guard mode, debug flag, guard position and
     * equipment. A default bow goes on first and saved equipment may replace it. It returns null
     * without adding the entity when no spawn spot exists, and throws if the entity type cannot
     * create one.
     */
    public static ArcherCompanionEntity spawnFor(ServerPlayer player, String name, UUID preservedId) {
        ArcherCompanionEntity companion = HumanArcherCompanion.ARCHER.get().create(player.level());
        if (companion == null) throw new IllegalStateException("Could not create companion");
        if (preservedId != null) companion.setUUID(preservedId);
        companion.setOwner(player);
        int savedSkin = player.getPersistentData().contains("HACSkin") ? player.getPersistentData().getInt("HACSkin") : 1;
        int skin = Mth.clamp(savedSkin, 1, 4);
        companion.entityData.set(DATA_SKIN, skin);
        companion.companionName = nameForSkin(skin);
        boolean guarding = player.getPersistentData().getBoolean("HACGuarding");
        companion.entityData.set(DATA_GUARDING, guarding);
        companion.entityData.set(DATA_DEBUG_ENABLED, player.getPersistentData().getBoolean("HACDebug"));
        if (guarding && player.getPersistentData().contains("HACGuardPos")) {
            CompoundTag guard = player.getPersistentData().getCompound("HACGuardPos");
            companion.guardPos = new BlockPos(guard.getInt("X"), guard.getInt("Y"), guard.getInt("Z"));
        } else companion.guardPos = null;
        companion.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        companion.restoreEquipment(player);
        companion.updateDisplayName();

        BlockPos safeSpawn = findSafeCreationPos(companion, player);
        if (safeSpawn == null) return null;

        companion.moveTo(safeSpawn.getX() + 0.5D, safeSpawn.getY(), safeSpawn.getZ() + 0.5D, player.getYRot(), 0.0F);
        player.level().addFreshEntity(companion);
        // Grace ticks and the recall cooldown stop follow recovery from teleporting the new
        // companion in its first seconds.
        companion.initializationGraceTicks = 60;
        companion.recallCooldownTicks = 100;
        companion.setDeltaMovement(0.0D, 0.0D, 0.0D);
        companion.fallDistance = 0.0F;
        companion.saveStateToOwner();
        return companion;
    }

    /**
     * Shoots at valid targets beyond 3 blocks and within the defense range. It holds only the LOOK
     * flag, so following can still move the companion. A new target gets a 9 to 15 tick aim; after
     * each shot a cooldown runs, then a 3 to 6 tick aim starts the next shot.
     */
    private static class StationaryRangedDefenseGoal extends Goal {
        private final ArcherCompanionEntity mob;
        private int cooldown;
        private int aimTicks;
        private boolean aimingToFire;
        private UUID lastTargetId;

        StationaryRangedDefenseGoal(ArcherCompanionEntity mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.LOOK));
        }

        @Override public boolean canUse() {
            if (mob.isFletching() || mob.isAxeDiveActive()) return false;
            LivingEntity target = mob.getTarget();
            if (target == null || !target.isAlive() || !mob.isValidDefenseTarget(target)) return false;
            if (mob.distanceToSqr(target) <= 3.0D * 3.0D) return false;
            double range = mob.getRangedDefenseRange(target);
            return mob.distanceToSqr(target) <= range * range;
        }

        /**
         * Re-evaluates every condition each tick, so the goal stops as soon as the target becomes
         * invalid or moves into melee range.
         */
        @Override public boolean canContinueToUse() { return canUse(); }

        @Override public void start() {
            cooldown = 0;
            aimTicks = 0;
            aimingToFire = false;
            lastTargetId = null;
        }

        @Override public void stop() {
            aimTicks = 0;
            aimingToFire = false;
            lastTargetId = null;
        }

        @Override public void tick() {
            LivingEntity target = mob.getTarget();
            if (target == null) return;
            UUID currentTargetId = target.getUUID();
            boolean changedTarget = lastTargetId == null || !lastTargetId.equals(currentTargetId);
            if (changedTarget) {
                lastTargetId = currentTargetId;
                // 9 plus 0 to 6 gives 9 to 15 ticks.
                aimTicks = 9 + mob.getRandom().nextInt(7);
                aimingToFire = true;
                cooldown = 0;
            }
            mob.getLookControl().setLookAt(target, changedTarget ? 70.0f : 50.0f, 55.0f);
            if (aimTicks > 0) {
                aimTicks--;
                // Slow down just before releasing the shot.
                if (aimTicks <= 4) {
                    Vec3 motion = mob.getDeltaMovement();
                    mob.setDeltaMovement(motion.x * 0.58D, motion.y, motion.z * 0.58D);
                    mob.setSprinting(false);
                }
                // Fires only if line of sight exists at release; otherwise the cooldown is skipped
                // and a new aim starts once it sees the target.
                if (aimTicks == 0 && aimingToFire && mob.getSensing().hasLineOfSight(target)) firePreparedShot(target);
                return;
            }
            if (cooldown > 0) {
                cooldown--;
                return;
            }
            if (mob.getSensing().hasLineOfSight(target)) {
                aimTicks = 3 + mob.getRandom().nextInt(4);
                aimingToFire = true;
            }
        }

        // More threats nearby shorten the cooldown between shots.
        private void firePreparedShot(LivingEntity target) {
            aimingToFire = false;
            mob.performRangedAttack(target, 1.0f);
            AABB area = mob.getBoundingBox().inflate(40.0D);
            int threats = mob.level().getEntitiesOfClass(Mob.class, area, mob::isValidDefenseTarget).size();
            // Example: one threat gives 12 ticks, three give 8, and five or more reach the 4-tick
            // floor.
            cooldown = Math.max(4, 12 - Math.max(0, threats - 1) * 2);
        }
    }

    /**
     * Strikes valid targets within 3 blocks, holding no flags so it runs alongside following.
     * Creepers qualify only when primed, killable in one hit, or due for their single AFK
     * knock-back hit.
     */
    private static class StationaryMeleeDefenseGoal extends Goal {
        private final ArcherCompanionEntity mob;
        private int cooldown;

        StationaryMeleeDefenseGoal(ArcherCompanionEntity mob) {
            this.mob = mob;
            setFlags(EnumSet.noneOf(Flag.class));
        }

        @Override public boolean canUse() {
            if (mob.isFletching() || mob.isAxeDiveActive()) return false;
            LivingEntity target = mob.getTarget();
            if (target == null || !target.isAlive() || !mob.isValidDefenseTarget(target)) return false;
            if (mob.distanceToSqr(target) > 3.0D * 3.0D) return false;
            return !(target instanceof Creeper creeper)
                    || creeper.getSwellDir() > 0
                    || mob.canFinishCreeperInOneHit(creeper)
                    || (mob.stationaryCreeperProtection
                            && mob.afkCreeperId != null
                            && mob.afkCreeperId.equals(creeper.getUUID())
                            && mob.afkCreeperEvaluationTicks <= 0
                            && !mob.afkCreeperMeleeCompleted);
        }

        @Override public boolean canContinueToUse() { return canUse(); }
        @Override public void start() { cooldown = 0; }

        @Override public void tick() {
            LivingEntity target = mob.getTarget();
            if (target == null) return;
            mob.faceTargetForMelee(target, 38.0f);
            if (cooldown > 0) cooldown--;
            // Hits at 2.6 blocks or closer, then waits 8 ticks whether or not the hit landed.
            if (cooldown == 0 && mob.distanceToSqr(target) <= 2.6D * 2.6D) {
                mob.faceTargetForMelee(target, 55.0f);
                float damage = (float) mob.getAttributeValue(Attributes.ATTACK_DAMAGE);
                if (target.hurt(mob.damageSources().mobAttack(mob), damage)) {
                    double dx = target.getX() - mob.getX();
                    double dz = target.getZ() - mob.getZ();
                    // Creepers get stronger knockback to push them out of blast range.
                    double knockback = target instanceof Creeper ? 1.55D : 1.15D;
                    target.knockback(knockback, -dx, -dz);
                    mob.queueMeleeFollowUpArrow(target);
                    if (target instanceof Creeper creeper && mob.stationaryCreeperProtection) mob.onAfkCreeperMeleeHit(creeper);
                }
                cooldown = 8;
            }
        }
    }

    // Follow distance that weights height above the companion more heavily, and mostly ignores it when both swim.
    private double followDistanceSqr(LivingEntity owner) {
        double dx = getX() - owner.getX();
        double dz = getZ() - owner.getZ();
        double dy = owner.getY() - getY();
        if (isInWater() && owner.isInWater()) return dx * dx + dz * dz + dy * dy * 0.10D;
        // Example: an owner 2 blocks higher and 3 away horizontally gives 9 + 4 × 2.7225 ≈ 19.9,
        // about 4.5 blocks of weighted distance instead of 3.6.
        double verticalWeight = dy > 0.0D ? 1.65D : 1.0D;
        return dx * dx + dz * dz + dy * dy * verticalWeight * verticalWeight;
    }

    /**
     * Checks for any living creeper within 10 blocks of the owner.
     */
    private boolean hasCreeperNearOwner(LivingEntity owner) {
        return !level().getEntitiesOfClass(Creeper.class, owner.getBoundingBox().inflate(10.0D), LivingEntity::isAlive).isEmpty();
    }

    /**
     * Works in priority order: walk through a passage the owner opened, keep going on an
     * autonomous door route, or, after 60 ticks stuck and separated, open the nearest closed
     * passage and start a route. Any creeper near the owner pauses all door handling.
     */
    private void tickAutomaticPassageUse(LivingEntity owner) {
        if (owner == null || level().isClientSide) {
            cancelPassageTraversal(false);
            return;
        }
        if (isGuarding()) {
            cancelPassageTraversal(false);
            blockedPassageTicks = 0;
            return;
        }
        if (hasCreeperNearOwner(owner)) {
            blockedPassageTicks = 0;
            return;
        }

        if (playerOpenedPassageTicks > 0 && playerOpenedPassagePos != null) {
            playerOpenedPassageTicks--;
            BlockState state = level().getBlockState(playerOpenedPassagePos);
            if (state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN)) {
                // Aim for a point just past the passage, on the far side.
                if (playerOpenedPassageGoal == null) {
                    Vec3 passage = Vec3.atCenterOf(playerOpenedPassagePos);
                    Vec3 travel = passage.subtract(position());
                    travel = new Vec3(travel.x, 0.0D, travel.z);
                    if (travel.lengthSqr() < 0.01D) travel = new Vec3(owner.getX() - getX(), 0.0D, owner.getZ() - getZ());
                    if (travel.lengthSqr() < 0.01D) travel = new Vec3(1.0D, 0.0D, 0.0D);
                    travel = travel.normalize();
                    // The goal lies 2.5 blocks past the passage along the companion's approach
                    // direction, at the owner's height.
                    playerOpenedPassageGoal = new Vec3(passage.x + travel.x * 2.5D, owner.getY(), passage.z + travel.z * 2.5D);
                }
                getNavigation().moveTo(playerOpenedPassageGoal.x, playerOpenedPassageGoal.y, playerOpenedPassageGoal.z, 1.45D);
                // Ends when within 1.5 blocks of the goal or when the 140-tick window runs out; a
                // passage that closes meanwhile also ends it.
                if (distanceToSqr(playerOpenedPassageGoal) <= 1.5D * 1.5D || playerOpenedPassageTicks <= 0) {
                    playerOpenedPassagePos = null;
                    playerOpenedPassageGoal = null;
                    playerOpenedPassageTicks = 0;
                    getNavigation().stop();
                }
                if (playerOpenedPassagePos != null) return;
            } else {
                playerOpenedPassagePos = null;
                playerOpenedPassageGoal = null;
                playerOpenedPassageTicks = 0;
                getNavigation().stop();
            }
        }

        if (autonomousPassageActive) {
            // Each tick it opens any closed passage within 2 blocks, walks to the goal, and closes
            // passages left more than 3.5 blocks behind. It finishes at the goal or when level
            // with the owner within 3.5 blocks.
            openNearbyPassagesForAutonomousRoute(owner);
            getNavigation().moveTo(autonomousPassageGoal.x, autonomousPassageGoal.y, autonomousPassageGoal.z, 1.35D);
            closeAutonomousPassagesBehind();
            double horizontal = distanceToSqr(autonomousPassageGoal.x, getY(), autonomousPassageGoal.z);
            boolean atGoal = horizontal <= 1.5D * 1.5D && Math.abs(getY() - owner.getY()) <= 1.25D;
            if (atGoal || (distanceToSqr(owner) <= 3.5D * 3.5D && Math.abs(getY() - owner.getY()) <= 1.25D)) {
                finishAutonomousPassageRoute();
            }
            return;
        }

        // Stuck away from the owner for a while: open the nearest closed door or gate.
        double acceptable = isInWater() ? 7.0D : 5.25D;
        boolean separated = followDistanceSqr(owner) > acceptable * acceptable;
        // 0.0025 is 0.05 blocks per tick squared.
        boolean barelyMoving = getDeltaMovement().horizontalDistanceSqr() < 0.0025D;
        if (!separated || !barelyMoving) {
            blockedPassageTicks = 0;
            return;
        }

        if (++blockedPassageTicks < 60) return;
        blockedPassageTicks = 0;
        BlockPos nearbyClosed = findNearestClosedPassage(owner, 3);
        if (nearbyClosed == null || !setPassageOpen(nearbyClosed, true)) return;
        autonomousPassageActive = true;
        autonomousOpenedPassages.clear();
        autonomousOpenedPassages.add(nearbyClosed.immutable());
        Vec3 away = new Vec3(getX() - owner.getX(), 0.0D, getZ() - owner.getZ());
        if (away.lengthSqr() < 0.01D) away = new Vec3(1.0D, 0.0D, 0.0D);
        away = away.normalize();
        // The route goal is 3 blocks from the owner, on the companion's side.
        autonomousPassageGoal = new Vec3(owner.getX() + away.x * 3.0D, owner.getY(), owner.getZ() + away.z * 3.0D);
        getNavigation().moveTo(autonomousPassageGoal.x, autonomousPassageGoal.y, autonomousPassageGoal.z, 1.35D);
    }

    /**
     * Ignores other players. The companion's own route is ended and its passages closed first,
     * then it gets 140 ticks to follow through the owner's.
     */
    public void onOwnerOpenedPassage(BlockPos pos, ServerPlayer player) {
        if (player == null || ownerId == null || !ownerId.equals(player.getUUID())) return;
        finishAutonomousPassageRoute();
        playerOpenedPassagePos = pos.immutable();
        playerOpenedPassageGoal = null;
        playerOpenedPassageTicks = 140;
        blockedPassageTicks = 0;
    }

    /**
     * Blocks the passage from autonomous opening for 80 ticks and drops it from the opened list so
     * the route does not try to close it again.
     */
    public void onOwnerClosedPassage(BlockPos pos, ServerPlayer player) {
        if (player == null || ownerId == null || !ownerId.equals(player.getUUID())) return;
        recentlyPlayerClosedPassagePos = pos.immutable();
        playerClosedPassageBlockedUntil = level().getGameTime() + 80L;
        blockedPassageTicks = 0;
        if (playerOpenedPassagePos != null && playerOpenedPassagePos.equals(pos)) {
            playerOpenedPassagePos = null;
            playerOpenedPassageGoal = null;
            playerOpenedPassageTicks = 0;
        }
        autonomousOpenedPassages.remove(pos);
    }

    private boolean isPassageTraversalActive() {
        return playerOpenedPassagePos != null || autonomousPassageActive;
    }

    /**
     * Looks in a box of the given horizontal radius from 2 below to 3 above, picking the closed
     * passage nearest the owner rather than the companion. immutable() is needed because
     * betweenClosed reuses one mutable position.
     */
    private BlockPos findNearestClosedPassage(LivingEntity owner, int radius) {
        BlockPos origin = blockPosition();
        BlockPos best = null;
        double bestOwnerDistance = Double.MAX_VALUE;
        for (BlockPos candidate : BlockPos.betweenClosed(origin.offset(-radius, -2, -radius), origin.offset(radius, 3, radius))) {
            // Respect a passage the owner just closed.
            if (recentlyPlayerClosedPassagePos != null
                    && level().getGameTime() < playerClosedPassageBlockedUntil
                    && recentlyPlayerClosedPassagePos.equals(candidate)) continue;
            BlockState state = level().getBlockState(candidate);
            if (!isClosedPassage(state)) continue;
            double d = candidate.distToCenterSqr(owner.getX(), owner.getY(), owner.getZ());
            if (d < bestOwnerDistance) {
                bestOwnerDistance = d;
                best = candidate.immutable();
            }
        }
        return best;
    }

    /**
     * Records only passages that this call opened or found already open, so finishing the route
     * closes them.
     */
    private void openNearbyPassagesForAutonomousRoute(LivingEntity owner) {
        BlockPos passage = findNearestClosedPassage(owner, 2);
        if (passage != null && setPassageOpen(passage, true) && !autonomousOpenedPassages.contains(passage)) {
            autonomousOpenedPassages.add(passage.immutable());
        }
    }

    /**
     * Closes and forgets each opened passage once the companion is more than 3.5 blocks from it.
     */
    private void closeAutonomousPassagesBehind() {
        autonomousOpenedPassages.removeIf(pos -> {
            if (distanceToSqr(Vec3.atCenterOf(pos)) > 3.5D * 3.5D) {
                setPassageOpen(pos, false);
                return true;
            }
            return false;
        });
    }

    /**
     * Closes every passage the route opened, then stops navigation.
     */
    private void finishAutonomousPassageRoute() {
        for (BlockPos pos : autonomousOpenedPassages) setPassageOpen(pos, false);
        autonomousOpenedPassages.clear();
        autonomousPassageActive = false;
        autonomousPassageGoal = null;
        getNavigation().stop();
    }

    /**
     * Clears the owner-opened passage; the autonomous route is closed only when asked, since some
     * callers keep it running.
     */
    private void cancelPassageTraversal(boolean closeAutonomous) {
        playerOpenedPassagePos = null;
        playerOpenedPassageGoal = null;
        playerOpenedPassageTicks = 0;
        if (closeAutonomous) finishAutonomousPassageRoute();
    }

    /**
     * Only doors, fence gates and trapdoors that report an OPEN property set to false count.
     */
    private boolean isClosedPassage(BlockState state) {
        if (!(state.getBlock() instanceof DoorBlock)
                && !(state.getBlock() instanceof FenceGateBlock)
                && !(state.getBlock() instanceof TrapDoorBlock)) return false;
        // Iron doors and trapdoors open only by redstone.
        if (state.is(Blocks.IRON_DOOR) || state.is(Blocks.IRON_TRAPDOOR)) return false;
        return state.hasProperty(BlockStateProperties.OPEN) && !state.getValue(BlockStateProperties.OPEN);
    }

    /**
     * Returns true if the block already has the requested state, and false for blocks that are not
     * doors, gates or trapdoors.
     */
    private boolean setPassageOpen(BlockPos pos, boolean open) {
        BlockState state = level().getBlockState(pos);
        if (!(state.getBlock() instanceof DoorBlock)
                && !(state.getBlock() instanceof FenceGateBlock)
                && !(state.getBlock() instanceof TrapDoorBlock)) return false;
        if (!state.hasProperty(BlockStateProperties.OPEN)) return false;
        if (state.getValue(BlockStateProperties.OPEN) == open) return true;
        level().setBlock(pos, state.setValue(BlockStateProperties.OPEN, open), 10);
        return true;
    }

    /**
     * Hysteresis keeps the goal from flickering: it starts beyond 5.25 blocks (7 in water) and
     * stops within 4 (5 in water), both as weighted distances from followDistanceSqr.
     */
    private static class FollowOwnerGoal extends Goal {
        private final ArcherCompanionEntity mob;
        private final double speed;
        private final float start;
        private final float stop;

        FollowOwnerGoal(ArcherCompanionEntity mob, double speed, float start, float stop) {
            this.mob = mob;
            this.speed = speed;
            this.start = start;
            this.stop = stop;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override public boolean canUse() {
            // Guard mode, riding, boarding, door routes and gliding all steer movement elsewhere,
            // so the goal stays off during them.
            if (mob.isGuarding() || mob.isPassenger() || mob.boatBoardingTicks > 0 || mob.isPassageTraversalActive() || mob.elytraGliding) return false;
            LivingEntity owner = mob.getOwner();
            if (owner == null) return false;
            float requiredStart = mob.isInWater() ? 7.0f : start;
            return mob.followDistanceSqr(owner) > requiredStart * requiredStart;
        }

        @Override public boolean canContinueToUse() {
            if (mob.isGuarding() || mob.isPassenger() || mob.boatBoardingTicks > 0 || mob.isPassageTraversalActive() || mob.elytraGliding) return false;
            LivingEntity owner = mob.getOwner();
            if (owner == null) return false;
            float requiredStop = mob.isInWater() ? 5.0f : stop;
            return mob.followDistanceSqr(owner) > requiredStop * requiredStop;
        }

        @Override public void start() {}

        @Override public void tick() {
            LivingEntity owner = mob.getOwner();
            // While repositioning or handling the AFK creeper, the goal stays active but leaves
            // navigation alone.
            if (owner == null || mob.isRepositioning()) return;
            double ownerDistanceSqr = mob.followDistanceSqr(owner);
            if (mob.isInWater() && ownerDistanceSqr <= 5.0D * 5.0D) {
                mob.getNavigation().stop();
                return;
            }
            if (!mob.isInWater() && ownerDistanceSqr <= 4.0D * 4.0D) {
                mob.getNavigation().stop();
                return;
            }
            // Repaths every tick so the path tracks an owner who keeps moving.
            mob.getNavigation().moveTo(owner, speed);
        }

        @Override public void stop() { mob.getNavigation().stop(); }
    }
}
