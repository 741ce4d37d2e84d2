// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.CreativeModeTab: title, icon and the display list its generator fills.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component displayName;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    /**
     * The icon supplier is dropped here, whereas Minecraft's tab keeps it for its icon.
     */
    CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    // Runs the generator; the tab lists the stacks in the order it added them (search-only ones left out).
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> tab = new ArrayList<>();
        // Unlike Minecraft, no feature-flag filter runs and no search-tab list is kept, and a
        // search-only stack that repeats a tab stack throws here instead of passing.
        displayItemsGenerator.accept(parameters, (stack, visibility) -> {
            if (stack.getCount() != 1) throw new IllegalArgumentException("Stack size must be exactly 1");
            if (tab.stream().anyMatch(other -> ItemStack.isSameItemSameComponents(other, stack))) {
                throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to a Creative Mode Tab: " + displayName);
            }
            if (visibility != TabVisibility.SEARCH_TAB_ONLY) tab.add(stack);
        });
        this.displayItems = Collections.unmodifiableList(tab);
    }

    public Collection<ItemStack> getDisplayItems() {
        return displayItems;
    }

    public static class Builder {
        private Component displayName = Component.empty();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
        };

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator);
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public record ItemDisplayParameters(FeatureFlagSet enabledFeatures, boolean hasPermissions, HolderLookup.Provider holders) {
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemLike item) {
            accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }
}
