/*
 * Connects the pipes to JEI. JEI calls onRuntimeAvailable and onRuntimeUnavailable to set and
 * clear a shared static runtime, and devShow reads it to open an information page. registerRecipes
 * adds those pages for each pipe, pipe kit, attachment, attachment upgrade and the wrench.
 * registerGuiHandlers hooks the attachment screen in two ways. It lets items or fluids dragged
 * from JEI drop onto its filter slots, where each drop sends a packet to the server. It also
 * reports screen areas that JEI's side panels must leave clear.
 */
package com.belronix.shr00mspipes.compat.jei;

import com.belronix.shr00mspipes.Shr00msPipes;
import com.belronix.shr00mspipes.client.screen.AttachmentScreen;
import com.belronix.shr00mspipes.init.ModItems;
import com.belronix.shr00mspipes.network.GhostSlotPayload;
import com.belronix.shr00mspipes.util.ItemDocs;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.vanilla.IJeiIngredientInfoRecipe;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * JEI integration.
 */
@JeiPlugin
public class PipesJeiPlugin implements IModPlugin {

    /**
     * Non-null only between JEI's onRuntimeAvailable and onRuntimeUnavailable calls, so devShow
     * checks it before using it.
     */
    @Nullable
    private static IJeiRuntime runtime;

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
    }

    /**
     * Opens JEI on the information page for {@code stack}, as registered in
     * {@link #registerRecipes}. Returns false when JEI isn't running, or the stack
     * has no information page.
     */
    public static boolean devShow(ItemStack stack) {
        if (runtime == null) {
            return false;
        }
        // The same focus narrows the lookup to the stack's information pages and is passed to
        // showRecipes, so the page opens on this stack.
        var focus = runtime.getJeiHelpers().getFocusFactory()
            .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack);
        var recipes = runtime.getRecipeManager();
        var infoType = RecipeTypes.INFORMATION;
        List<IJeiIngredientInfoRecipe> pages = recipes.createRecipeLookup(infoType)
            .limitFocus(List.of(focus)).get().toList();
        // Returning here keeps JEI from opening a recipe view with no pages in it.
        if (pages.isEmpty()) {
            return false;
        }
        runtime.getRecipesGui().showRecipes(recipes.getRecipeCategory(infoType), pages, List.of(focus));
        return true;
    }

    @Override
    public ResourceLocation getPluginUid() {
        return Shr00msPipes.id("jei");
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // For pipes, kits and attachments, the map key picks the page text that ItemDocs builds.
        for (var entry : ModItems.pipes().entrySet()) {
            info(registration, new ItemStack(entry.getValue().get()), ItemDocs.pipePage(entry.getKey()));
        }
        for (var entry : ModItems.pipeUpgrades().entrySet()) {
            info(registration, new ItemStack(entry.getValue().get()), ItemDocs.kitPage(entry.getKey()));
        }
        for (var entry : ModItems.attachments().entrySet()) {
            info(registration, new ItemStack(entry.getValue().get()), ItemDocs.attachmentPage(entry.getKey()));
        }
        // Upgrade pages ignore the map key and are built from the item's level(), so upgrades with
        // equal levels get the same text.
        for (var upgrade : ModItems.attachmentUpgrades().values()) {
            info(registration, new ItemStack(upgrade.get()),
                ItemDocs.upgradePage(upgrade.get().level()));
        }
        info(registration, new ItemStack(ModItems.WRENCH.get()), ItemDocs.wrenchPage());
    }

    /** Registers a JEI information page for the stack. */
    private static void info(IRecipeRegistration registration, ItemStack stack, List<Component> page) {
        // addItemStackInfo takes the lines as varargs, so the list is turned into an array.
        registration.addItemStackInfo(stack, page.toArray(Component[]::new));
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The ghost handler lets a JEI ingredient dropped on the attachment screen target its
        // filter slots.
        registration.addGhostIngredientHandler(AttachmentScreen.class, new GhostHandler());
        // Keep the overlay's side panels from drawing over the attachment window.
        registration.addGuiContainerHandler(AttachmentScreen.class, new IGuiContainerHandler<>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(AttachmentScreen screen) {
                // The screen supplies the rectangles itself, so the layout of the attachment
                // window decides where JEI may not draw.
                return screen.exclusionAreas();
            }
        });
    }

    /**
     * Dropping a JEI item (or fluid - turned into its bucket) onto a filter slot writes a
     * one-item ghost into that slot.
     */
    private static final class GhostHandler implements IGhostIngredientHandler<AttachmentScreen> {
        @Override
        public <I> List<Target<I>> getTargetsTyped(AttachmentScreen gui, ITypedIngredient<I> ingredient,
                                                   boolean doStart) {
            // Ingredients that cannot become an item come back empty, and the empty target list
            // then offers no drop slots.
            ItemStack stack = toStack(ingredient);
            List<Target<I>> targets = new ArrayList<>();
            if (stack.isEmpty()) {
                return targets;
            }
            // Each target captures the stack worked out once above, so every slot would receive
            // the same item.
            for (AttachmentScreen.GhostTarget target : gui.ghostTargets()) {
                targets.add(new Target<>() {
                    @Override
                    public Rect2i getArea() {
                        return target.area();
                    }

                    @Override
                    public void accept(I ignored) {
                        // The dropped ingredient value is ignored. The packet carries the
                        // precomputed stack cut to count 1, with the menu's containerId and the
                        // slot index, and the server writes the ghost.
                        PacketDistributor.sendToServer(new GhostSlotPayload(gui.getMenu().containerId,
                            target.index(), stack.copyWithCount(1)));
                    }
                });
            }
            return targets;
        }

        private static <I> ItemStack toStack(ITypedIngredient<I> ingredient) {
            // Item ingredients pass through unchanged, and a missing value becomes EMPTY.
            if (ingredient.getType() == VanillaTypes.ITEM_STACK) {
                return ingredient.getIngredient(VanillaTypes.ITEM_STACK).orElse(ItemStack.EMPTY);
            }
            if (ingredient.getType() == NeoForgeTypes.FLUID_STACK) {
                FluidStack fluid = ingredient.getIngredient(NeoForgeTypes.FLUID_STACK)
                    .orElse(FluidStack.EMPTY);
                // A fluid is stood in for by its bucket item, so dragging water writes a water
                // bucket into the slot.
                return fluid.isEmpty() ? ItemStack.EMPTY : new ItemStack(fluid.getFluid().getBucket());
            }
            return ItemStack.EMPTY;
        }

        /**
         * Nothing needs cleaning up, because each accept has already sent its packet.
         */
        @Override
        public void onComplete() {
        }
    }
}
