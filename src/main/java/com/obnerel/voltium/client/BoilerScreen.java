/*
 * Renders the boiler's menu from MachineMenu slots: water in slots 0 and 1 on the left bar, steam
 * in slots 2 and 3 on the right, the burn gauge from slot 4, the status from slot 5 and the steam
 * rate from slot 6, with hover tooltips for the same three gauges.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The boiler's menu: water, burn time and steam gauges, a status line and
 * the steam rate.
 */
public class BoilerScreen extends MachineScreen {
    public BoilerScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);

        previewPanel(56, 45, 88);
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int screenX, int screenY) {
        // Water, fuel and steam.
        bar(graphics, LEFT_BAR_X, menu.value(0), menu.value(1),
                COLOR_WATER);
        burnBar(graphics, menu.value(4));
        bar(graphics, RIGHT_BAR_X, menu.value(2), menu.value(3), COLOR_STEAM);

        status(graphics, menu.value(5), TEXT_X_SLOT, 0);
        // While the structure preview is showing, only the status line is drawn and the steam rate
        // is left off.
        if (previewShown()) return;

        text(graphics, Component.translatable("voltium.gui.steam_rate",
                number(menu.value(6))), TEXT_X_SLOT, 1);
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        burnTooltip(graphics, mouseX, mouseY, menu.value(4));
        barTooltip(graphics, mouseX, mouseY, LEFT_BAR_X, Component.translatable("voltium.gui.water",
                number(menu.value(0)),
                number(menu.value(1))));
        barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X, Component.translatable("voltium.gui.steam",
                number(menu.value(2)),
                number(menu.value(3))));
    }
}
