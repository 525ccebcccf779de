// Stand-in for Minecraft's Entity: a plain working version for running the mod without the game.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    protected final SynchedEntityData entityData;
    public int tickCount;
    public float fallDistance;
    public boolean hasImpulse;
    public boolean horizontalCollision;
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private final RandomSource random = RandomSource.create();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean onGround;
    private boolean removed;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private Component customName;
    private CompoundTag persistentData;
    private int remainingFireTicks;
    private int sharedFlags;
    private boolean shiftKeyDown;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID id) { uuid = id; }
    public RandomSource getRandom() { return random; }
    /**
     * Always gives RegistryAccess.EMPTY in this stub, whereas the game hands back the level's
     * registries.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public DamageSources damageSources() { return DAMAGE_SOURCES; }

    public Vec3 position() { return new Vec3(x, y, z); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getEyeY() { return y + getType().getHeight() * 0.85D; }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getBbHeight() { return getType().getHeight(); }

    public AABB getBoundingBox() {
        double half = getType().getWidth() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + getType().getHeight(), z + half);
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    /**
     * The partial tick is ignored here; the game blends the rotation between the last and current
     * tick with it.
     */
    public Vec3 getViewVector(float partialTick) { return Vec3.directionFromRotation(xRot, yRot); }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double mx, double my, double mz) { deltaMovement = new Vec3(mx, my, mz); }

    public void setPos(double px, double py, double pz) {
        x = px;
        y = py;
        z = pz;
    }

    public void moveTo(double px, double py, double pz, float yRot, float xRot) {
        setPos(px, py, pz);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void teleportTo(double px, double py, double pz) {
        if (vehicle != null) stopRiding();
        setPos(px, py, pz);
    }

    public Entity getVehicle() { return vehicle; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public boolean isPassenger() { return vehicle != null; }

    /** How many riders this entity carries; most carry one, a boat two. */
    protected int getMaxPassengers() { return 1; }

    public boolean startRiding(Entity newVehicle) {
        if (newVehicle == this || newVehicle.passengers.size() >= newVehicle.getMaxPassengers()) return false;
        if (vehicle != null) stopRiding();
        vehicle = newVehicle;
        newVehicle.passengers.add(this);
        followVehicle();
        return true;
    }

    public void stopRiding() {
        if (vehicle == null) return;
        Entity old = vehicle;
        old.passengers.remove(this);
        vehicle = null;
        setPos(old.x + old.getType().getWidth(), old.y, old.z);
    }

    private void followVehicle() {
        setPos(vehicle.x, vehicle.y + vehicle.getType().getHeight() * 0.5D, vehicle.z);
        deltaMovement = Vec3.ZERO;
        fallDistance = 0.0F;
    }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }

    public void discard() {
        if (vehicle != null) stopRiding();
        for (Entity passenger : getPassengers()) passenger.stopRiding();
        removed = true;
    }

    public boolean onGround() { return onGround; }
    public boolean isInWater() { return level.getBlockState(blockPosition()).is(Blocks.WATER); }
    /**
     * Bubble columns don't count in this stub, unlike the game.
     */
    public boolean isInWaterOrBubble() { return isInWater(); }
    public boolean isInLava() { return level.getBlockState(blockPosition()).is(Blocks.LAVA); }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    /**
     * Empty in this stub; the game sets the sprinting shared flag.
     */
    public void setSprinting(boolean sprinting) {
    }

    public boolean getSharedFlag(int flag) { return (sharedFlags & (1 << flag)) != 0; }
    protected void setSharedFlag(int flag, boolean set) {
        if (set) sharedFlags |= 1 << flag;
        else sharedFlags &= ~(1 << flag);
    }

    public Component getName() { return customName != null ? customName : Component.literal(getType().getDescription()); }
    public void setCustomName(Component name) { customName = name; }
    /**
     * Ignored in this stub; the game keeps the flag in synched data.
     */
    public void setCustomNameVisible(boolean visible) {
    }

    /**
     * Plays nothing in this stub.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    /** NeoForge's extra data kept on the entity (for players, it outlives the entity through PlayerEvent.Clone). */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Gravity a tick; the host's entities fall at 0.08, a few at their own rate. */
    protected double getGravity() { return 0.08D; }

    /** One tick: age, burning, then the move by its motion (or sitting on the vehicle). */
    public void tick() {
        tickCount++;
        BlockState feet = level.getBlockState(blockPosition());
        if (feet.is(Blocks.FIRE) || feet.is(Blocks.SOUL_FIRE) || feet.is(Blocks.LAVA)) remainingFireTicks = Math.max(remainingFireTicks, 160);
        else if (feet.is(Blocks.WATER)) remainingFireTicks = 0;
        else if (remainingFireTicks > 0) remainingFireTicks--;
        if (vehicle != null) {
            followVehicle();
            return;
        }
        boolean inWater = isInWater();
        Vec3 motion = deltaMovement.add(0.0D, inWater ? -getGravity() * 0.25D : -getGravity(), 0.0D);
        move(motion);
        double drag = inWater ? 0.8D : onGround ? 0.546D : 0.91D;
        deltaMovement = new Vec3(deltaMovement.x * drag, deltaMovement.y * (inWater ? 0.8D : 0.98D), deltaMovement.z * drag);
    }

    /** Moves by the given motion, axis by axis, stopped by solid blocks. */
    protected void move(Vec3 motion) {
        double dy = clipAxis(0.0D, motion.y, 0.0D);
        setPos(x, y + dy, z);
        double dx = clipAxis(motion.x, 0.0D, 0.0D);
        setPos(x + dx, y, z);
        double dz = clipAxis(0.0D, 0.0D, motion.z);
        setPos(x, y, z + dz);
        horizontalCollision = dx != motion.x || dz != motion.z;
        onGround = motion.y < 0.0D && dy != motion.y;
        if (onGround || isInWater()) fallDistance = 0.0F;
        else if (dy < 0.0D) fallDistance -= (float) dy;
        deltaMovement = new Vec3(dx != motion.x ? 0.0D : motion.x, dy != motion.y ? 0.0D : motion.y, dz != motion.z ? 0.0D : motion.z);
    }

    /** The part of a one-axis move that is free of solid blocks, tried in steps of a tenth. */
    private double clipAxis(double mx, double my, double mz) {
        AABB box = getBoundingBox();
        // The game moves up to the exact distance to the nearest collision shape, not in tenths.
        if (level.noCollision(this, box.move(mx, my, mz))) return mx + my + mz;
        double total = mx + my + mz;
        for (int step = 9; step >= 1; step--) {
            double part = total * step / 10.0D;
            if (level.noCollision(this, box.move(mx == 0 ? 0 : part, my == 0 ? 0 : part, mz == 0 ? 0 : part))) return part;
        }
        return 0.0D;
    }

    /** Writes this entity as the host saves it. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // The game saves position as a "Pos" list, both rotations as "Rotation" and much more,
        // such as motion, fall distance and fire; this stub writes only these keys, and load sets
        // pitch to 0.
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putFloat("YRot", yRot);
        tag.putUUID("UUID", uuid);
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads an entity written by saveWithoutId. */
    public void load(CompoundTag tag) {
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("YRot"), 0.0F);
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
