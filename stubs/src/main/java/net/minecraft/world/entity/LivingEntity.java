// Stand-in for Minecraft's LivingEntity: a plain working version for running the mod without the game.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

public abstract class LivingEntity extends Entity {
    public float yBodyRot;
    private final AttributeSupplier attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float yHeadRot;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private DamageSource lastDamageSource;
    private boolean dead;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        attributes = type.getAttributes() != null ? type.getAttributes() : Mob.createMobAttributes().build();
        health = getMaxHealth();
    }

    public double getAttributeValue(Attribute attribute) { return attributes.getValue(attribute); }

    public float getHealth() { return health; }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public void heal(float amount) { if (health > 0.0F) setHealth(health + amount); }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0.0F; }

    /** Posts LivingDamageEvent.Pre, takes the damage it leaves off health, and dies at 0. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive() || level().isClientSide) return false;
        float damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount)).getNewDamage();
        lastDamageSource = source;
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = tickCount;
        }
        setHealth(health - damage);
        if (health <= 0.0F) die(source);
        return true;
    }

    /** Posts LivingDeathEvent and removes the entity. */
    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        discard();
    }

    /** Pushes away from the direction (x, z) by the strength that LivingKnockBackEvent leaves. */
    public void knockback(double strength, double x, double z) {
        strength = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength)).getStrength();
        if (strength <= 0.0D) return;
        Vec3 push = new Vec3(x, 0.0D, z).normalize().scale(strength);
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x / 2.0D - push.x, onGround() ? Math.min(0.4D, motion.y / 2.0D + strength) : motion.y, motion.z / 2.0D - push.z);
        hasImpulse = true;
    }

    public boolean canAttack(LivingEntity target) { return target.isAlive(); }

    /** Saves the worn and held items with the entity, as the host does. */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        CompoundTag items = new CompoundTag();
        equipment.forEach((slot, stack) -> { if (!stack.isEmpty()) items.put(slot.getName(), stack.save(registryAccess())); });
        tag.put("Equipment", items);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        CompoundTag items = tag.getCompound("Equipment");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (items.contains(slot.getName())) setItemSlot(slot, ItemStack.parseOptional(registryAccess(), items.getCompound(slot.getName())));
        }
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }

    /** Armour to its slot, an elytra to CHEST, anything else to the main hand. */
    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        EquipmentSlot slot = stack.isEmpty() ? null : stack.getItem().getEquipmentSlot();
        return slot != null ? slot : EquipmentSlot.MAINHAND;
    }

    /**
     * Empty in this stub; the game starts the arm swing.
     */
    public void swing(InteractionHand hand) {
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public DamageSource getLastDamageSource() { return lastDamageSource; }

    /** The host's monsters are worth 5; other living things nothing. */
    public int getExperienceReward(ServerLevel level, Entity killer) { return 0; }

    /**
     * Empty in this stub.
     */
    public void setNoActionTime(int ticks) {
    }

    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
}
