// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.item.ItemEntity): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item lying in the world; it despawns after 6000 ticks. */
public class ItemEntity extends Entity {
    private int age;
    private int pickupDelay;
    private ItemStack item = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        // The game also gives a new dropped item a small random motion; this stub only turns it.
        m_146922_(random.nextFloat() * 360.0F);
        setItem(stack);
    }

    /** getItem() */
    public ItemStack m_32055_() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    /** setDefaultPickUpDelay() */
    public void m_32060_() {
        this.pickupDelay = 10;
    }

    @Override
    public void m_8119_() {
        if (m_32055_().m_41619_()) {
            discard();
            return;
        }
        // This stub's item tick has no gravity, motion or merging, unlike the game's; it only
        // counts down the pickup delay and the age.
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) --pickupDelay;
        ++age;
        if (!m_9236_().f_46443_ && age >= 6000) discard();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128376_("Age", (short) age);
        tag.m_128376_("PickupDelay", (short) pickupDelay);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128448_("Age");
        pickupDelay = tag.m_128448_("PickupDelay");
        setItem(ItemStack.m_41712_(tag.m_128469_("Item")));
    }

    /** The stand-in copies entities to the client directly (ServerLevel), without spawn packets. */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        throw new UnsupportedOperationException("The stand-in spawns client copies directly");
    }
}
