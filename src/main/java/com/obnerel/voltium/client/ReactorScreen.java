/*
 * Draws the reactor hall screen from the menu's synced values: slim water and energy bars, a heat
 * column with a shaded warning range and a marker line, status and production lines, and the
 * control widget. The tooltips show one at a time, for whichever area the pointer is over. Value 4
 * is the heat level, 5 its ceiling and 6 the warning limit. The rate, cell and rod lines appear
 * only while value 14 is positive.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ReactorScreen extends HallScreen {

    private static final int HEAT_X = 27;

    private static final int COLOR_HEAT = 0xFFE0A030;
    private static final int COLOR_HOT  = 0xFFE23B2E;
    private static final int COLOR_WARN_ZONE = 0xFF4A1C1C;
    private static final int COLOR_MARK = 0xFFE8E8E8;

    public ReactorScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        previewPanel(41, 35, 89, true, 15, MachineScreen::sideLabel);
    }

    @Override
    protected void drawMachine(GuiGraphics gui, int x, int y) {
        slimBar(gui, WATER_X, value(0), value(1), COLOR_WATER);
        heatBar(gui);
        slimBar(gui, ENERGY_X, value(2), value(3), COLOR_ENERGY);

        MachineStatus status = MachineStatus.byOrdinal(value(12));
        line(gui, statusText(status), 0);
        if (value(14) > 0) {
            line(gui, Component.translatable("voltium.gui.rate", number(value(8))), 1);
            // Value 13 is divided by 20 and rounded up, so 21 shows 2 and 20 shows 1; zero or less
            // falls through to the cell count.
            int locked = value(13);
            if (locked > 0) {
                // While paused, show the remaining seconds instead of the cell count.
                line(gui, Component.translatable(
                        "voltium.gui.reactor_pause", number((locked + 19) / 20)), 2);
            } else {
                line(gui, Component.translatable(
                        "voltium.gui.cells", number(value(9)), number(value(10))), 2);
            }
            line(gui, Component.translatable("voltium.gui.rods", number(value(11))), 3);
        }
        drawControl(gui, x, y, value(7));
    }

    @Override
    protected void drawTooltips(GuiGraphics gui, int mouseX, int mouseY) {
        // The else-if chain shows at most one tooltip. The temperature tooltip passes level, limit
        // and ceiling in that order.
        if (overBar(13, mouseX, mouseY)) {
            gui.renderTooltip(font,
                    Component.translatable("voltium.gui.water", number(value(0)), number(value(1))),
                    mouseX, mouseY);
        } else if (overBar(HEAT_X, mouseX, mouseY)) {
            gui.renderTooltip(font, Component.translatable("voltium.gui.temperature",
                    number(value(4)), number(value(6)), number(value(5))), mouseX, mouseY);
        } else if (overBar(153, mouseX, mouseY)) {
            gui.renderTooltip(font,
                    Component.translatable("voltium.gui.energy", number(value(2)), number(value(3))),
                    mouseX, mouseY);
        } else if (overControl(mouseX, mouseY)) {
            controlTooltip(gui, mouseX, mouseY, Component.translatable("voltium.gui.control.tooltip"));
        }
    }

    private void heatBar(GuiGraphics gui) {
        int x = leftPos + HEAT_X;
        int top = topPos + 23;
        int ceiling = value(5);
        int limit = value(6);
        int level = value(4);

        hollow(gui, x - 1, top - 1, 12, 52);
        // The marker is capped at 49 so that its one-pixel line, drawn just above it, still falls
        // inside the 50-pixel column: at 49 the line lands on the column's top row.
        int marker = Math.min(49, part(limit, ceiling));

        // Shade the range above the warning temperature.
        if (ceiling > 0 && limit > 0 && limit < ceiling) {
            // The shaded zone runs from the column top down to the marker. It is drawn only when a
            // positive limit lies below a positive ceiling.
            gui.fill(x, top, x + 10, top + 50 - marker, COLOR_WARN_ZONE);
        }

        int fill = part(level, ceiling);
        // The fill rises from the bottom and switches to the hot colour once the level reaches the
        // limit.
        if (fill > 0) {
            gui.fill(x, top + 50 - fill,
                    x + 10, top + 50,
                    level >= limit ? COLOR_HOT : COLOR_HEAT);
        }
        // The mark is drawn after the fill, so it stays visible where the fill covers it.
        if (ceiling > 0 && limit > 0 && limit < ceiling) {
            gui.fill(x, top + 50 - marker - 1,
                    x + 10, top + 50 - marker, COLOR_MARK);
        }
    }
}
