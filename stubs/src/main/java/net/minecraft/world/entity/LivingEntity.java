// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.LivingEntity): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.entity;

import net.minecraft.core.NonNullList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An entity with hands, armour and a head. */
public abstract class LivingEntity extends Entity {
    private final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.f_41583_);
    private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.f_41583_);
    public float yHeadRot;
    public float yBodyRot;
    /** health: starts at 20, the ten hearts of a player */
    private float health = 20.0F;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        switch (slot.getType()) {
            case HAND: return handItems.get(slot == EquipmentSlot.MAINHAND ? 0 : 1);
            default: return armorItems.get(slot.ordinal() - 2);
        }
    }

    /** setItemSlot(EquipmentSlot, ItemStack) */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            case HAND: handItems.set(slot == EquipmentSlot.MAINHAND ? 0 : 1, stack); break;
            default: armorItems.set(slot.ordinal() - 2, stack);
        }
    }

    /** getMainHandItem() */
    public ItemStack m_21205_() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    /** getOffhandItem() */
    public ItemStack m_21206_() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    /** getItemInHand(InteractionHand) */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_();
    }

    /** setItemInHand(InteractionHand, ItemStack) */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    @Override
    public float m_6080_() {
        return yHeadRot;
    }

    @Override
    public void m_5616_(float rot) {
        this.yHeadRot = rot;
    }

    @Override
    public void m_5618_(float rot) {
        this.yBodyRot = rot;
    }

    /**
     * hurt(DamageSource, float): the amount comes off the health (not below 0) and the entity then shrugs off
     * further hits for 10 ticks (invulnerableTime, counted down each tick); a hit in that time does nothing.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (f_19802_ > 0) return false;
        health = Math.max(0.0F, health - amount);
        f_19802_ = 10;
        return true;
    }

    @Override
    public boolean isPushable() {
        return m_6084_() && !m_5833_();
    }

    /** Leaving a vehicle puts the rider where the vehicle says (server side). */
    @Override
    public void stopRiding() {
        Entity vehicle = m_20202_();
        super.stopRiding();
        if (vehicle != null && vehicle != m_20202_() && !m_9236_().f_46443_) {
            Vec3 v = vehicle.isRemoved() ? new Vec3(m_20185_(), m_20186_(), m_20189_()) : vehicle.m_7688_(this);
            dismountTo(v.f_82479_, v.f_82480_, v.f_82481_);
        }
    }
}
