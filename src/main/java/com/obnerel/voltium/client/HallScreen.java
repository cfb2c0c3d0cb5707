/*
 * Base layout for hall screens. Subclasses draw slim bars with slimBar, text rows with line, and
 * the adjuster row with drawControl, and this class handles hover and clicks for the four adjuster
 * buttons. render stores the button under the cursor in hotButton before the superclass draws, so
 * drawControl highlights the current button. A left click on a button sends its index to the
 * server through handleInventoryButtonClick. controlEnabled switches off the highlight, clicks and
 * tooltip hint together.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Shared layout for the hall screens: slim bars, lines of text and a row
 * of adjuster buttons.
 */
public abstract class HallScreen extends MachineScreen {
    protected static final int SLIM = 10;

    protected static final int WATER_X = 13;
    protected static final int SECOND_X = 27;
    protected static final int ENERGY_X = 153;
    protected static final int TEXT_X = 41;
    protected static final int TEXT_WIDTH = 89;
    protected static final int LINE_Y = 24;
    protected static final int LINE = 10;

    protected static final int BUTTON_Y = 63;
    protected static final int BUTTON_WIDTH = 12;
    protected static final int BUTTON_HEIGHT = 10;
    /**
     * BUTTON_X, BUTTON_LABEL and BUTTON_STEP are indexed together, and that index is also the id
     * sent on click. The gap from 66 to 105 holds the readout, which starts at VALUE_X 67 and is
     * VALUE_WIDTH 37 wide.
     */
    private static final int[] BUTTON_X = {41, 54, 105, 118};
    private static final String[] BUTTON_LABEL = {"--", "-", "+", "++"};
    private static final int VALUE_X = 67;
    private static final int VALUE_WIDTH = 37;

    protected static final int COLOR_BUTTON = 0xFF3A3D43;
    protected static final int COLOR_BUTTON_HOVER = 0xFF565B64;
    protected static final int COLOR_BUTTON_EDGE = 0xFF0E0F11;
    protected static final int COLOR_BUTTON_DISABLED = 0xFF25272B;
    protected static final int COLOR_LABEL_DISABLED = 0xFF5A5E66;

    /** The button under the cursor, or -1. */
    private int hotButton = -1;

    protected HallScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    protected int value(int slot) {
        return menu.value(slot);
    }

    /** The adjuster readout for a plain number setting. */
    protected void drawControl(GuiGraphics graphics, int leftPos, int topPos, int value) {
        drawControl(graphics, leftPos, topPos, Component.translatable("voltium.gui.control", number(value)));
    }

    /** The adjuster row with a given readout between the buttons. */
    protected void drawControl(GuiGraphics graphics, int leftPos, int topPos, Component readout) {
        boolean on = controlEnabled();
        for (int i = 0; i < BUTTON_X.length; i++) {
            int x = leftPos + BUTTON_X[i];
            // Disabled buttons get the same box and label in dim colors, with no hover state.
            if (on) {
                button(graphics, x, topPos + BUTTON_Y, BUTTON_LABEL[i], i == hotButton);
            } else {
                graphics.fill(x, topPos + BUTTON_Y, x + BUTTON_WIDTH, topPos + BUTTON_Y + BUTTON_HEIGHT, COLOR_BUTTON_EDGE);
                graphics.fill(x + 1, topPos + BUTTON_Y + 1, x + BUTTON_WIDTH - 1, topPos + BUTTON_Y + BUTTON_HEIGHT - 1, COLOR_BUTTON_DISABLED);
                // The label is centred in the 12-pixel width, so a label 5 pixels wide starts at x
                // + 4.
                graphics.drawString(font, BUTTON_LABEL[i], x + (BUTTON_WIDTH - font.width(BUTTON_LABEL[i]) + 1) / 2,
                        topPos + BUTTON_Y + 1, COLOR_LABEL_DISABLED, false);
            }
        }
        // The readout is centred in the 37-pixel gap. When it is wider than the gap, the offset
        // clamps to 0 and fitted limits it to the gap width.
        fitted(graphics, readout, leftPos + VALUE_X + Math.max(0, (VALUE_WIDTH - font.width(readout)) / 2),
                topPos + BUTTON_Y + 1, VALUE_WIDTH);
    }

    /** One enabled adjuster button. */
    protected void button(GuiGraphics graphics, int x, int y, String label, boolean hover) {
        graphics.fill(x, y, x + BUTTON_WIDTH, y + BUTTON_HEIGHT, COLOR_BUTTON_EDGE);
        graphics.fill(x + 1, y + 1, x + BUTTON_WIDTH - 1, y + BUTTON_HEIGHT - 1, hover ? COLOR_BUTTON_HOVER : COLOR_BUTTON);
        graphics.drawString(font, label, x + (BUTTON_WIDTH - font.width(label) + 1) / 2,
                y + 1, COLOR_TEXT, false);
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // This must run before super.render so that this frame's drawing uses the current mouse
        // position. A value of -1 leaves every button unhighlighted.
        hotButton = controlEnabled() ? buttonAt(mouseX, mouseY) : -1;
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private int buttonAt(double mouseX, double mouseY) {
        for (int i = 0; i < BUTTON_X.length; i++) {
            // isHovering takes panel-relative coordinates, which is why BUTTON_X and BUTTON_Y are
            // passed without adding leftPos and topPos.
            if (isHovering(BUTTON_X[i], BUTTON_Y, BUTTON_WIDTH, BUTTON_HEIGHT, mouseX, mouseY)) return i;
        }
        return -1;
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left mouse button (0) can hit an adjuster. Other buttons and misses fall
        // through to the superclass.
        int hit = button == 0 && controlEnabled() ? buttonAt(mouseX, mouseY) : -1;
        // Without a client or game mode, the click is not sent and falls through to the
        // superclass.
        if (hit >= 0 && minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, hit);
            click();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Whether the adjusters can be used. */
    protected boolean controlEnabled() {
        return true;
    }

    /** Whether the cursor is on one of the tall bars at the given x. */
    protected boolean overBar(int x, int mouseX, int mouseY) {
        // The hover area starts one pixel above LINE_Y and is 50 pixels tall, which matches the
        // fill area of slimBar.
        return isHovering(x, LINE_Y - 1, 10, 5 * LINE, mouseX, mouseY);
    }

    /** Whether the cursor is on one of the adjusters. */
    protected boolean overControl(int mouseX, int mouseY) {
        // A single rectangle from the first button's left edge at 41 to the last button's right
        // edge at 130, including the readout between them.
        return isHovering(BUTTON_X[0], BUTTON_Y, BUTTON_X[BUTTON_X.length - 1] + BUTTON_WIDTH - BUTTON_X[0], BUTTON_HEIGHT, mouseX, mouseY);
    }

    private static final int[] BUTTON_STEP = {-10, -1, 1, 10};

    /** Tells which way the adjuster under the cursor turns the lever. */
    protected void controlTooltip(GuiGraphics graphics, int mouseX, int mouseY, Component value) {
        List<Component> lines = new ArrayList<>(3);
        lines.add(value);
        int hit = buttonAt(mouseX, mouseY);
        if (hit >= 0 && controlEnabled()) {
            int step = BUTTON_STEP[hit];
            // Only positive steps need an explicit "+", so index 3 shows "+10" and index 0 shows
            // "-10".
            lines.add(Component.translatable(step < 0 ? "voltium.gui.control.lower" : "voltium.gui.control.higher",
                            (step < 0 ? "" : "+") + step)
                    .withStyle(ChatFormatting.GRAY));
        }
        graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    /**
     * A narrow capacity bar, filled from the bottom.
     */
    protected void slimBar(GuiGraphics graphics, int x, int value, int maximum, int color) {
        int left = leftPos + x;
        int top = topPos + LINE_Y - 1;
        // The 12 by 52 outline frames the 10 by 50 fill area with a one-pixel border.
        hollow(graphics, left - 1, top - 1, 12, 52);
        int height = part(value, maximum);
        // The fill grows upward from the bottom edge at top + 50.
        if (height > 0) graphics.fill(left, top + 50 - height, left + 10, top + 50, color);
    }

    protected static int part(int value, int maximum) {
        if (value <= 0 || maximum <= 0) return 0;
        // The long product avoids overflow. Any positive value gets at least one pixel, and the
        // result is capped at 50, so 300 of 1000 gives 15.
        return (int) Math.max(1, Math.min(50, (long) value * 50 / maximum));
    }

    /** A line of state to the right of the bars. */
    protected void line(GuiGraphics graphics, Component text, int index) {
        // Rows are 10 pixels apart starting at LINE_Y, so index 2 draws at y 44, and each row is
        // fitted to 89 pixels.
        fitted(graphics, text, leftPos + TEXT_X, topPos + LINE_Y + index * LINE, TEXT_WIDTH);
    }

}
