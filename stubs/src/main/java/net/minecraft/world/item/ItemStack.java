// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.ItemStack): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.item;

import java.util.Objects;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A stack of items: item, count and an optional tag. EMPTY is one shared instance; getItem() gives AIR while the
 * stack is empty.
 */
public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((Item) null);

    /** CODEC: {"id": "<item id>", "Count": n, "tag": {...}} */
    public static final Codec<ItemStack> f_41582_ = new Codec<ItemStack>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            ResourceLocation id = stack.m_41720_().registryName();
            if (id == null) return DataResult.error(() -> stack.m_41720_() + " has no registry id");
            java.util.Map<T, T> map = new java.util.LinkedHashMap<>();
            map.put(ops.createString("id"), ops.createString(id.toString()));
            map.put(ops.createString("Count"), ops.createByte((byte) stack.m_41613_()));
            if (stack.tag != null) map.put(ops.createString("tag"), net.minecraft.nbt.NbtOps.toOps(ops, stack.tag));
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                java.util.Map<String, T> map = new java.util.HashMap<>();
                entries.forEach(p -> ops.getStringValue(p.getFirst()).result().ifPresent(k -> map.put(k, p.getSecond())));
                T idValue = map.get("id");
                T countValue = map.get("Count");
                if (idValue == null) return DataResult.error(() -> "id missing in " + input);
                if (countValue == null) return DataResult.error(() -> "Count missing in " + input);
                return ops.getStringValue(idValue).flatMap(idString -> ops.getNumberValue(countValue).flatMap(count -> {
                    ResourceLocation id = ResourceLocation.tryParse(idString);
                    Item item = id == null ? null : itemById(id);
                    if (item == null) return DataResult.error(() -> "No item " + idString);
                    ItemStack stack = new ItemStack(item, count.intValue());
                    T tagValue = map.get("tag");
                    if (tagValue != null) {
                        net.minecraft.nbt.Tag t = net.minecraft.nbt.NbtOps.fromOps(ops, tagValue);
                        if (t instanceof CompoundTag) stack.m_41751_((CompoundTag) t);
                    }
                    return DataResult.success(stack);
                }));
            });
        }
    };

    @Nullable
    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item, count, null);
    }

    public ItemStack(ItemLike item, int count, @Nullable CompoundTag tag) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        // The third argument becomes the stack's tag in this stub, unlike Forge, whose constructor
        // of this shape takes capability data and leaves the tag unset.
        this.tag = tag;
    }

    private ItemStack(CompoundTag saved) {
        this.item = itemById(new ResourceLocation(saved.m_128461_("id")));
        this.count = saved.m_128445_("Count");
        if (saved.m_128425_("tag", 10)) this.tag = saved.m_128469_("tag").copy();
    }

    @Nullable
    static Item itemById(ResourceLocation id) {
        return ForgeRegistries.ITEMS.getValue(id);
    }

    /** of(CompoundTag): reads a saved stack (EMPTY when it cannot be read) */
    public static ItemStack m_41712_(CompoundTag saved) {
        try {
            return new ItemStack(saved);
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    /** isEmpty() */
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.AIR || count <= 0;
    }

    /** getItem() */
    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return m_41720_() == other;
    }

    /** getCount() */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount(int) */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** grow(int) */
    public void m_41769_(int n) {
        m_41764_(count + n);
    }

    /** shrink(int) */
    public void m_41774_(int n) {
        m_41769_(-n);
    }

    /** split(int): takes up to n off this stack */
    public ItemStack m_41620_(int n) {
        int i = Math.min(n, m_41613_());
        ItemStack s = copyWithCount(i);
        m_41774_(i);
        return s;
    }

    /** copy() */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack s = new ItemStack(item, count);
        if (tag != null) s.tag = tag.copy();
        return s;
    }

    public ItemStack copyWithCount(int n) {
        if (m_41619_()) return f_41583_;
        ItemStack s = m_41777_();
        s.m_41764_(n);
        return s;
    }

    public ItemStack copyAndClear() {
        if (m_41619_()) return f_41583_;
        ItemStack s = m_41777_();
        m_41764_(0);
        return s;
    }

    /** save(CompoundTag) */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = m_41720_().registryName();
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.copy());
        return out;
    }

    /** getMaxStackSize() */
    public int m_41741_() {
        return m_41720_().getMaxStackSize(this);
    }

    public boolean isStackable() {
        // Decided by max stack size alone in this stub; Minecraft also counts a damaged stack of a
        // damageable item as not stackable.
        return m_41741_() > 1;
    }

    /** getTag() */
    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag() */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** setTag(CompoundTag) */
    public void m_41751_(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    /** getHoverName() */
    public Component m_41786_() {
        // Always the item's own name in this stub; Minecraft first uses a custom name stored in
        // the tag's display compound.
        return m_41720_().getName(this);
    }

    /** isSameItemSameTags(ItemStack, ItemStack) */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.is(b.m_41720_())) return false;
        return a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    /** useOn through the stack (the server's placement capture is in the click driver) */
    public InteractionResult useOn(UseOnContext context) {
        // This stub only hands the click to the item; Minecraft also returns PASS when an
        // adventure-mode player may not build there, and awards the item-used statistic when the
        // result asks for it.
        return m_41720_().m_6225_(context);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
