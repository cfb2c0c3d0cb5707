/*
 * Draws the air separator's panel from the menu's numbered values: slots 2 and 3 feed the left
 * energy bar, 0 and 1 the right nitrogen bar, 5 the status line and 4 the per-minute line.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The air separator panel: an energy bar, a nitrogen bar and the readout.
 */
public class AirSeparatorScreen extends MachineScreen {

    static final int COLOR_NITROGEN = 0xFFBFE6F5;

    public AirSeparatorScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int guiLeft, int guiTop) {
        // Energy on the left, nitrogen on the right.
        bar(graphics, LEFT_BAR_X, menu.value(2), menu.value(3), COLOR_ENERGY);
        bar(graphics, RIGHT_BAR_X, menu.value(0), menu.value(1), COLOR_NITROGEN);

        status(graphics, menu.value(5), TEXT_X_BAR, 0);
        long capacity = menu.value(3);
        // A capacity of zero or below shows 0 rather than dividing by zero; multiplying before
        // dividing gives 25 for 2500 of 10000 instead of truncating to 0.
        int percent = capacity <= 0 ? 0 : (int) (menu.value(2) * 100L / capacity);
        text(graphics, Component.translatable("voltium.gui.power", number(percent)), TEXT_X_BAR, 1);
        text(graphics, Component.translatable("voltium.gui.per_minute", number(menu.value(4))), TEXT_X_BAR, 2);
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // The tooltips read the same value pairs as the bars they sit over.
        barTooltip(graphics, mouseX, mouseY, LEFT_BAR_X, Component.translatable("voltium.gui.energy",
                number(menu.value(2)), number(menu.value(3))));
        barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X, Component.translatable("voltium.gui.nitrogen",
                number(menu.value(0)), number(menu.value(1))));
    }
}
