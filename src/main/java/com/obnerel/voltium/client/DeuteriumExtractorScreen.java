/*
 * Renders the deuterium extractor's menu from MachineMenu slots: water in slots 0 and 1 on the
 * left bar, deuterium in slots 2 and 3 on the right, the status from slot 7, the energy in slots 4
 * and 5 shown as a power percentage, and the output per minute from slot 6, with tooltips for both
 * bars.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The deuterium extractor's menu: water and deuterium bars, the status,
 * the power level and the output per minute.
 */
public class DeuteriumExtractorScreen extends MachineScreen {
    public DeuteriumExtractorScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int screenX, int screenY) {
        bar(graphics, LEFT_BAR_X, menu.value(0), menu.value(1),
                COLOR_WATER);
        bar(graphics, RIGHT_BAR_X, menu.value(2),
                menu.value(3), -8399640);

        status(graphics, menu.value(7), TEXT_X_BAR, 0);

        // Power as a percentage of the capacity.
        long energy = menu.value(4);
        long capacity = menu.value(5);
        // Computed in long so that 100 * energy cannot overflow an int. A zero capacity gives 0,
        // and 750 of 1,000 gives 75, with any remainder dropped.
        int percent = capacity <= 0 ? 0 : (int) (100 * energy / capacity);
        text(graphics, Component.translatable("voltium.gui.power", number(percent)), TEXT_X_BAR, 1);
        text(graphics, Component.translatable("voltium.gui.per_minute",
                number(menu.value(6))), TEXT_X_BAR, 2);
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        barTooltip(graphics, mouseX, mouseY, LEFT_BAR_X, Component.translatable("voltium.gui.water",
                number(menu.value(0)),
                number(menu.value(1))));
        barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X, Component.translatable("voltium.gui.deuterium",
                number(menu.value(2)),
                number(menu.value(3))));
    }
}
