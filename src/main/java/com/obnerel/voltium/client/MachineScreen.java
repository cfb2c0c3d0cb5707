package com.obnerel.voltium.client;

import com.obnerel.voltium.client.preview.BuildPreview;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.machine.NumberText;
import com.obnerel.voltium.multiblock.BuildPlan;
import com.obnerel.voltium.multiblock.MultiblockControllerBlock;
import com.obnerel.voltium.multiblock.MultiblockControllerBlockEntity;
import com.obnerel.voltium.multiblock.Problem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Base screen for the shared {@link MachineMenu}: a 176x166 panel with a drawn hollow frame
 * around each machine slot. Subclasses add bars, text, and tooltips via the helpers here and
 * implement the machine-specific pieces via {@link #drawMachine} and {@link #drawTooltips}.
 *
 * <p>Every status-text line a subclass paints through {@link #text}, {@link #tightText},
 * {@link #denseText} or {@link #fitted} is registered, and hovering one shows the explanation
 * {@link MachineStatus} carries. {@link #status} does both at once for the common single-status
 * line.
 *
 * <p>{@link #previewPanel} adds the controller's planned-shape preview controls: a layer button
 * the player steps through, an on/off toggle, and a size stepper above them for plans whose size
 * can be chosen. The layout is the screen's business; drawing and input state live in
 * {@link BuildPreview}.
 */
public abstract class MachineScreen extends AbstractContainerScreen<MachineMenu> {
    /** The shared panel texture. */
    protected static final ResourceLocation BASE = ResourceLocation.fromNamespaceAndPath("voltium", "textures/gui/machine_base.png");

    /** Resource-bar geometry shared by {@link #bar}, its callers and their tooltips. */
    protected static final int BAR_Y = 23;
    protected static final int BAR_WIDTH = 16;
    protected static final int BAR_HEIGHT = 50;

    protected static final int LEFT_BAR_X = 13;
    protected static final int RIGHT_BAR_X = 147;
    protected static final int TEXT_X_SLOT = 56;
    protected static final int TEXT_X_BAR = 34;

    private static final int TEXT_Y = 31;
    private static final int TEXT_LINE = 12;
    private static final int TITLE_Y = 6;

    /** A tighter text area, for panels with more lines to paint. */
    private static final int TIGHT_TEXT_Y = 27;
    private static final int TIGHT_TEXT_LINE = 11;

    /** The densest text area, for panels with the most lines to paint. */
    private static final int DENSE_TEXT_Y = 24;
    private static final int DENSE_TEXT_LINE = 10;

    protected static final int COLOR_TITLE = 0xE0C080;
    protected static final int COLOR_TEXT = 0xD8D8D8;
    /** Resource-bar colors. */
    protected static final int COLOR_ENERGY = 0xFFD9382B;
    protected static final int COLOR_WATER = 0xFF3F76E4;
    protected static final int COLOR_STEAM = 0xFFD8DEE4;
    protected static final int COLOR_FIRE = 0xFFF08A1D;
    /** Wind bar color. */
    protected static final int COLOR_WIND = 0xFF9AD1C9;
    /** Gas bar color. */
    protected static final int COLOR_GAS = 0xFFB9C86A;

    /** Bar frame colors, code-drawn. */
    private static final int HOLLOW_FILL = 0xFF1B1D21;
    private static final int HOLLOW_SHADE = 0xFF0E0F11;
    private static final int HOLLOW_LIGHT = 0xFF4A4E55;

    /** Problem-bar geometry and colors; the bar adapts to the text width. */
    private static final int PROBLEM_HEIGHT = 12;
    private static final int PROBLEM_FILL = 0xE0201010;
    private static final int PROBLEM_EDGE = 0xFF8A3A2A;
    private static final int COLOR_PROBLEM = 0xFFC8A0;
    private static final int HINT_WIDTH = 200;

    /** The status line the current frame's {@link #statusText} painted, and where — registered at
     * the draw site so hovering that exact line explains it, whatever its key or layout row. */
    @Nullable
    private MachineStatus statusShown;
    @Nullable
    private Component statusComponent;
    private int statusLeft;
    private int statusTop;
    private int statusRight;

    /** Preview button height and stepper arrow width, and the pitch between preview rows. */
    private static final int PREVIEW_BUTTON = 12;
    private static final int PREVIEW_ROW = 13;

    /** Compact-layout widths: the arrow buttons and the toggle beside the layer button. */
    private static final int PREVIEW_ARROW = 12;
    private static final int PREVIEW_TOGGLE = 26;

    /** Wrap width for the preview tooltips. */
    private static final int PREVIEW_TOOLTIP_WIDTH = 200;

    /** The preview controls' placement and size-label decoding, or {@code null} when the screen
     * shows no preview. */
    @Nullable
    private PreviewLayout previewLayout;

    /** The mouse position {@link #render} saw, used to highlight hovered preview buttons. */
    private int mouseX;
    private int mouseY;

    protected MachineScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // These sizes match the region drawPanel blits from the 256 by 256 texture.
        this.imageWidth = 176;
        this.imageHeight = 166;
    }

    /** Draw machine-specific art and animated bars (progress, energy). Origin is the top-left
     * of the inventory panel. Slot frames are drawn by the screen itself. */
    protected abstract void drawMachine(GuiGraphics graphics, int left, int top);

    /** Tooltips for the machine-specific widgets. */
    protected abstract void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY);

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Cleared at the start of each background pass, which runs inside super.render before
        // statusTooltip. A status drawn last frame but not this one therefore cannot leave a stale
        // hover zone.
        statusShown = null;
        statusComponent = null;
        drawPanel(graphics);
        // Frames slots 0 to machineSlots()-1 only, so the player inventory slots are left
        // unframed.
        for (int slot = 0; slot < menu.machineSlots(); slot++) {
            // Slot positions are top-left; the frame goes in the pixel just outside the render rect.
            hollow(graphics, this.leftPos + menu.slots.get(slot).x - 1, this.topPos + menu.slots.get(slot).y - 1, 18, 18);
        }
        drawMachine(graphics, this.leftPos, this.topPos);
        drawPreview(graphics);
    }

    /** The panel background behind everything; subclasses may override it. */
    protected void drawPanel(GuiGraphics graphics) {
        graphics.blit(BASE, this.leftPos, this.topPos, 0, 0, this.imageWidth, this.imageHeight, 256, 256);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Stored before super.render because renderBg -> drawPreview -> previewButton reads these
        // fields for the hover highlight.
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after the screen so it stays on top.
        drawProblem(graphics);
        this.renderTooltip(graphics, mouseX, mouseY);
        // A preview tooltip suppresses the machine tooltips so two tooltips do not stack. The
        // status tooltip below still runs either way.
        if (!previewTooltip(graphics, mouseX, mouseY)) {
            drawTooltips(graphics, mouseX, mouseY);
        }
        statusTooltip(graphics, mouseX, mouseY);
    }

    /** The problem bar: when the menu reports a Problem, a banner just above the panel with its
     * description, drawn in code so it adapts to the string's width. */
    private void drawProblem(GuiGraphics graphics) {
        int[] values = menu.problem();
        Component line = values == null ? null : Problem.describe(values);
        if (line == null) return;
        // Hug the string's width, capped at the panel width or the screen width minus margins,
        // whichever is larger, and kept on screen.
        int width = Math.min(this.font.width(line) + 8, Math.max(this.imageWidth, this.width - 8));
        int left = this.leftPos + (this.imageWidth - width) / 2;
        // Keeps 4 pixels of margin on both sides. When the bar is wider than the screen allows,
        // the left margin wins.
        left = Math.max(4, Math.min(left, this.width - 4 - width));
        // Clamped to 0 so the banner stays on screen when the panel sits near the top of a small
        // window.
        int top = Math.max(0, this.topPos - PROBLEM_HEIGHT - 2);
        graphics.fill(left, top, left + width, top + PROBLEM_HEIGHT, PROBLEM_EDGE);
        graphics.fill(left + 1, top + 1, left + width - 1, top + PROBLEM_HEIGHT - 1, PROBLEM_FILL);
        int wide = this.font.width(line);
        int room = width - 8;
        if (wide <= room) {
            graphics.drawString(this.font, line, left + 4, top + 2, COLOR_PROBLEM, false);
        } else {
            // Scale-to-fit, same as `fitted`: a long line shrinks to the bar.
            float scale = (float) room / wide;
            graphics.pose().pushPose();
            // Shifting down by (1 - scale) * 4 keeps the shrunk text vertically centred on the
            // full-size line. At scale 0.5 the text moves down 2 pixels.
            graphics.pose().translate(left + 4, top + 2 + (1f - scale) * 4f, 0);
            graphics.pose().scale(scale, scale, 1f);
            graphics.drawString(this.font, line, 0, 0, COLOR_PROBLEM, false);
            graphics.pose().popPose();
        }
    }

    /** Hovering the status line drawn this frame shows its explanation, wrapped to
     * {@link #HINT_WIDTH}. */
    private void statusTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        MachineStatus status = statusShown;
        // The zone runs from one pixel above the line's top to 9 pixels below it, in screen
        // coordinates, because noteStatus stored absolute positions.
        if (status == null || mouseX < statusLeft || mouseX >= statusRight
                || mouseY < statusTop - 1 || mouseY >= statusTop + 9) {
            return;
        }
        graphics.renderTooltip(this.font, this.font.split(Component.translatable(status.hintKey()),
                HINT_WIDTH), mouseX, mouseY);
    }

    /** Translate a machine status and register it, so the explanation tooltip
     * {@link #statusTooltip} shows for exactly the line drawn with the returned component. */
    protected Component statusText(MachineStatus status) {
        // Only one status line is tracked per frame. A second statusText call replaces the first,
        // so only the last line drawn with its component gets the explanation tooltip.
        statusShown = status;
        // A new component on every call keeps the identity match unique to this frame's line.
        statusComponent = Component.translatable(status.translationKey());
        return statusComponent;
    }

    /** Register a line drawn with {@code text}/{@code tightText}/{@code denseText}/{@code fitted}
     * if it is the status line — matched by identity, so labels and readouts can never register. */
    private void noteStatus(Component line, int left, int top, int width) {
        // The match is by reference, not equals: only the exact object statusText returned this
        // frame registers. A separately built component with the same key never does.
        if (line == statusComponent) {
            statusLeft = left;
            statusTop = top;
            statusRight = left + width;
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Only the title; no inventory label.
        graphics.drawString(this.font, this.title, this.titleLabelX, TITLE_Y, COLOR_TITLE, false);
    }

    /** A hollow frame: dark shade to the top/left, a light catch to the bottom/right, and a flat
     * fill inside. */
    protected static void hollow(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width - 1, y + 1, HOLLOW_SHADE);
        graphics.fill(x, y, x + 1, y + height - 1, HOLLOW_SHADE);
        graphics.fill(x + 1, y + height - 1, x + width, y + height, HOLLOW_LIGHT);
        graphics.fill(x + width - 1, y + 1, x + width, y + height, HOLLOW_LIGHT);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, HOLLOW_FILL);
    }

    /** A fill bar, bottom-anchored, left edge at relative panel x with fixed {@link #BAR_Y} /
     * {@link #BAR_WIDTH} / {@link #BAR_HEIGHT}. See the full-geometry variant. */
    protected void bar(GuiGraphics graphics, int x, int value, int capacity, int color) {
        bar(graphics, x, BAR_Y, BAR_WIDTH, BAR_HEIGHT, value, capacity, color);
    }

    /** A fill bar with explicit geometry, drawn at relative top-left {@code (x, y)} with the fill
     * growing up from the bar's bottom edge. */
    protected void bar(GuiGraphics graphics, int x, int y, int width, int height, int value, int capacity, int color) {
        int left = this.leftPos + x;
        int top = this.topPos + y;
        // The frame sits one pixel outside the fill area, hence the offset of -1 and the extra 2
        // on each size.
        hollow(graphics, left - 1, top - 1, width + 2, height + 2);
        int filled = scaled(value, capacity, height);
        if (filled > 0) {
            // The fill grows upward from the bar's bottom edge.
            graphics.fill(left, top + height - filled, left + width, top + height, color);
        }
    }

    /** The burn bar; {@code thousandths} is the remaining burn fraction out of 1000. */
    protected void burnBar(GuiGraphics graphics, int thousandths) {
        int left = this.leftPos + TEXT_X_BAR;
        int top = this.topPos + 35 + 20;
        // The frame sits one pixel outside the 16 by 4 fill on each side.
        hollow(graphics, left - 1, top - 1, 18, 6);
        int filled = scaled(thousandths, 1000, 16);
        if (filled > 0) {
            graphics.fill(left, top, left + filled, top + 4, COLOR_FIRE);
        }
    }

    /** A text line at a relative panel position in the main text area (y at the first line). */
    protected void text(GuiGraphics graphics, Component line, int x, int row) {
        this.noteStatus(line, this.leftPos + x, this.topPos + TEXT_Y + row * TEXT_LINE, this.font.width(line));
        graphics.drawString(this.font, line, this.leftPos + x, this.topPos + TEXT_Y + row * TEXT_LINE, COLOR_TEXT, false);
    }

    /** A text line in the tight text area (see {@link #TIGHT_TEXT_Y}). */
    protected void tightText(GuiGraphics graphics, Component line, int x, int row) {
        this.noteStatus(line, this.leftPos + x, this.topPos + TIGHT_TEXT_Y + row * TIGHT_TEXT_LINE, this.font.width(line));
        graphics.drawString(this.font, line, this.leftPos + x, this.topPos + TIGHT_TEXT_Y + row * TIGHT_TEXT_LINE, COLOR_TEXT, false);
    }

    /** A text line in the dense text area (see {@link #DENSE_TEXT_Y}). */
    protected void denseText(GuiGraphics graphics, Component line, int x, int row) {
        this.noteStatus(line, this.leftPos + x, this.topPos + DENSE_TEXT_Y + row * DENSE_TEXT_LINE, this.font.width(line));
        graphics.drawString(this.font, line, this.leftPos + x, this.topPos + DENSE_TEXT_Y + row * DENSE_TEXT_LINE, COLOR_TEXT, false);
    }

    /** One line painted to fit its span: scaled down when wider, never clipped. */
    protected void fitted(GuiGraphics graphics, Component line, int left, int y, int span) {
        int width = this.font.width(line);
        // The hover hit-zone is the visible span.
        this.noteStatus(line, left, y, Math.min(width, span));
        if (width <= span) {
            graphics.drawString(this.font, line, left, y, COLOR_TEXT, false);
        } else {
            float scale = (float) span / width;
            graphics.pose().pushPose();
            // The same centring shift as the problem bar: at scale 0.75 the line moves down 1
            // pixel.
            graphics.pose().translate(left, y + (1f - scale) * 4f, 0);
            graphics.pose().scale(scale, scale, 1f);
            graphics.drawString(this.font, line, 0, 0, COLOR_TEXT, false);
            graphics.pose().popPose();
        }
    }

    /** One status line: resolve the synced ordinal to its translated label, draw it in the main
     * text area, and register it for the explanation tooltip. */
    protected void status(GuiGraphics graphics, int ordinal, int x, int column) {
        text(graphics, statusText(MachineStatus.byOrdinal(ordinal)), x, column);
    }

    /** Bar hover areas, checked from {@link #drawTooltips}. */
    protected void barTooltip(GuiGraphics graphics, int mouseX, int mouseY, int barX, Component tooltip) {
        if (isHovering(barX, BAR_Y, BAR_WIDTH, BAR_HEIGHT, mouseX, mouseY)) {
            graphics.renderTooltip(this.font, tooltip, mouseX, mouseY);
        }
    }

    protected void burnTooltip(GuiGraphics graphics, int mouseX, int mouseY, int thousandths) {
        // The hover area is the burn bar's fill rectangle, 16 by 4 at panel y 55.
        if (thousandths > 0 && isHovering(TEXT_X_BAR, 35 + 20, 16, 4, mouseX, mouseY)) {
            graphics.renderTooltip(this.font,
                    Component.translatable("voltium.gui.burn", number((thousandths + 9) / 10)), mouseX, mouseY);
        }
    }

    /** The preview controls' top-left position, width, layout and size-label decoding — see
     * {@link #previewPanel}. */
    private record PreviewLayout(int x, int y, int width, boolean compact, int sizeData,
                                 IntFunction<Component> sizeLabel) {
    }

    /** Place the preview controls at relative {@code (x, y)} with the given width, without a
     * size stepper. */
    protected void previewPanel(int x, int y, int width) {
        // A size index of -1 means no stepper, so the label function is never called.
        previewPanel(x, y, width, false, -1, length -> Component.empty());
    }

    /** The full form: {@code compact} puts the layer button and toggle on one row; a non-negative
     * {@code sizeData} is the menu data index holding the chosen size, which {@code sizeLabel}
     * renders between the stepper arrows. A negative index means no stepper. */
    protected void previewPanel(int x, int y, int width, boolean compact, int sizeData,
                                IntFunction<Component> sizeLabel) {
        this.previewLayout = new PreviewLayout(x, y, width, compact, sizeData, sizeLabel);
    }

    /** A {@code dim} x {@code dim} footprint label. */
    protected static Component sideLabel(int dim) {
        return Component.translatable("voltium.gui.preview_size", dim + " x " + dim);
    }

    /** A length label. */
    protected static Component lengthLabel(int length) {
        return Component.translatable("voltium.gui.preview_length", length);
    }

    /** A height label. */
    protected static Component heightLabel(int layers) {
        return Component.translatable("voltium.gui.preview_height", layers);
    }

    /** The machine's {@link BuildPlan}, or null without a preview layout or when the machine is
     * not a plan source. */
    @Nullable
    private BuildPlan previewPlan() {
        // instanceof is false for a null machine, so a missing block entity also yields null.
        return previewLayout != null && menu.machine() instanceof BuildPlan.Source source
                ? source.buildPlan() : null;
    }

    /** Whether the size stepper can show: a layout with a size data index and a controller whose
     * preview sizes can be chosen. */
    private boolean sizeChoosable() {
        if (previewLayout == null || previewLayout.sizeData() < 0
                || !(menu.machine() instanceof MultiblockControllerBlockEntity controller)) {
            return false;
        }
        MultiblockControllerBlockEntity.PreviewSizes sizes = controller.previewSizes();
        return sizes != null && sizes.choosable();
    }

    /** Whether the machine's block state says the structure is formed. */
    protected boolean structureStands() {
        // hasProperty is checked first because getValue throws for a property the state lacks.
        return (Object) menu.machine() instanceof BlockEntity be
                && be.getBlockState().hasProperty(MultiblockControllerBlock.FORMED)
                && be.getBlockState().getValue(MultiblockControllerBlock.FORMED);
    }

    /** Whether the preview controls draw this frame: a {@link #previewPlan}, and either an
     * unformed structure or a preview already showing. */
    protected boolean previewShown() {
        // A formed structure still shows the controls while its preview is on, so the player can
        // turn it off.
        return (Object) menu.machine() instanceof BlockEntity be && previewPlan() != null
                && (!structureStands() || BuildPreview.showing(be.getBlockPos()));
    }

    /** Preview hit-rectangles {x, y, width} relative to the panel: the optional size row (0 =
     * {@code <} button, 1 = {@code >} button, 2 = the size readout across the row) and the layer
     * button (3) and toggle (4). The size entries are null when {@link #sizeChoosable} is false
     * or the structure is formed; {@code null} with no layout. */
    private int @Nullable [][] previewRects() {
        PreviewLayout at = previewLayout;
        if (at == null) {
            return null;
        }
        int[][] rects = new int[5][];
        int y = at.y();
        // The size row is shown only while the size can be chosen and the structure is unformed.
        // When present, it pushes the layer button and toggle down one row.
        if (sizeChoosable() && !structureStands()) {
            rects[0] = new int[]{at.x(), y, PREVIEW_BUTTON};
            rects[1] = new int[]{at.x() + at.width() - PREVIEW_BUTTON, y, PREVIEW_BUTTON};
            // The readout spans the whole row and so overlaps both arrows. previewTooltip tests it
            // first, so hovering an arrow shows the size tooltip, while mouseClicked tests the
            // arrows themselves.
            rects[2] = new int[]{at.x(), y, at.width()};
            y += PREVIEW_ROW;
        }
        if (at.compact()) {
            // A 2-pixel gap is left before the toggle. For example, width 80 gives a 52-wide layer
            // button and the toggle at x + 54, 26 wide.
            rects[3] = new int[]{at.x(), y, at.width() - PREVIEW_TOGGLE - 2};
            rects[4] = new int[]{at.x() + at.width() - PREVIEW_TOGGLE, y, PREVIEW_TOGGLE};
        } else {
            rects[3] = new int[]{at.x(), y, at.width()};
            // In the non-compact layout, the toggle sits on its own row below the layer button.
            rects[4] = new int[]{at.x(), y + PREVIEW_ROW, at.width()};
        }
        return rects;
    }

    private boolean over(int @Nullable [] rect, double mouseX, double mouseY) {
        // Every preview rectangle is PREVIEW_BUTTON tall and relative to the panel; isHovering
        // adds leftPos and topPos.
        return rect != null && isHovering(rect[0], rect[1], rect[2], PREVIEW_BUTTON, mouseX, mouseY);
    }

    private void drawPreview(GuiGraphics graphics) {
        // Rectangles are computed only while the controls are showing. Otherwise the null skips
        // all drawing.
        int[][] rects = previewShown() ? previewRects() : null;
        BuildPlan plan = previewPlan();
        BlockEntity machine = menu.machine();
        PreviewLayout at = previewLayout;
        if (rects == null || plan == null || machine == null || at == null) {
            return;
        }
        if (rects[0] != null) {
            previewButton(graphics, rects[0], Component.literal("<"));
            previewButton(graphics, rects[1], Component.literal(">"));
            // Centered in the readout between the arrows, and fitted to the room left there.
            Component size = at.sizeLabel().apply(this.menu.value(at.sizeData()));
            // The room left is the readout width minus both arrows and a 2-pixel gap beside each.
            // For example, width 80 gives 80 - 24 - 4 = 52.
            int room = rects[2][2] - 2 * PREVIEW_BUTTON - 4;
            // When the label is wider than the room, the offset floors at 0 and fitted scales the
            // label down instead.
            fitted(graphics, size, this.leftPos + rects[2][0] + PREVIEW_BUTTON + 2
                    + Math.max(0, (room - this.font.width(size)) / 2), this.topPos + rects[2][1] + 2, room);
        }
        previewButton(graphics, rects[3], layerName(plan, machine.getBlockPos(), at.compact()));
        boolean on = BuildPreview.showing(machine.getBlockPos());
        String toggleKey = on ? "voltium.gui.preview_on" : "voltium.gui.preview_off";
        // The compact layout uses the ".short" variant of the toggle key.
        previewButton(graphics, rects[4], Component.translatable(at.compact() ? toggleKey + ".short" : toggleKey));
    }

    /** The layer button's label: the selected layer counting from the bottom, with a landmark
     * name from {@link #layerLabel} when there is one, or all layers when none is selected. The
     * compact form is just {@code <n>/<h>}. */
    private Component layerName(BuildPlan plan, BlockPos controller, boolean compact) {
        int height = plan.height();
        int layer = BuildPreview.layer();
        // Any layer outside 0 to height-1, such as a negative selection, means all layers are
        // shown.
        if (layer < 0 || layer >= height) {
            return Component.translatable(compact ? "voltium.gui.preview_layer.all.short" : "voltium.gui.preview_layer.all");
        }
        if (compact) {
            // Shown counting from 1, so the bottom layer reads 1/h.
            return Component.translatable("voltium.gui.preview_layer.short", layer + 1, height);
        }
        Component name = layerLabel(layer, height, plan.layer(controller));
        return name == null
                ? Component.translatable("voltium.gui.preview_layer.plain", layer + 1, height)
                : Component.translatable("voltium.gui.preview_layer", layer + 1, height, name);
    }

    /** A layer's landmark name: the controller's layer, the bottom and the top; {@code null} for
     * the rest. */
    @Nullable
    protected Component layerLabel(int layer, int height, int controllerLayer) {
        // The controller check comes first, so a controller on the bottom or top layer is labelled
        // as the controller.
        if (layer == controllerLayer) {
            return Component.translatable("voltium.gui.preview_layer.controller");
        }
        if (layer == 0) {
            return Component.translatable("voltium.gui.preview_layer.bottom");
        }
        if (layer == height - 1) {
            return Component.translatable("voltium.gui.preview_layer.top");
        }
        return null;
    }

    /** An extra line for the layer button's tooltip; none by default. */
    @Nullable
    protected Component previewNote() {
        return null;
    }

    /** A flat button with a centered label, brighter on hover. */
    private void previewButton(GuiGraphics graphics, int[] rect, Component label) {
        int x = this.leftPos + rect[0];
        int y = this.topPos + rect[1];
        int width = rect[2];
        boolean hot = over(rect, this.mouseX, this.mouseY);
        graphics.fill(x, y, x + width, y + PREVIEW_BUTTON, 0xFF0E0F11);
        graphics.fill(x + 1, y + 1, x + width - 1, y + PREVIEW_BUTTON - 1, hot ? 0xFF565B64 : 0xFF3A3D43);
        // Centered (odd leftovers go right) and fitted, so a long label scales down instead of
        // overflowing the button.
        int wide = Math.min(this.font.width(label), width - 4);
        fitted(graphics, label, x + (width - wide + 1) / 2, y + 2, width - 4);
    }

    /** The preview buttons' tooltips; returns whether one was drawn. */
    private boolean previewTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        int[][] rects = previewShown() ? previewRects() : null;
        BuildPlan plan = previewPlan();
        BlockEntity machine = menu.machine();
        if (rects == null || plan == null || machine == null) {
            return false;
        }
        List<Component> lines = new ArrayList<>(3);
        if (over(rects[2], mouseX, mouseY)) {
            lines.add(Component.translatable("voltium.gui.preview_size.tooltip"));
        } else if (over(rects[3], mouseX, mouseY)) {
            lines.add(Component.translatable("voltium.gui.preview_layer.tooltip"));
            int below = plan.layer(machine.getBlockPos());
            // A count of 0 or less means the controller is on the lowest layer.
            lines.add(below <= 0 ? Component.translatable("voltium.gui.preview_layer.lowest_here")
                    : below == 1 ? Component.translatable("voltium.gui.preview_layer.lowest_one")
                    : Component.translatable("voltium.gui.preview_layer.lowest", below));
            Component note = previewNote();
            if (note != null) lines.add(note);
        } else if (over(rects[4], mouseX, mouseY)) {
            lines.add(Component.translatable("voltium.gui.preview.tooltip"));
        } else {
            return false;
        }
        // Each line is wrapped on its own.
        List<FormattedCharSequence> split = new ArrayList<>();
        for (Component line : lines) {
            split.addAll(this.font.split(line, HINT_WIDTH));
        }
        graphics.renderTooltip(this.font, split, mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int[][] rects = previewShown() ? previewRects() : null;
        BlockEntity machine = menu.machine();
        BuildPlan plan = previewPlan();
        if (rects == null || machine == null || plan == null) {
            // With no preview showing, clicks go straight to the normal slot handling.
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // A left click steps the layer up and a right click steps it down. The plan height is
        // passed so the step can stay within the plan's layers.
        if ((button == 0 || button == 1) && over(rects[3], mouseX, mouseY)) {
            BuildPreview.stepLayer(plan.height(), button == 0 ? 1 : -1);
            click();
            return true;
        }
        if (button == 0 && over(rects[4], mouseX, mouseY)) {
            BuildPreview.toggle(machine.getBlockPos());
            click();
            return true;
        }
        boolean smaller = over(rects[0], mouseX, mouseY);
        // Only a left click changes the size, and only when the machine is a controller and a game
        // mode exists to send through.
        if (button == 0 && (smaller || over(rects[1], mouseX, mouseY))
                && machine instanceof MultiblockControllerBlockEntity controller
                && this.minecraft != null && this.minecraft.gameMode != null) {
            // The choice is not applied here. It is sent as a menu button id: firstPreviewButton()
            // for smaller and the next id for larger.
            this.minecraft.gameMode.handleInventoryButtonClick(
                    menu.containerId, controller.firstPreviewButton() + (smaller ? 0 : 1));
            click();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** The vanilla button click sound. */
    protected void click() {
        if (this.minecraft != null) {
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }

    /** Grouped integer for readouts; delegates to {@link NumberText}. */
    public static String number(int value) {
        return NumberText.number(value);
    }

    /** Long overload for the same readouts. */
    public static String number(long value) {
        return NumberText.number(value);
    }

    /** Fill size proportional to value/capacity, at least 1 pixel when any value exists. */
    private static int scaled(int value, int capacity, int height) {
        // A zero or negative capacity returns 0 here, so the divide below never sees zero.
        if (value <= 0 || capacity <= 0) {
            return 0;
        }
        // The product is taken in long so a large value times the height cannot overflow int
        // before the divide. Values above capacity clamp to the full height, and any positive
        // value shows at least 1 pixel. For example, value 5, capacity 1000 and height 50 give 250
        // / 1000 = 0, which is raised to 1.
        return (int) Math.max(1, Math.min(height, (long) value * height / capacity));
    }
}
