/*
 * Machine screen for the steam turbine, showing steam on the left bar, energy on the right, and
 * status, rate and stored energy as text lines. Slots 0 and 1 are energy and capacity, 2 and 3
 * steam and capacity, 4 the rate and 5 the status.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class SteamTurbineScreen extends MachineScreen {
    public SteamTurbineScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int left, int top) {
        bar(graphics, LEFT_BAR_X, menu.value(2), menu.value(3), COLOR_STEAM);
        bar(graphics, RIGHT_BAR_X, menu.value(0), menu.value(1), COLOR_ENERGY);
        // The status line is drawn from the raw slot 5 value, unlike the other screens, which
        // convert it to a MachineStatus first.
        status(graphics, menu.value(5), TEXT_X_BAR, 0);
        text(graphics, Component.translatable("voltium.gui.rate", number(menu.value(4))), TEXT_X_BAR, 1);
        // The stored line repeats slot 0, the same value the right bar fills from.
        text(graphics, Component.translatable("voltium.gui.stored", number(menu.value(0))), TEXT_X_BAR, 2);
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        barTooltip(graphics, mouseX, mouseY, LEFT_BAR_X,
                Component.translatable("voltium.gui.steam", number(menu.value(2)), number(menu.value(3))));
        barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X,
                Component.translatable("voltium.gui.energy", number(menu.value(0)), number(menu.value(1))));
    }
}
