// Stand-in for JEI 19's mezz.jei.api.registration.IRecipeRegistration: only the information pages this mod adds.
package mezz.jei.api.registration;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface IRecipeRegistration {
    void addItemStackInfo(ItemStack itemStack, Component... descriptionComponents);
}
