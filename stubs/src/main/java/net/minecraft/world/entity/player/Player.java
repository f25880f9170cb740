// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.player.Player): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: name, inventory (the main hand is the selected hotbar slot) and permission level. */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final String name;
    private boolean creative;

    protected Player(Level level, BlockPos pos, float yRot, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = createPlayerUUID(name);
        this.eyeHeight = 1.62F;
        m_7678_(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yRot, 0.0F);
    }

    /** The offline-mode UUID of a name, as the game makes it ("OfflinePlayer:" + name). */
    public static java.util.UUID createPlayerUUID(String name) {
        return java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    /** getInventory() */
    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.getSelected();
        if (slot == EquipmentSlot.OFFHAND) return inventory.offhand.get(0);
        return inventory.armor.get(slot.ordinal() - 2);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.offhand.set(0, stack);
        else inventory.armor.set(slot.ordinal() - 2, stack);
    }

    /** addItem(ItemStack) */
    public boolean m_36356_(ItemStack stack) {
        return inventory.add(stack);
    }

    /** isCreative() */
    public boolean m_7500_() {
        return creative;
    }

    /** sendSystemMessage(Component): a player's system messages are printed on the console, each on its own line */
    @Override
    public void m_213846_(Component message) {
        System.out.println(message.getString());
    }

    @Override
    public SoundSource m_5720_() {
        return SoundSource.PLAYERS;
    }

    /** playSound(SoundEvent, float, float): heard by this player and those around */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        m_9236_().m_6263_(this, m_20185_(), m_20186_(), m_20189_(), sound, m_5720_(), volume, pitch);
    }

    /** The single-player world's owner has operator level 4. */
    @Override
    protected int getPermissionLevel() {
        return 4;
    }

    @Override
    public double getMyRidingOffset() {
        return -0.35D;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        inventory.load(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
    }

    /** Players are sent to clients by the login, not by a spawn packet. */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        throw new IllegalStateException("Players are sent to the client at login");
    }
}
