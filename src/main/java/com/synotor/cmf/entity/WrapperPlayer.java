/*
 * Extends WrapperEntity for a Minecraft Player, adding hand items, inventory search by tag, chat
 * messages, sounds and mode checks. Every player call goes through instance(), which casts the
 * shared wrapped entity to Player. The constructor accepts only a Player, and init ignores
 * anything else, so that cast holds.
 */
package com.synotor.cmf.entity;

import com.synotor.cmf.client.audio.MCSound;
import com.synotor.cmf.item.WrapperInventory;
import com.synotor.cmf.item.WrapperItemStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class WrapperPlayer extends WrapperEntity
{

    public WrapperPlayer(Player entity)
    {
        super(entity);
    }

    @Override
    public void init(Entity customEntity)
    {
        // A non-Player argument is silently ignored and the current player stays bound.
        if (!(customEntity instanceof Player))
        {
            return;
        }
        super.init(customEntity);
    }

    public boolean addItem(WrapperItemStack itemStack)
    {
        return instance().m_36356_(itemStack.self());
    }

    public void sendMessage(String message)
    {
        instance().m_213846_(Component.m_237113_(message));
    }

    public WrapperItemStack getMainHandItem()
    {
        return new WrapperItemStack(instance().m_21205_());
    }

    public WrapperItemStack getItemOfTypeInHand(Class clazz)
    {
        // Searches in array order, the stack getMainHandItem reads first and then the second hand,
        // and returns null if neither item is an instance of clazz.
        for (WrapperItemStack itemStack : getItemsInAllHands())
            if (itemStack != null && clazz.isInstance(itemStack.getItem()))
                return itemStack;

        return null;
    }

    public void setMainHandItem(WrapperItemStack itemStack)
    {
        // A null stack becomes the ItemStack.f_41583_ constant, because it is not passed on as
        // null.
        instance().m_8061_(EquipmentSlot.MAINHAND, itemStack != null ? itemStack.self() : ItemStack.f_41583_);
    }

    public WrapperItemStack[] getItemsInAllHands()
    {
        WrapperItemStack[] array = {new WrapperItemStack(instance().m_21205_()), new WrapperItemStack(instance().m_21206_())};
        return array;
    }

    public List<WrapperItemStack> getItemStacksWithNBTTag(String tag)
    {
        List<WrapperItemStack> items = new ArrayList<>();

        // Scans only the f_35974_ list. It skips stacks that are the f_41583_ constant itself or
        // have a count of zero or less, as well as stacks without a CompoundTag.
        for (ItemStack itemStack : instance().m_150109_().f_35974_)
            if (itemStack != ItemStack.f_41583_ && itemStack.m_41613_() > 0)
            {
                CompoundTag itemStackTag = itemStack.m_41783_();
                if (itemStackTag != null && itemStackTag.m_128441_(tag))
                    items.add(new WrapperItemStack(itemStack));
            }

        return items;
    }

    public WrapperInventory getInventory()
    {
        return new WrapperInventory(instance().m_150109_());
    }

    public boolean isSprinting()
    {
        return instance().m_20142_();
    }

    public boolean isSpectator()
    {
        return instance().m_5833_();
    }

    public boolean isInCreativeMode()
    {
        return instance().m_7500_();
    }

    public boolean isOperator()
    {
        return instance().m_20310_(4);
    }

    public boolean isShiftKeyDown()
    {
        return instance().m_6144_();
    }

    public String getName()
    {
        return instance().m_7755_().getString();
    }

    /**
     * Works only for a ServerPlayer; a client-side player makes the cast throw ClassCastException.
     */
    public void disconnect(String reason)
    {
        ((ServerPlayer) instance()).f_8906_.m_9942_(Component.m_237113_(reason));
    }

    /**
     * Returns selected hotbar slot
     */
    public int getSelectedHotbarSlot()
    {
        return instance().m_150109_().f_35977_;
    }

    /**
     * Plays the sound through the level at the player's coordinates with a null player argument,
     * while playSound goes through the player itself.
     */
    public void playSoundWorld(MCSound mcSound, float volume, float pitch)
    {
        instance().m_9236_().m_6263_(null, instance().m_20185_(), instance().m_20186_(), instance().m_20189_(), mcSound.soundEvent, instance().m_5720_(), volume, pitch);
    }

    public void playSound(MCSound mcSound, float volume, float pitch)
    {
        instance().m_5496_(mcSound.soundEvent, volume, pitch);
    }

    private final Player instance()
    {
        return (Player) self();
    }
}
