/*
 * Draws the gas well panel: one gas bar from slots 0 and 1, the status from slot 4, and richness
 * and gas-rate lines from slots 2 and 3. Only the gas bar has a tooltip, and this screen sets up
 * no preview panel.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The gas well panel.
 */
public class GasWellScreen extends MachineScreen {
    public GasWellScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override protected void drawMachine(GuiGraphics graphics, int leftPos, int topPos) {
        bar(graphics, LEFT_BAR_X, menu.value(0), menu.value(1), COLOR_GAS);

        status(graphics, menu.value(4), TEXT_X_BAR, 0);
        text(graphics, Component.translatable("voltium.gui.richness", percent(menu.value(2))), TEXT_X_BAR, 1);
        text(graphics, Component.translatable("voltium.gui.gas_rate", number(menu.value(3))), TEXT_X_BAR, 2);
    }

    @Override protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        barTooltip(graphics, mouseX, mouseY, LEFT_BAR_X, Component.translatable("voltium.gui.gas",
                number(menu.value(0)), number(menu.value(1))));
    }

    /** Thousandths shown as a rounded percentage; any positive amount shows at least 1. */
    private static String percent(int thousandths) {
        // For example, 125 thousandths rounds to 13, and 4 rounds to 0 but is raised to 1. Zero or
        // negative input gives 0.
        return number(thousandths <= 0 ? 0 : Math.max(1, (thousandths + 5) / 10));
    }
}
