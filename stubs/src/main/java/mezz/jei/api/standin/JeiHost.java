// Stand-in for the host (JEI), not part of JEI's API: the host's side that loads the mod's plugin and keeps what it registers.
package mezz.jei.api.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Loads a plugin and keeps its categories, recipes and catalysts by recipe type; lays out and draws one recipe. */
public final class JeiHost implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IJeiHelpers, IGuiHelper, IJeiRuntime {
    public final List<IRecipeCategory<?>> categories = new ArrayList<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    /** Runs the plugin's registration steps in JEI's order, then hands it the runtime. */
    public JeiHost load(IModPlugin plugin) {
        // JEI also calls hooks this IModPlugin lacks, such as subtype and ingredient registration;
        // only these four run here.
        plugin.registerCategories(this);
        plugin.registerRecipes(this);
        plugin.registerRecipeCatalysts(this);
        plugin.onRuntimeAvailable(this);
        return this;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        // Unlike JEI, which rejects a second category with the same recipe type, this keeps
        // duplicates; List.of still throws on a null category.
        categories.addAll(List.of(added));
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType, k -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) {
            catalysts.computeIfAbsent(type, k -> new ArrayList<>()).add(ingredient);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type) {
        return (List<T>) recipes.getOrDefault(type, List.of());
    }

    public List<ItemStack> catalysts(RecipeType<?> type) {
        return catalysts.getOrDefault(type, List.of());
    }

    /** Lays out one recipe through the category's setRecipe, with no focus. */
    public <T> Layout layout(IRecipeCategory<T> category, T recipe) {
        Layout layout = new Layout();
        category.setRecipe(layout, recipe, new IFocusGroup() {});
        return layout;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable createDrawableItemLike(ItemLike itemLike) {
        ItemStack stack = new ItemStack(itemLike);
        return (g, x, y) -> g.renderItem(stack, x, y);
    }

    @Override
    public IDrawable getSlotDrawable() {
        return (g, x, y) -> {
            // Three fills stand in for JEI's slot texture.
            g.fill(x, y, x + 18, y + 18, 0xFF373737);
            g.fill(x + 1, y + 1, x + 18, y + 18, 0xFFFFFFFF);
            g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B);
        };
    }

    /** The slots one recipe laid out; also the slots view its category draws with. */
    public static final class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        public final List<Slot> slots = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            Slot slot = new Slot(role, x, y);
            slots.add(slot);
            return slot;
        }

        @Override
        public List<IRecipeSlotView> getSlotViews(RecipeIngredientRole role) {
            return slots.stream().filter(s -> s.role == role).map(s -> (IRecipeSlotView) s).toList();
        }

        /** Draws the recipe as JEI would inside its page: the category's own drawing at (0, 0). */
        public <T> void draw(IRecipeCategory<T> category, T recipe, GuiGraphics g) {
            // Only the category's own drawing runs, with the mouse at (0, 0); JEI also draws each
            // slot's ingredient.
            category.draw(recipe, this, g, 0, 0);
        }
    }

    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final RecipeIngredientRole role;
        public final int x;
        public final int y;
        /** Item stacks and other ingredients (such as fluid stacks), in the order added. */
        public final List<Object> ingredients = new ArrayList<>();
        public long fluidCapacity;
        private final List<IRecipeSlotRichTooltipCallback> tooltips = new ArrayList<>();

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack itemStack) {
            ingredients.add(itemStack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> itemStacks) {
            ingredients.addAll(itemStacks);
            return this;
        }

        @Override
        public <I> IRecipeSlotBuilder addIngredient(IIngredientType<I> ingredientType, I ingredient) {
            ingredients.add(ingredient);
            return this;
        }

        @Override
        public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height) {
            // Only capacity is kept; JEI also uses showCapacity, width and height to size and
            // label the fluid.
            fluidCapacity = capacity;
            return this;
        }

        @Override
        public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            tooltips.add(callback);
            return this;
        }

        /** The first item stack, as JEI shows before cycling. */
        @Override
        public Optional<ItemStack> getDisplayedItemStack() {
            // Non-item ingredients are skipped, so a slot showing a fluid first still reports its
            // first item stack, where JEI would report the shown ingredient.
            return ingredients.stream().filter(o -> o instanceof ItemStack).map(o -> (ItemStack) o).findFirst();
        }

        /** The lines the slot's tooltip callbacks add. */
        public List<FormattedText> tooltip() {
            List<FormattedText> lines = new ArrayList<>();
            tooltips.forEach(callback -> callback.onRichTooltip(this, lines::add));
            return lines;
        }
    }
}
