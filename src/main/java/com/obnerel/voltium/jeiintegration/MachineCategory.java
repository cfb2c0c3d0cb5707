/*
 * Builds a JEI recipe category for one machine and lays out each of its recipe pages in code. The
 * constructor fixes the recipe type from the machine id, and the static type method lets the
 * plugin rebuild that type from the same id when it adds recipes and catalysts. setRecipe puts the
 * input slots, the machine slot and the output slots in one row at SLOT_Y. draw then paints slot
 * frames under those slots, arrows between the groups and text lines from TEXT_Y down. Page height
 * comes from the machine's line count plus one row for the multiblock tag.
 */
package com.obnerel.voltium.jeiintegration;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * One JEI category per {@link VoltiumRecipes} entry, drawn in code: a row of
 * input slots, the machine with an arrow, the outputs, then the text
 * lines (shrunk to fit) with a multiblock tag beneath.
 */
public class MachineCategory implements IRecipeCategory<MachineRecipe> {
    /**
     * Text lines get WIDTH - 4 = 156 pixels of room, starting at x 2.
     */
    private static final int WIDTH = 160;
    private static final int SLOT_Y = 1;
    private static final int INPUT_X = 1;
    /**
     * Slots sit 18 pixels apart, so three inputs end at x 55 + 16. The first arrow then runs from
     * 58 to 67, ending 4 pixels before this slot.
     */
    private static final int MACHINE_X = 71;
    private static final int OUTPUT_X = 123;
    /**
     * First text line, placed below the 16-pixel slot row.
     */
    private static final int TEXT_Y = 24;
    /**
     * Vertical step per text line, also used in getHeight.
     */
    private static final int LINE = 10;

    private static final int TEXT = 0x404040;
    private static final int HINT = 0x707070;
    private static final int ENERGY_COLOR = 0xB07A00;
    private static final Component ENERGY = Component.literal("FE");

    /**
     * The id names the recipe type under the voltium namespace, and lines is how many text rows
     * the page reserves. multiblock adds a tooltip on the machine slot and one extra tag row.
     */
    public record Machine(String id, ItemLike block, boolean multiblock, int lines) {}

    private final Machine machine;
    private final RecipeType<MachineRecipe> type;
    private final IDrawable icon;
    private final IDrawable slot;

    public MachineCategory(IGuiHelper helper, Machine machine) {
        this.machine = machine;
        this.type = type(machine.id());
        this.icon = helper.createDrawableItemLike(machine.block());
        this.slot = helper.getSlotDrawable();
    }

    public static RecipeType<MachineRecipe> type(String id) {
        return RecipeType.create("voltium", id, MachineRecipe.class);
    }

    public Machine machine() {
        return machine;
    }

    @Override
    public RecipeType<MachineRecipe> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        return machine.block().asItem().getDescription();
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        // Example: 3 lines with multiblock gives 24 + 10 * 4 - 1 = 63. The -1 drops the spacing
        // under the last row.
        int extra = machine.multiblock() ? 1 : 0;
        return TEXT_Y + LINE * (machine.lines() + extra) - 1;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, MachineRecipe recipe, IFocusGroup focuses) {
        // Slot order follows list order; draw frames the same count at the same x positions.
        for (int i = 0; i < recipe.inputs().size(); i++) {
            add(builder, RecipeIngredientRole.INPUT, INPUT_X + 18 * i, recipe.inputs().get(i));
        }

        // The machine block is the catalyst slot; multiblock machines add a grey tooltip line to
        // it.
        var machineSlot = builder.addSlot(RecipeIngredientRole.CATALYST, MACHINE_X, SLOT_Y)
                .addItemStack(new ItemStack(machine.block()));
        if (machine.multiblock()) {
            machineSlot.addRichTooltipCallback((view, tooltip) ->
                    tooltip.add(Component.translatable("voltium.jei.multiblock").withStyle(ChatFormatting.GRAY)));
        }

        // From x 123, two outputs fill 123 to 157 of the 160-pixel width.
        for (int i = 0; i < recipe.outputs().size(); i++) {
            add(builder, RecipeIngredientRole.OUTPUT, OUTPUT_X + 18 * i, recipe.outputs().get(i));
        }
    }

    /**
     * An Items part may hold several stacks for JEI to cycle through. For a Fluid part, the gauge
     * capacity equals the stack amount, so the 16x16 fluid draws full.
     */
    private static void add(IRecipeLayoutBuilder builder, RecipeIngredientRole role, int x, MachineRecipe.Part part) {
        var slot = builder.addSlot(role, x, SLOT_Y);
        if (part instanceof MachineRecipe.Items items) {
            slot.addItemStacks(items.stacks());
        } else if (part instanceof MachineRecipe.Fluid fluid) {
            slot.addIngredient(NeoForgeTypes.FLUID_STACK, fluid.stack())
                    .setFluidRenderer(fluid.stack().getAmount(), false, 16, 16);
        }
        Component note = part.note();
        if (note != null) {
            // The note is copied before styling so the recipe's own Component is not restyled
            // grey.
            slot.addRichTooltipCallback((view, tooltip) ->
                    tooltip.add(note.copy().withStyle(ChatFormatting.GRAY)));
        }
    }

    @Override
    public void draw(MachineRecipe recipe, IRecipeSlotsView slots, GuiGraphics g, double mouseX, double mouseY) {
        for (int i = 0; i < recipe.inputs().size(); i++) {
            // Frames go 1 pixel up and left of each slot, because JEI's slot drawable is 18x18
            // around a 16x16 ingredient.
            slot.draw(g, (INPUT_X - 1) + 18 * i, SLOT_Y - 1);
        }
        slot.draw(g, MACHINE_X - 1, SLOT_Y - 1);
        for (int i = 0; i < recipe.outputs().size(); i++) {
            slot.draw(g, (OUTPUT_X - 1) + 18 * i, SLOT_Y - 1);
        }

        int afterInputs = INPUT_X + 18 * recipe.inputs().size() + 3;
        // With no inputs, the arrow starts at x 5 instead.
        arrow(g, recipe.inputs().isEmpty() ? 5 : afterInputs, MACHINE_X - 4);
        // The second arrow appears only when something is drawn to its right: outputs or the FE
        // label.
        if (!recipe.outputs().isEmpty() || recipe.energy()) {
            arrow(g, MACHINE_X + 20, OUTPUT_X - 4);
        }

        Font font = Minecraft.getInstance().font;
        // MachineRecipe's short constructor sets energy exactly when outputs are empty, so such
        // pages show FE where outputs would be.
        if (recipe.outputs().isEmpty() && recipe.energy()) {
            g.drawString(font, ENERGY, OUTPUT_X + 1, SLOT_Y + 4, ENERGY_COLOR, false);
        }

        // The stack currently shown in the first input slot is passed to the recipe's lines. It
        // stays EMPTY when there are no inputs or no item is displayed, so text can follow a
        // cycling input.
        ItemStack shown = ItemStack.EMPTY;
        var inputViews = slots.getSlotViews(RecipeIngredientRole.INPUT);
        if (!inputViews.isEmpty()) {
            shown = inputViews.get(0).getDisplayedItemStack().orElse(ItemStack.EMPTY);
        }

        int y = TEXT_Y;
        for (Component text : recipe.lines().apply(shown)) {
            line(g, font, text, 2, y, WIDTH - 4, TEXT);
            y += LINE;
        }
        // The tag goes on the row right after the last recipe line, in the lighter HINT colour.
        if (machine.multiblock()) {
            line(g, font, Component.translatable("voltium.jei.multiblock"), 2, y, WIDTH - 4, HINT);
        }
    }

    /** Draws a shaft from {@code from} with its arrowhead ending at {@code to}; nothing is drawn
     *  when there is no room for the shaft. */
    private static void arrow(GuiGraphics g, int from, int to) {
        // Arrows sit at y 5. The shaft covers rows 8 and 9, and the head's four columns narrow
        // from rows 5–12 down to 8–9, with the tip ending at to.
        int y = SLOT_Y + 4;
        int head = to - 4;
        // Example: the second arrow runs from 91 to 119, so the head starts at 115 and the shaft
        // spans 91 to 115.
        if (head <= from) {
            return;
        }
        g.fill(from, y + 3, head, y + 5, 0xFF8B8B8B);
        for (int row = 0; row < 4; row++) {
            g.fill(head + row, y + row, head + row + 1, y + 8 - row, 0xFF8B8B8B);
        }
    }

    private static void line(GuiGraphics g, Font font, Component text, int x, int y, int room, int color) {
        int width = font.width(text);
        if (width <= room) {
            g.drawString(font, text, x, y, color, false);
            return;
        }
        // Example: text 200 pixels wide in 156 of room gives scale 0.78 and a downward shift of
        // 0.88 pixels.
        float scale = (float) room / width;
        // The push/pop pair limits the translate and scale to this one string.
        g.pose().pushPose();
        // Keep it vertically centred in its line rather than sliding to the top when shrunk
        g.pose().translate(x, y + (1f - scale) * 4f, 0);
        g.pose().scale(scale, scale, 1f);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }
}
