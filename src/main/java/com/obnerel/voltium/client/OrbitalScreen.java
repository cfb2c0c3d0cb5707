/*
 * Draws the orbital launcher screen from the menu's synced values: a launch charge column, an
 * energy bar and up to four text lines, with hover tooltips for the column, the energy bar and the
 * satellite row. Value 6 is a charge out of 1000, value 7 the field side and value 8 the status
 * ordinal. Only the status line appears until a positive side is reported.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The orbital launcher screen: the shared machine layout plus a launch
 * charge column.
 */
public class OrbitalScreen extends MachineScreen {

    private static final int LAUNCH_X = 13;
    private static final int LAUNCH_Y = 44;
    private static final int LAUNCH_WIDTH = 16;
    private static final int LAUNCH_HEIGHT = 29;

    static final int COLOR_BEAM = 0xFF6FE3F0;

    public OrbitalScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        previewPanel(34, 35, 110, false, 10, MachineScreen::sideLabel);
    }

    @Override
    protected void drawMachine(GuiGraphics gui, int x, int y) {
        hollow(gui, x + LAUNCH_X - 1, y + LAUNCH_Y - 1, LAUNCH_WIDTH + 2, LAUNCH_HEIGHT + 2);
        int charge = menu.value(6);
        // Scales the out-of-1000 charge to the 29-pixel column and keeps any positive charge at
        // least one pixel high: 500 gives 14500 / 1000 = 14 pixels, 10 gives 290 / 1000 = 0, which
        // is raised to 1, and anything past 1000 is capped at 29.
        int filled = charge <= 0 ? 0 : Math.max(1, Math.min(LAUNCH_HEIGHT, charge * LAUNCH_HEIGHT / 1000));
        if (filled > 0) {
            // Fills upward from the column's bottom edge, so a higher charge rises toward the top.
            gui.fill(x + LAUNCH_X, y + LAUNCH_Y + LAUNCH_HEIGHT - filled,
                    x + LAUNCH_X + LAUNCH_WIDTH, y + LAUNCH_Y + LAUNCH_HEIGHT, COLOR_BEAM);
        }
        bar(gui, RIGHT_BAR_X, menu.value(0), menu.value(1), COLOR_ENERGY);

        MachineStatus status = MachineStatus.byOrdinal(menu.value(8));
        tightText(gui, statusText(status), TEXT_X_BAR, 0);

        int side = menu.value(7);
        // With no side reported, the satellite, rate and field lines are skipped, leaving only the
        // charge, energy and status.
        if (side <= 0) return;
        tightText(gui, Component.translatable("voltium.gui.satellites", number(menu.value(4)), number(menu.value(5))),
                TEXT_X_BAR, 1);

        Component third;
        // The third line shows the count in value 9 instead of the rate only when the status is
        // NO_SKY and that count is positive.
        if (status == MachineStatus.NO_SKY && menu.value(9) > 0) {
            third = Component.translatable("voltium.gui.roofed", number(menu.value(9)));
        } else {
            third = Component.translatable("voltium.gui.rate", number(menu.value(2)));
        }
        tightText(gui, third, TEXT_X_BAR, 2);
        tightText(gui, Component.translatable("voltium.gui.field", side + " x " + side), TEXT_X_BAR, 3);
    }

    @Override
    protected void drawTooltips(GuiGraphics gui, int mouseX, int mouseY) {
        barTooltip(gui, mouseX, mouseY, RIGHT_BAR_X,
                Component.translatable("voltium.gui.energy", number(menu.value(0)), number(menu.value(1))));
        if (isHovering(LAUNCH_X, LAUNCH_Y, LAUNCH_WIDTH, LAUNCH_HEIGHT, mouseX, mouseY)) {
            // The tooltip switches to the charging key only while the status is CHARGING. Dividing
            // value 6 by 10 turns the out-of-1000 charge into a percentage, so 735 reads 73.
            boolean live = menu.value(8) == MachineStatus.CHARGING.ordinal();
            gui.renderTooltip(font, Component.translatable(
                    live ? "voltium.gui.launch_charge" : "voltium.gui.launch",
                    number(menu.value(6) / 10)), mouseX, mouseY);
        }
        // The satellite detail tooltip needs a positive side in value 7, the same test that gates
        // the satellite line.
        if (isHovering(34, 38, 100, 10, mouseX, mouseY) && menu.value(7) > 0) {
            gui.renderTooltip(font,
                    Component.translatable("voltium.gui.satellites.tooltip", number(menu.value(3))),
                    mouseX, mouseY);
        }
    }
}
