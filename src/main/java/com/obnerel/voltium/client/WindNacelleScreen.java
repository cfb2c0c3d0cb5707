package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The nacelle shows a preview of its mast when the structure is at fault. The wind figure is the
 * slot the machine measures.
 */
public class WindNacelleScreen extends MachineScreen {

    public WindNacelleScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        previewPanel(34, 44, 110);
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int leftPos, int topPos) {
        // The wind bar is scaled to 100 and reads slot 2, the same figure wind() prints.
        bar(graphics, LEFT_BAR_X, menu.value(2), 100, COLOR_WIND);
        bar(graphics, RIGHT_BAR_X,
                menu.value(0), menu.value(1), COLOR_ENERGY);

        status(graphics, menu.value(4), TEXT_X_BAR, 0);
        // The status line on row 0 is drawn even when the preview is up.
        if (previewShown()) {
            return; // The structure preview takes the place of the remaining lines.
        }
        text(graphics, wind(), TEXT_X_BAR, 1);
        text(graphics, Component.translatable("voltium.gui.rate", number(menu.value(3))),
                TEXT_X_BAR, 2);
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // Bar tooltips are drawn whether or not the preview is showing.
        barTooltip(graphics, mouseX, mouseY, LEFT_BAR_X, wind());
        barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X,
                Component.translatable("voltium.gui.energy",
                        number(menu.value(0)),
                        number(menu.value(1))));
    }

    @Override
    protected boolean structureStands() {
        // A mast of the wrong height or a blocked one means the structure itself is at fault.
        MachineStatus status = MachineStatus.byOrdinal(menu.value(4));
        // Any other status, including faults that are not about the mast, counts as standing.
        return status != MachineStatus.MAST_TOO_SHORT && status != MachineStatus.MAST_TOO_TALL
                && status != MachineStatus.BLOCKED;
    }

    private Component wind() {
        return Component.translatable("voltium.gui.wind", number(menu.value(2)));
    }
}
