// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ItemStack: item, count and the data components this mod reads.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.neoforged.neoforge.capabilities.ItemCapability;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    // Wire form: count (varint, 0 = empty), item id, then a flag and the potion id for POTION_CONTENTS.
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) return EMPTY;
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), count);
            if (buf.readBoolean()) {
                ResourceLocation potion = buf.readResourceLocation();
                BuiltInRegistries.POTION.getHolder(potion)
                        .ifPresent(holder -> stack.set(DataComponents.POTION_CONTENTS, new PotionContents(holder)));
            }
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
                return;
            }
            buf.writeVarInt(stack.getCount());
            // Minecraft writes the item as a numeric registry id and then the whole component
            // patch; here the id goes as a ResourceLocation and only the potion follows.
            buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            ResourceLocation potion = stack.potionId();
            buf.writeBoolean(potion != null);
            if (potion != null) buf.writeResourceLocation(potion);
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            OPTIONAL_STREAM_CODEC.encode(buf, stack);
        }
    };

    @Nullable
    private final Item item;
    private int count;
    /**
     * Only components set on this stack are held, whereas Minecraft's stack also returns its
     * item's default components from get.
     */
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        // Minecraft also treats a damaged damageable item as unstackable; only the size is checked
        // here.
        return getMaxStackSize() > 1;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    // Sets (or with null removes) a component; returns the previous value.
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @Nullable
    public <T> T getCapability(ItemCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    @Nullable
    public <T, C> T getCapability(ItemCapability<T, C> capability, C context) {
        return capability.getCapability(this, context);
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    // Takes up to amount off this stack and returns it as a new stack.
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public Component getHoverName() {
        // A custom name component is not consulted, unlike Minecraft, where it replaces the item's
        // name.
        return getItem().getName(this);
    }

    public InteractionResult useOn(UseOnContext context) {
        // Minecraft's stack also applies the adventure-mode check and awards the use statistic
        // around this call.
        return getItem().useOn(context);
    }

    public boolean doesSneakBypassUse(LevelReader level, BlockPos pos, Player player) {
        return isEmpty() || getItem().doesSneakBypassUse(this, level, pos, player);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // {id, count[, components]}; an empty stack cannot be saved.
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", count);
        // Only the potion component is saved, whereas Minecraft writes every component the stack
        // changes from its item's defaults.
        ResourceLocation potion = potionId();
        if (potion != null) {
            CompoundTag contents = new CompoundTag();
            contents.putString("potion", potion.toString());
            CompoundTag componentsTag = new CompoundTag();
            componentsTag.put("minecraft:potion_contents", contents);
            tag.put("components", componentsTag);
        }
        return tag;
    }

    // An empty tag, an unknown item or a bad id all give EMPTY.
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty()) return EMPTY;
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
        if (item.isEmpty()) return EMPTY;
        ItemStack stack = new ItemStack(item.get(), tag.contains("count") ? tag.getInt("count") : 1);
        // Only the potion is read back, whereas Minecraft decodes every saved component.
        CompoundTag contents = tag.getCompound("components").getCompound("minecraft:potion_contents");
        ResourceLocation potion = ResourceLocation.tryParse(contents.getString("potion"));
        if (potion != null) {
            BuiltInRegistries.POTION.getHolder(potion)
                    .ifPresent(holder -> stack.set(DataComponents.POTION_CONTENTS, new PotionContents(holder)));
        }
        return stack;
    }

    @Nullable
    private ResourceLocation potionId() {
        PotionContents contents = get(DataComponents.POTION_CONTENTS);
        return contents == null ? null
                : contents.potion().flatMap(Holder::unwrapKey).map(key -> key.location()).orElse(null);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
