/*
 * Machine screen for the solar tower, showing salt on the left bar and energy on the right, plus a
 * status line and, once a radius is reported, mirror, radius, sunlight and rate lines. All values
 * come straight from single menu data slots: 0 and 1 energy, 2 and 3 salt, 4 and 5 mirrors, 6
 * radius, 7 rate, 8 status, 9 acceptable amount and 10 sunlight.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class SolarTowerScreen extends MachineScreen {
    public SolarTowerScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        previewPanel(34, 35, 110, false, 11, MachineScreen::heightLabel);
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int left, int top) {
        bar(graphics, LEFT_BAR_X, menu.value(2), menu.value(3), 0xFFF08A1D);
        bar(graphics, RIGHT_BAR_X, menu.value(0), menu.value(1), COLOR_ENERGY);

        MachineStatus status = MachineStatus.byOrdinal(menu.value(8));
        denseText(graphics, statusText(status), TEXT_X_BAR, 0);
        int width = menu.value(6);
        // A radius of zero or below leaves only the status line on screen.
        if (width <= 0) {
            return;
        }
        // Detail lines: mirrors, radius, sunlight and output rate.
        denseText(graphics,
                Component.translatable("voltium.gui.mirrors", number(menu.value(4)), number(menu.value(5))),
                TEXT_X_BAR, 1);
        denseText(graphics, Component.translatable("voltium.gui.radius", number(width)), TEXT_X_BAR, 2);
        // Slot 10 is divided by ten with rounding to the nearest: 847 shows as 85 and 844 as 84.
        denseText(graphics,
                Component.translatable("voltium.gui.sun", number((menu.value(10) + 5) / 10)),
                TEXT_X_BAR, 3);
        denseText(graphics, Component.translatable("voltium.gui.rate", number(menu.value(7))),
                TEXT_X_BAR, 4);
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // When slot 9 is zero or below the salt tooltip reports no salt instead of amounts.
        int acceptable = menu.value(9);
        barTooltip(graphics, mouseX, mouseY, LEFT_BAR_X,
                acceptable <= 0
                        ? Component.translatable("voltium.gui.no_salt")
                        : Component.translatable("voltium.gui.salt",
                                number(menu.value(2)), number(menu.value(3)), number(acceptable)));
        barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X,
                Component.translatable("voltium.gui.energy", number(menu.value(0)), number(menu.value(1))));
    }
}
