/*
 * Draws the fusion machine panel from the menu's synced integer slots. Slots 0 and 1 fill the
 * deuterium bar, slots 2 and 3 fill the energy bar, and slot 9 selects the status. A positive ring
 * size in slot 8 adds three more lines below the status. drawMachine and drawTooltips run the same
 * status test, so the right bar's tooltip shows charge toward ignition in exactly the states where
 * the text line shows a charge percentage.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Two filling bars and the ignition readout.
 */
public class FusionScreen extends MachineScreen {
    static final int COLOR_DEUTERIUM = 0xFF7FD4E8;

    public FusionScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        previewPanel(34, 35, 110, false, 10, MachineScreen::sideLabel);
    }

    @Override protected void drawMachine(GuiGraphics graphics, int leftPos, int topPos) {
        bar(graphics, LEFT_BAR_X, menu.value(0), menu.value(1), COLOR_DEUTERIUM);
        bar(graphics, RIGHT_BAR_X, menu.value(2), menu.value(3), COLOR_ENERGY);

        var status = MachineStatus.byOrdinal(menu.value(9));
        tightText(graphics, statusText(status), TEXT_X_BAR, 0);

        int ring = menu.value(8);
        // With no ring size (zero or negative), only the two bars and the status line are drawn.
        if (ring <= 0) return;

        net.minecraft.network.chat.Component line;
        // Both charging and missing deuterium show the charge percentage that charge() works out
        // from slots 2 and 4.
        if (status == MachineStatus.CHARGING || status == MachineStatus.NO_DEUTERIUM) {
            line = Component.translatable("voltium.gui.charge", number(charge()));
        } else if (status == MachineStatus.IGNITING) {
            // Integer division truncates, so a value of 137 in slot 5 shows as 13.
            line = Component.translatable("voltium.gui.ignition",
                    number(menu.value(5) / 10));
        } else {
            line = Component.translatable("voltium.gui.rate", number(menu.value(6)));
        }
        tightText(graphics, line, TEXT_X_BAR, 1);

        tightText(graphics, Component.translatable("voltium.gui.full_power",
                number(menu.value(7))), TEXT_X_BAR, 2);
        // The ring size is shown as a square, so 5 gives "5 x 5".
        tightText(graphics, Component.translatable("voltium.gui.ring", ring + " x " + ring), TEXT_X_BAR, 3);
    }

    /** Charge toward the ignition threshold in percent; no threshold counts as full. */
    private int charge() {
        long ignition = menu.value(4);

        // A zero or negative threshold returns early, which also avoids dividing by zero.
        if (ignition <= 0) return 100;

        // Multiplying as a long keeps 100 times the stored energy from overflowing an int. For
        // example, 3,000 stored against a 12,000 threshold gives 25, and anything above the
        // threshold is capped at 100.
        return (int) Math.min(100, 100L * menu.value(2) / ignition);
    }

    @Override protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        barTooltip(graphics, mouseX, mouseY, LEFT_BAR_X, Component.translatable("voltium.gui.deuterium",
                number(menu.value(0)), number(menu.value(1))));
        var status = MachineStatus.byOrdinal(menu.value(9));
        // This must match the status test in drawMachine, or the tooltip and the text line would
        // disagree.
        if (status == MachineStatus.CHARGING || status == MachineStatus.NO_DEUTERIUM) {
            barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X, Component.translatable("voltium.gui.charge.tooltip",
                    number(menu.value(2)), number(menu.value(4))));
        } else {
            barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X, Component.translatable("voltium.gui.energy",
                    number(menu.value(2)), number(menu.value(3))));
        }
    }
}
