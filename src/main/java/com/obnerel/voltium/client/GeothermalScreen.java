/*
 * Draws the geothermal panel: a water bar from slots 0 and 1, an energy bar from slots 2 and 3,
 * and the status from slot 8. All lines use denseText so that up to five rows fit beside the bars.
 * A positive borehole height in slot 7 adds heat, borehole and rate lines. A positive count in
 * slot 9 adds a fifth, dry line.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Two bars and the borehole lines; a dry count is added below them.
 */
public class GeothermalScreen extends MachineScreen {
    public GeothermalScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        previewPanel(34, 35, 110, false, 10, MachineScreen::heightLabel);
    }

    @Override protected void drawMachine(GuiGraphics graphics, int leftPos, int topPos) {
        bar(graphics, LEFT_BAR_X, menu.value(0), menu.value(1), COLOR_WATER);
        bar(graphics, RIGHT_BAR_X, menu.value(2), menu.value(3), COLOR_ENERGY);

        var status = MachineStatus.byOrdinal(menu.value(8));
        denseText(graphics, statusText(status), TEXT_X_BAR, 0);

        // Only a built borehole has a height.
        int depth = menu.value(7);
        if (depth <= 0) return;

        denseText(graphics, Component.translatable("voltium.gui.heat",
                number((menu.value(4) + 5) / 10)), TEXT_X_BAR, 1);
        denseText(graphics, Component.translatable("voltium.gui.borehole",
                number(depth), number(menu.value(5))), TEXT_X_BAR, 2);
        denseText(graphics, Component.translatable("voltium.gui.rate", number(menu.value(6))), TEXT_X_BAR, 3);

        // The dry line appears only when slot 9 is positive, on row 4, below the rate line.
        int starving = menu.value(9);
        if (starving > 0) {
            denseText(graphics, Component.translatable("voltium.gui.dry", number(starving)), TEXT_X_BAR, 4);
        }
    }

    @Override protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        barTooltip(graphics, mouseX, mouseY, LEFT_BAR_X, Component.translatable("voltium.gui.water",
                number(menu.value(0)), number(menu.value(1))));
        barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X, Component.translatable("voltium.gui.energy",
                number(menu.value(2)), number(menu.value(3))));
    }
}
