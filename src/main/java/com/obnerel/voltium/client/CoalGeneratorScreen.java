/*
 * Renders the coal generator's menu from MachineMenu slots: energy in slots 0 and 1 on the right
 * bar, the burn gauge from slot 2, the rate from slot 3 and the status from slot 4, plus tooltips
 * for the burn gauge and the energy bar.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The coal generator's menu: a burn gauge and an energy buffer.
 */
public class CoalGeneratorScreen extends MachineScreen {
    public CoalGeneratorScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int screenX, int screenY) {
        burnBar(graphics, menu.value(2));
        bar(graphics, RIGHT_BAR_X, menu.value(0), menu.value(1), COLOR_ENERGY);

        status(graphics, menu.value(4), TEXT_X_SLOT, 0);

        text(graphics, Component.translatable("voltium.gui.rate",
                number(menu.value(3))), TEXT_X_SLOT, 1);
        // Repeats the stored energy from slot 0 as text; it is the same value the right bar is
        // filled with.
        text(graphics, Component.translatable("voltium.gui.stored",
                number(menu.value(0))), TEXT_X_SLOT, 2);
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        burnTooltip(graphics, mouseX, mouseY, menu.value(2));
        barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X, Component.translatable("voltium.gui.energy",
                number(menu.value(0)),
                number(menu.value(1))));
    }
}
