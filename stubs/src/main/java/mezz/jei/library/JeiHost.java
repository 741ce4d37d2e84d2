// Stand-in runtime of JEI 19 inside the host: finds @JeiPlugin classes in the scan data, calls them as JEI does, records what they register and show.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.IIngredientTypeWithSubtypes;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IRecipeLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.vanilla.IJeiIngredientInfoRecipe;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforgespi.language.ModFileScanData;
import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JeiHost {
    private static final Logger LOG = LoggerFactory.getLogger(JeiHost.class);
    private static final Type PLUGIN_ANNOTATION = Type.getType(JeiPlugin.class);
    @Nullable
    private static JeiHost current;

    private final Map<ResourceLocation, IModPlugin> plugins = new LinkedHashMap<>();
    private final List<InfoRecipe> infoRecipes = new ArrayList<>();
    private final Map<Class<?>, List<IGhostIngredientHandler<?>>> ghostHandlers = new LinkedHashMap<>();
    private final Map<Class<?>, List<IGuiContainerHandler<?>>> containerHandlers = new LinkedHashMap<>();
    private final List<Shown<?>> shown = new ArrayList<>();
    private final List<RuntimeException> failures = new ArrayList<>();
    private final InfoCategory infoCategory = new InfoCategory();
    private final Runtime runtime = new Runtime();
    private boolean runtimeAvailable;

    private JeiHost() {
    }

    // Called by the host's loader after the client events; null when "jei" is absent or this is not the client.
    @Nullable
    public static JeiHost load() {
        ModList mods = ModList.get();
        if (mods == null) {
            throw new IllegalStateException("JEI starts after the mod loader has built the mod list");
        }
        if (!mods.isLoaded("jei") || FMLEnvironment.dist != Dist.CLIENT) {
            return null;
        }
        if (current != null) {
            throw new IllegalStateException("JEI was already started in this JVM");
        }
        JeiHost host = new JeiHost();
        current = host;
        host.start(mods);
        return host;
    }

    @Nullable
    public static JeiHost get() {
        return current;
    }

    private void start(ModList mods) {
        for (ModFileScanData data : mods.getAllScanData()) {
            for (ModFileScanData.AnnotationData annotation : data.getAnnotations()) {
                if (PLUGIN_ANNOTATION.equals(annotation.annotationType())) {
                    construct(annotation.clazz().getClassName());
                }
            }
        }
        RecipeRegistration recipes = new RecipeRegistration();
        each("registerRecipes", plugin -> plugin.registerRecipes(recipes));
        GuiHandlerRegistration guiHandlers = new GuiHandlerRegistration();
        each("registerGuiHandlers", plugin -> plugin.registerGuiHandlers(guiHandlers));
        runtimeAvailable = true;
        each("onRuntimeAvailable", plugin -> plugin.onRuntimeAvailable(runtime));
        LOG.info("JEI started with plugins {}", plugins.keySet());
    }

    private void construct(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> type = Class.forName(className, true, loader != null ? loader : JeiHost.class.getClassLoader());
            IModPlugin plugin = (IModPlugin) type.getDeclaredConstructor().newInstance();
            ResourceLocation uid = plugin.getPluginUid();
            if (plugins.containsKey(uid)) {
                throw new IllegalStateException("Two JEI plugins use the uid " + uid);
            }
            plugins.put(uid, plugin);
        } catch (ReflectiveOperationException | RuntimeException e) {
            fail("Cannot construct JEI plugin " + className, e);
        }
    }

    private interface PluginCall {
        void run(IModPlugin plugin);
    }

    // As JEI does, a plugin that throws is logged and the others still run; the host keeps the failure.
    private void each(String step, PluginCall call) {
        for (Map.Entry<ResourceLocation, IModPlugin> entry : plugins.entrySet()) {
            try {
                call.run(entry.getValue());
            } catch (RuntimeException e) {
                fail("JEI plugin " + entry.getKey() + " failed in " + step, e);
            }
        }
    }

    private void fail(String message, Exception cause) {
        LOG.error(message, cause);
        failures.add(new IllegalStateException(message, cause));
    }

    // As when leaving the world: the plugins are told the runtime is gone.
    public void unload() {
        if (runtimeAvailable) {
            runtimeAvailable = false;
            each("onRuntimeUnavailable", IModPlugin::onRuntimeUnavailable);
        }
    }

    public List<InfoRecipe> infoRecipes() {
        return List.copyOf(infoRecipes);
    }

    // What the recipes GUI was asked to show, in order.
    public List<Shown<?>> shown() {
        return List.copyOf(shown);
    }

    public static <T> ITypedIngredient<T> typed(IIngredientType<T> type, T ingredient) {
        return new TypedIngredient<>(type, ingredient);
    }

    // As when a drag starts over the screen: every ghost handler registered for the screen's class gives its targets.
    @SuppressWarnings("unchecked")
    public <I> List<IGhostIngredientHandler.Target<I>> ghostTargets(Screen screen, ITypedIngredient<I> ingredient, boolean doStart) {
        List<IGhostIngredientHandler.Target<I>> targets = new ArrayList<>();
        for (IGhostIngredientHandler<?> handler : handlersFor(ghostHandlers, screen)) {
            targets.addAll(((IGhostIngredientHandler<Screen>) handler).getTargetsTyped(screen, ingredient, doStart));
        }
        return targets;
    }

    // Drags the ingredient onto the screen and releases it at (x, y): the target there accepts it; the handlers complete.
    @SuppressWarnings("unchecked")
    public <I> boolean dropGhost(Screen screen, ITypedIngredient<I> ingredient, int x, int y) {
        boolean accepted = false;
        for (IGhostIngredientHandler<?> handler : handlersFor(ghostHandlers, screen)) {
            IGhostIngredientHandler<Screen> typedHandler = (IGhostIngredientHandler<Screen>) handler;
            for (IGhostIngredientHandler.Target<I> target : typedHandler.getTargetsTyped(screen, ingredient, true)) {
                if (!accepted && target.getArea().contains(x, y)) {
                    target.accept(ingredient.getIngredient());
                    accepted = true;
                }
            }
            typedHandler.onComplete();
        }
        return accepted;
    }

    // The areas JEI's overlay keeps clear of on this screen.
    @SuppressWarnings("unchecked")
    public List<Rect2i> guiExtraAreas(AbstractContainerScreen<?> screen) {
        List<Rect2i> areas = new ArrayList<>();
        for (IGuiContainerHandler<?> handler : handlersFor(containerHandlers, screen)) {
            areas.addAll(((IGuiContainerHandler<AbstractContainerScreen<?>>) handler).getGuiExtraAreas(screen));
        }
        return areas;
    }

    private static <H> List<H> handlersFor(Map<Class<?>, List<H>> handlers, Screen screen) {
        List<H> found = new ArrayList<>();
        handlers.forEach((type, list) -> {
            if (type.isInstance(screen)) {
                found.addAll(list);
            }
        });
        return found;
    }

    // Items match by item and fluids by fluid (no subtypes registered), other ingredients by equals.
    private static <T> boolean sameIngredient(ITypedIngredient<T> a, ITypedIngredient<?> b) {
        if (a.getType() != b.getType()) {
            return false;
        }
        T other = a.getType().getIngredientClass().cast(b.getIngredient());
        if (a.getType() instanceof IIngredientTypeWithSubtypes<?, T> subtypes) {
            return Objects.equals(subtypes.getBase(a.getIngredient()), subtypes.getBase(other));
        }
        return Objects.equals(a.getIngredient(), other);
    }

    public record InfoRecipe(ITypedIngredient<?> ingredient, List<Component> lines) implements IJeiIngredientInfoRecipe {
    }

    public record Shown<T>(IRecipeCategory<T> category, List<T> recipes, List<IFocus<?>> focuses) {
    }

    private record TypedIngredient<T>(IIngredientType<T> type, T ingredient) implements ITypedIngredient<T> {
        @Override
        public IIngredientType<T> getType() {
            return type;
        }

        @Override
        public T getIngredient() {
            return ingredient;
        }
    }

    private record Focus<V>(ITypedIngredient<V> typedValue, RecipeIngredientRole role) implements IFocus<V> {
        @Override
        public ITypedIngredient<V> getTypedValue() {
            return typedValue;
        }

        @Override
        public RecipeIngredientRole getRole() {
            return role;
        }
    }

    private final class RecipeRegistration implements IRecipeRegistration {
        @Override
        public void addItemStackInfo(ItemStack itemStack, Component... descriptionComponents) {
            if (itemStack.isEmpty()) {
                throw new IllegalArgumentException("An information page needs a non-empty stack");
            }
            infoRecipes.add(new InfoRecipe(typed(VanillaTypes.ITEM_STACK, itemStack.copy()),
                    List.copyOf(Arrays.asList(descriptionComponents))));
        }
    }

    private final class GuiHandlerRegistration implements IGuiHandlerRegistration {
        @Override
        public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass,
                                                                                  IGuiContainerHandler<T> guiHandler) {
            containerHandlers.computeIfAbsent(guiClass, c -> new ArrayList<>()).add(guiHandler);
        }

        @Override
        public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
            ghostHandlers.computeIfAbsent(guiClass, c -> new ArrayList<>()).add(handler);
        }
    }

    private final class InfoCategory implements IRecipeCategory<IJeiIngredientInfoRecipe> {
        @Override
        public RecipeType<IJeiIngredientInfoRecipe> getRecipeType() {
            return RecipeTypes.INFORMATION;
        }
    }

    private final class RecipeLookup<R> implements IRecipeLookup<R> {
        private final RecipeType<R> type;
        private final List<IFocus<?>> focuses = new ArrayList<>();

        RecipeLookup(RecipeType<R> type) {
            this.type = type;
        }

        @Override
        public IRecipeLookup<R> limitFocus(Collection<? extends IFocus<?>> focuses) {
            this.focuses.addAll(focuses);
            return this;
        }

        @Override
        public Stream<R> get() {
            // Any recipe type other than information yields an empty stream here, whereas JEI
            // streams the recipes registered for that type's category.
            if (!RecipeTypes.INFORMATION.equals(type)) {
                return Stream.empty();
            }
            return infoRecipes.stream().filter(this::matches).<R>map(recipe -> type.getRecipeClass().cast(recipe));
        }

        // Information pages list their ingredients as outputs; with no focus every page matches.
        private boolean matches(InfoRecipe recipe) {
            if (focuses.isEmpty()) {
                return true;
            }
            for (IFocus<?> focus : focuses) {
                if (focus.getRole() == RecipeIngredientRole.OUTPUT && sameIngredient(recipe.ingredient(), focus.getTypedValue())) {
                    return true;
                }
            }
            return false;
        }
    }

    private final class Runtime implements IJeiRuntime, IJeiHelpers, IFocusFactory, IRecipeManager, IRecipesGui {
        @Override
        public IRecipeManager getRecipeManager() {
            return this;
        }

        @Override
        public IRecipesGui getRecipesGui() {
            return this;
        }

        @Override
        public IJeiHelpers getJeiHelpers() {
            return this;
        }

        @Override
        public IFocusFactory getFocusFactory() {
            return this;
        }

        @Override
        public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient) {
            return new Focus<>(typed(ingredientType, ingredient), role);
        }

        @Override
        public <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> recipeType) {
            return new RecipeLookup<>(recipeType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> IRecipeCategory<T> getRecipeCategory(RecipeType<T> recipeType) {
            // Only the information category exists in this stub, so any other recipe type throws
            // here; JEI also has the vanilla crafting, smelting and other categories.
            if (RecipeTypes.INFORMATION.equals(recipeType)) {
                return (IRecipeCategory<T>) infoCategory;
            }
            throw new IllegalArgumentException("JEI has no recipe category " + recipeType.getUid());
        }

        @Override
        public <T> void showRecipes(IRecipeCategory<T> recipeCategory, List<T> recipes, List<IFocus<?>> focuses) {
            if (!runtimeAvailable) {
                throw new IllegalStateException("JEI's recipes GUI is gone");
            }
            // Showing recipes only records the call in shown; JEI opens its recipes screen on the
            // given category.
            shown.add(new Shown<>(recipeCategory, List.copyOf(recipes), List.copyOf(focuses)));
        }
    }
}
