/*
 * Shows a water wheel's readings from menu slots: slot 2 is the current output against a fixed cap
 * of 8, slots 0 and 1 are stored energy and capacity, slot 3 is the rate and slot 4 is the status.
 * current() builds the output text used both by the row and by the left bar's tooltip, so the two
 * always read the same.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Shows the wheel's current output against its cap, its stored energy, its status and its rate.
 */
public class WaterWheelScreen extends MachineScreen {

    public WaterWheelScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int leftPos, int topPos) {
        // The maximum of 8 here must match the 8 passed in current().
        bar(graphics, LEFT_BAR_X, menu.value(2), 8, COLOR_WATER);
        bar(graphics, RIGHT_BAR_X,
                menu.value(0), menu.value(1), COLOR_ENERGY);

        status(graphics, menu.value(4), TEXT_X_BAR, 0);
        text(graphics, current(), TEXT_X_BAR, 1);
        text(graphics, Component.translatable("voltium.gui.rate", number(menu.value(3))),
                TEXT_X_BAR, 2);
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // Each bar gets its own barTooltip call with its own text, and both calls run every frame.
        barTooltip(graphics, mouseX, mouseY, LEFT_BAR_X, current());
        barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X,
                Component.translatable("voltium.gui.energy",
                        number(menu.value(0)),
                        number(menu.value(1))));
    }

    private Component current() {
        return Component.translatable("voltium.gui.current",
                number(menu.value(2)), number(8));
    }
}
