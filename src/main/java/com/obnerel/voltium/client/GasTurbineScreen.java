/*
 * Draws the gas turbine panel: a gas bar from slots 0 and 1, an energy bar from slots 2 and 3, and
 * the status from slot 7. While the preview panel is not shown, speed, rate and blade-length lines
 * follow the status. Hovering either bar gives its amount and capacity as numbers.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Gas bar, stored-energy bar, and the speed line under the state.
 */
public class GasTurbineScreen extends MachineScreen {
    public GasTurbineScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        previewPanel(34, 35, 110, false, 8, MachineScreen::lengthLabel);
    }

    @Override protected void drawMachine(GuiGraphics graphics, int leftPos, int topPos) {
        bar(graphics, LEFT_BAR_X, menu.value(0), menu.value(1), COLOR_GAS);
        bar(graphics, RIGHT_BAR_X, menu.value(2), menu.value(3), COLOR_ENERGY);

        var status = MachineStatus.byOrdinal(menu.value(7));
        tightText(graphics, statusText(status), TEXT_X_BAR, 0);

        // While the preview is shown, only the state line is drawn.
        if (previewShown()) return;

        // Slot 4 holds tenths. Adding 5 before dividing rounds to the nearest whole number, so 127
        // shows as 13 and 124 shows as 12.
        tightText(graphics, Component.translatable("voltium.gui.speed",
                number((menu.value(4) + 5) / 10)), TEXT_X_BAR, 1);
        tightText(graphics, Component.translatable("voltium.gui.rate", number(menu.value(5))), TEXT_X_BAR, 2);

        // The length line is added only when slot 6 is positive, which leaves row 3 empty
        // otherwise.
        int blades = menu.value(6);
        if (blades > 0) {
            tightText(graphics, Component.translatable("voltium.gui.length", number(blades)), TEXT_X_BAR, 3);
        }
    }

    @Override protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        barTooltip(graphics, mouseX, mouseY, LEFT_BAR_X, Component.translatable("voltium.gui.gas",
                number(menu.value(0)), number(menu.value(1))));
        barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X, Component.translatable("voltium.gui.energy",
                number(menu.value(2)), number(menu.value(3))));
    }
}
