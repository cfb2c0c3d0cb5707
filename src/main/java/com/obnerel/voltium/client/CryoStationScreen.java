/*
 * Renders the cryo station's menu from MachineMenu slots: the nitrogen amount and capacity in
 * slots 0 and 1 drive the left bar and its tooltip, slot 5 gives the status, and slots 2 to 4 give
 * the nitrogen demand, cable count and station count as text lines beside the bar.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The cryo station's menu: a nitrogen bar, the status, and the nitrogen
 * demand, cable and station counts.
 */
public class CryoStationScreen extends MachineScreen {
    public CryoStationScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int screenX, int screenY) {
        bar(graphics, LEFT_BAR_X, menu.value(0), menu.value(1),
                -4200715);

        // Status goes on row 0 and the three counts on rows 1 to 3, all in the TEXT_X_BAR column.
        status(graphics, menu.value(5), TEXT_X_BAR, 0);

        text(graphics, Component.translatable("voltium.gui.nitrogen_demand",
                number(menu.value(2))), TEXT_X_BAR, 1);
        text(graphics, Component.translatable("voltium.gui.cables",
                number(menu.value(3))), TEXT_X_BAR, 2);
        text(graphics, Component.translatable("voltium.gui.stations",
                number(menu.value(4))), TEXT_X_BAR, 3);
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        barTooltip(graphics, mouseX, mouseY, LEFT_BAR_X, Component.translatable("voltium.gui.nitrogen",
                number(menu.value(0)),
                number(menu.value(1))));
    }
}
