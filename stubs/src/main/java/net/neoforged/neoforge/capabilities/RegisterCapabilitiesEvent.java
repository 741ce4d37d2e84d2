// Stand-in for NeoForge 21.1's net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent: only the members this mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    /** Host-only: the loader posts one of these on the mod bus. */
    public RegisterCapabilitiesEvent() {
    }

    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability,
            BlockEntityType<BE> blockEntityType, ICapabilityProvider<? super BE, C, T> provider) {
        capability.addBlockEntityProvider(blockEntityType, provider);
    }

    public <T, C> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        if (items.length == 0) throw new IllegalArgumentException("No items given for " + capability);
        for (ItemLike item : items) capability.addProvider(item.asItem(), provider);
    }
}
