/*
 * Registers the archer companion entity type and its attributes, adds a renderer, a sound filter
 * and a debug HUD on the client, and wires server commands and game-event handlers. The handlers
 * share state through each player's persistent data tag under "HAC"-prefixed keys: skin, name,
 * guard flag and position, respawn time, debug flag, missing-since time and a one-tick knockback
 * marker. Commands and the per-second tick loop write these keys. The clone handler carries most
 * of them to a respawned player. The damage and knockback handlers pass a game-time marker between
 * each other within the same tick.
 */
package com.privilia.humanarchercompanion;

import com.privilia.humanarchercompanion.client.CompanionDebugHud;
import com.privilia.humanarchercompanion.client.CompanionRenderer;
import com.privilia.humanarchercompanion.entity.ArcherCompanionEntity;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(HumanArcherCompanion.MOD_ID)
public final class HumanArcherCompanion {
    public static final String MOD_ID = "humanarchercompanion";
    /**
     * The register only fills the entity registry once it is attached to the mod bus in the
     * constructor; until then ARCHER cannot be resolved.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, MOD_ID);
    /**
     * Hitbox is 0.6 wide and 1.8 tall; ARCHER.get() is only called inside the attribute and
     * renderer callbacks, which run after registration.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArcherCompanionEntity>> ARCHER = ENTITIES.register(
            "archer_companion", () -> EntityType.Builder.of(ArcherCompanionEntity::new, MobCategory.CREATURE).sized(0.6f, 1.8f).clientTrackingRange(10).build("archer_companion"));

    /**
     * Renderer, sound and HUD listeners are added only on the client distribution, so a dedicated
     * server never subscribes to client-only events.
     */
    public HumanArcherCompanion(IEventBus modBus) {
        ENTITIES.register(modBus);
        modBus.addListener(this::attributes);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.addListener(this::renderers);
            NeoForge.EVENT_BUS.addListener(this::muteChickenFootsteps);
            NeoForge.EVENT_BUS.addListener(CompanionDebugHud::render);
        }
        NeoForge.EVENT_BUS.addListener(this::commands);
        NeoForge.EVENT_BUS.addListener(this::serverTick);
        NeoForge.EVENT_BUS.addListener(this::clonePlayer);
        NeoForge.EVENT_BUS.addListener(this::ownerOpenedPassage);
        NeoForge.EVENT_BUS.addListener(this::companionKillExperience);
        NeoForge.EVENT_BUS.addListener(this::limitCompanionFriendlyFire);
        NeoForge.EVENT_BUS.addListener(this::cancelGuardWhenOwnerDamagesCompanion);
        NeoForge.EVENT_BUS.addListener(this::removeCompanionFriendlyFireKnockback);
        NeoForge.EVENT_BUS.addListener(this::creeperDetonated);
    }

    /**
     * Every living entity type needs an attribute set registered here, or spawning it fails.
     */
    private void attributes(EntityAttributeCreationEvent e) { e.put(ARCHER.get(), ArcherCompanionEntity.createAttributes().build()); }
    private void renderers(EntityRenderersEvent.RegisterRenderers e) { e.registerEntityRenderer(ARCHER.get(), CompanionRenderer::new); }
    /**
     * Matches by sound name alone, so every sound with that name is silenced, not only ones linked
     * to the companion.
     */
    private void muteChickenFootsteps(PlaySoundEvent event) { if ("entity.chicken.step".equals(event.getName())) event.setSound(null); }

    /**
     * Builds /companion skin <1..4>, /companion debug and /companion call; getPlayerOrException
     * makes each subcommand fail when run by a non-player source.
     */
    private void commands(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.literal("companion")
                .then(Commands.literal("skin").then(Commands.argument("option", IntegerArgumentType.integer(1,4)).executes(c -> skin(c.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(c, "option")))))
                .then(Commands.literal("debug").executes(c -> toggleDebug(c.getSource().getPlayerOrException())))
                .then(Commands.literal("call").executes(c -> callCompanion(c.getSource().getPlayerOrException()))));
    }

    /**
     * Clears guard state and any pending respawn time first, so the tick loop stops waiting and
     * the companion follows again. It then spawns with the stored skin (default 1) if none is
     * found, moves it across dimensions if it is elsewhere, or recalls it in place.
     */
    private int callCompanion(ServerPlayer player) {
        var companion = ArcherCompanionEntity.findOwned(player);
        player.getPersistentData().putBoolean("HACGuarding", false);
        player.getPersistentData().remove("HACGuardPos");
        player.getPersistentData().remove("HACRespawnAt");
        if (companion == null) {
            int skin = player.getPersistentData().contains("HACSkin") ? player.getPersistentData().getInt("HACSkin") : 1;
            companion = ArcherCompanionEntity.spawnFor(player, ArcherCompanionEntity.nameForSkin(skin));
        } else if (companion.level() != player.level()) {
            companion.cancelGuardMode();
            companion = companion.transferToOwnerDimension(player);
        } else {
            companion.cancelGuardMode();
            companion.recallTo(player);
        }
        return 1;
    }

    /**
     * getBoolean yields false for a missing key, so the first use enables the HUD; serverTick also
     * re-applies this flag to the companion every 20 ticks.
     */
    private int toggleDebug(ServerPlayer player) {
        boolean enabled = !player.getPersistentData().getBoolean("HACDebug");
        player.getPersistentData().putBoolean("HACDebug", enabled);
        var companion = ArcherCompanionEntity.findOwned(player);
        if (companion != null) companion.setDebugEnabled(enabled);
        player.sendSystemMessage(Component.literal("Companion debug HUD " + (enabled ? "enabled" : "disabled") + "."));
        return 1;
    }

    /**
     * Stores the skin and its derived name so later spawns use them, and drops guard state. The
     * chat line is sent even when no companion currently exists.
     */
    private int skin(ServerPlayer player, int option) {
        player.getPersistentData().putInt("HACSkin", option);
        player.getPersistentData().putString("HACName", ArcherCompanionEntity.nameForSkin(option));
        player.getPersistentData().putBoolean("HACGuarding", false);
        player.getPersistentData().remove("HACGuardPos");
        var companion = ArcherCompanionEntity.findOwned(player);
        if (companion != null) {
            companion.cancelGuardMode();
            companion.setSkinOption(option);
        }
        String companionName = ArcherCompanionEntity.nameForSkin(option);
        ArcherCompanionEntity.sendNamedCompanionChat(player, companionName, "This is me now—skin " + option + ".");
        return 1;
    }

    /**
     * Right-click fires before the block toggles, so the state read here is the old one: OPEN true
     * means this click is closing the passage. Example: a closed door gives OPEN false and calls
     * onOwnerOpenedPassage.
     */
    private void ownerOpenedPassage(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide) return;
        BlockState state = player.level().getBlockState(event.getPos());
        boolean passage = state.getBlock() instanceof DoorBlock || state.getBlock() instanceof FenceGateBlock || state.getBlock() instanceof TrapDoorBlock;
        if (!passage || !state.hasProperty(BlockStateProperties.OPEN)) return;
        ArcherCompanionEntity companion = ArcherCompanionEntity.findOwned(player);
        if (companion == null) return;
        if (state.getValue(BlockStateProperties.OPEN)) companion.onOwnerClosedPassage(event.getPos(), player);
        else companion.onOwnerOpenedPassage(event.getPos(), player);
    }

    /**
     * Only the listed keys survive death or dimension return. HACMissingSince and the knockback
     * marker are not copied, so the missing timer restarts for the new player object.
     */
    private void clonePlayer(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof ServerPlayer original) || !(event.getEntity() instanceof ServerPlayer replacement)) return;
        CompoundTag oldData = original.getPersistentData();
        CompoundTag newData = replacement.getPersistentData();
        copyIfPresent(oldData, newData, "HACEquipment");
        copyIfPresent(oldData, newData, "HACName");
        copyIfPresent(oldData, newData, "HACSkin");
        copyIfPresent(oldData, newData, "HACEntityUUID");
        copyIfPresent(oldData, newData, "HACRespawnAt");
        copyIfPresent(oldData, newData, "HACArrowSupportReadyAt");
        copyIfPresent(oldData, newData, "HACDebug");
        copyIfPresent(oldData, newData, "HACGuarding");
        copyIfPresent(oldData, newData, "HACGuardPos");
    }

    private static void copyIfPresent(CompoundTag from, CompoundTag to, String key) {
        // copy() keeps the old and new players from sharing one mutable tag instance.
        if (from.contains(key)) to.put(key, from.get(key).copy());
    }

    /**
     * Applies to arrows shot by any companion, not only the victim's own. Example: a 6.0 hit
     * becomes 1.0, and a 0.5 hit stays 0.5. The current game time is then stored for the knockback
     * handler.
     */
    private void limitCompanionFriendlyFire(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Entity direct = event.getSource().getDirectEntity();
        if (!(direct instanceof AbstractArrow arrow) || !(arrow.getOwner() instanceof ArcherCompanionEntity)) return;
        event.setNewDamage(Math.min(event.getNewDamage(), 1.0f));
        player.getPersistentData().putLong("HACNoCompanionArrowKnockbackTick", player.level().getGameTime());
    }

    /**
     * getEntity() is the responsible attacker, so an arrow shot by the owner also cancels guard
     * mode here.
     */
    private void cancelGuardWhenOwnerDamagesCompanion(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof ArcherCompanionEntity companion) || !companion.isGuarding()) return;
        Entity attacker = event.getSource().getEntity();
        if (!(attacker instanceof ServerPlayer player)) return;
        if (companion.getOwnerId() != null && companion.getOwnerId().equals(player.getUUID())) companion.cancelGuardMode();
    }

    /**
     * Zeroes knockback only in the same game tick as a capped companion arrow hit; a missing
     * marker reads as 0 and never matches. Removing the marker limits this to one knockback.
     */
    private void removeCompanionFriendlyFireKnockback(LivingKnockBackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        long markedTick = player.getPersistentData().getLong("HACNoCompanionArrowKnockbackTick");
        if (markedTick != player.level().getGameTime()) return;
        event.setStrength(0.0f);
        player.getPersistentData().remove("HACNoCompanionArrowKnockbackTick");
    }

    /**
     * A projectile kill is credited to its shooter. If the victim is the companion's own owner,
     * the friendly-fire handler runs and no experience drops. Otherwise the owner must be online,
     * and the reward is computed as if the owner made the kill, dropping orbs where the victim
     * died.
     */
    private void companionKillExperience(LivingDeathEvent event) {
        LivingEntity defeated = event.getEntity();
        if (!(defeated.level() instanceof ServerLevel serverLevel)) return;
        Entity attacker = event.getSource().getEntity();
        if (attacker instanceof Projectile projectile && projectile.getOwner() != null) attacker = projectile.getOwner();
        if (!(attacker instanceof ArcherCompanionEntity companion)) return;

        if (defeated instanceof ServerPlayer killedPlayer && companion.getOwnerId() != null && companion.getOwnerId().equals(killedPlayer.getUUID())) {
            companion.handleOwnerKilledByFriendlyFire(killedPlayer);
            return;
        }

        ServerPlayer owner = companion.getOwnerId() == null ? null : serverLevel.getServer().getPlayerList().getPlayer(companion.getOwnerId());
        if (owner == null) return;
        int experience = defeated.getExperienceReward(serverLevel, owner);
        if (experience > 0) ExperienceOrb.award(serverLevel, defeated.position(), experience);
    }

    /**
     * Only creeper explosions count. The box reaches 6.5 blocks along each axis from the center,
     * so a 13-block cube, and each living companion inside is notified.
     */
    private void creeperDetonated(ExplosionEvent.Detonate event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getExplosion().getDirectSourceEntity() instanceof Creeper)) return;

        Vec3 center = event.getExplosion().center();
        AABB reactionArea = new AABB(center, center).inflate(6.5D);
        for (ArcherCompanionEntity companion : event.getLevel().getEntitiesOfClass(ArcherCompanionEntity.class, reactionArea, LivingEntity::isAlive)) {
            companion.onCreeperExplosion(center);
        }
    }

    /**
     * Pending chats advance every tick. The remaining checks use overworld time and run only when
     * it is a multiple of 20, so about once per second.
     */
    private void serverTick(ServerTickEvent.Post e) {
        long now = e.getServer().overworld().getGameTime();
        for (ServerPlayer player : e.getServer().getPlayerList().getPlayers()) ArcherCompanionEntity.tickPendingChats(player);
        if (now % 20 != 0) return;
        for (ServerPlayer player : e.getServer().getPlayerList().getPlayers()) {
            // Zero means no respawn delay is pending.
            long at = player.getPersistentData().getLong("HACRespawnAt");
            ArcherCompanionEntity companion = ArcherCompanionEntity.findOwned(player);
            if (companion != null) {
                // A found companion resets the missing timer and is kept in sync with the owner's
                // debug flag.
                player.getPersistentData().remove("HACMissingSince");
                companion.setDebugEnabled(player.getPersistentData().getBoolean("HACDebug"));
                if (companion.level() != player.level()) {
                    companion.cancelGuardMode();
                    companion.transferToOwnerDimension(player);
                } else if (companion.isGuarding()) {
                    // 10000 is 100 blocks squared: a guarding companion stays put unless the owner
                    // goes farther than that.
                    if (companion.distanceToSqr(player) > 10000) {
                        companion.cancelGuardMode();
                        companion.recallTo(player);
                    }
                } else if (companion.distanceToSqr(player) > 2500) {
                    companion.recallTo(player);
                }
                continue;
            }
            // While a respawn time lies in the future, the missing timer is not started.
            if (at > 0 && now < at) continue;
            long missingSince = player.getPersistentData().getLong("HACMissingSince");
            // The first check without a companion only records the time. Example: if it is
            // recorded at 2000, checks at 2020 to 2080 skip and the spawn is attempted at 2100.
            if (missingSince <= 0) {
                player.getPersistentData().putLong("HACMissingSince", now);
                continue;
            }
            if (now - missingSince < 100) continue; // companion must be missing for five seconds before respawning
            // The pending respawn time is removed before spawning, but the local copy `at` still
            // decides whether the return chat is sent.
            player.getPersistentData().remove("HACRespawnAt");
            var spawned = ArcherCompanionEntity.spawnFor(player, ArcherCompanionEntity.nameForSkin(player.getPersistentData().contains("HACSkin") ? player.getPersistentData().getInt("HACSkin") : 1));
            if (spawned == null) {
                // Spawning failed; restart the wait and try again later.
                player.getPersistentData().putLong("HACMissingSince", now);
                continue;
            }
            player.getPersistentData().remove("HACMissingSince");
            // The return chat is sent only when a respawn delay had been set, not for a first
            // spawn.
            if (at > 0) spawned.sendReturnedChat(player);
        }
    }
}
