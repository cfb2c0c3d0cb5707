/*
 * Machine screen for the singularity controller, showing an energy bar on the left and, on the
 * right, either the hole's mass or the collapse charge. Each quantity is a long packed into two
 * consecutive menu data slots and joined by the controller block entity's helper. Bar fills and
 * percentages go through thousandths, and the text lines beyond the status line appear only once
 * the menu reports a cage size above zero.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.singularity.SingularityControllerBlockEntity;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class SingularityScreen extends MachineScreen {
    static final int COLOR_MASS = 0xFF8A5CF0;
    static final int COLOR_COLLAPSE = 0xFFE8D8FF;

    public SingularityScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The preview size label reads as a cube, for example 5 x 5 x 5.
        previewPanel(34, 35, 110, false, 16,
                size -> Component.translatable("voltium.gui.preview_size",
                        size + " x " + size + " x " + size));
    }

    /**
     * Joins the two int slots at low and high into one long, using the controller's own joining
     * rule.
     */
    private long joined(int low, int high) {
        return SingularityControllerBlockEntity.joined(menu.value(low), menu.value(high));
    }

    private long stored() {
        return joined(0, 1);
    }

    private long capacity() {
        return joined(2, 3);
    }

    private long mass() {
        return joined(4, 5);
    }

    private long maxMass() {
        return joined(6, 7);
    }

    private long collapse() {
        return joined(8, 9);
    }

    private long collapseEnergy() {
        return joined(10, 11);
    }

    /**
     * Scales part to whole in thousandths, clamped to 0..1000, and to at least 1 whenever part is
     * positive, so a tiny amount still shows a sliver: part 1 of whole 1,000,000 gives 0, which
     * becomes 1.
     */
    private static int thousandths(long part, long whole) {
        if (part <= 0 || whole <= 0) {
            return 0;
        }
        return (int) Math.max(1, Math.min(1000, 1000L * part / whole));
    }

    /**
     * A positive mass is taken to mean the hole has formed; it picks the right bar, the fallback
     * text line and the tooltip.
     */
    private boolean holeThere() {
        return mass() > 0;
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int left, int top) {
        bar(graphics, LEFT_BAR_X, thousandths(stored(), capacity()), 1000, COLOR_ENERGY);
        if (holeThere()) {
            // Once a hole exists the right bar shows its mass instead of the collapse charge.
            bar(graphics, RIGHT_BAR_X, thousandths(mass(), maxMass()), 1000, COLOR_MASS);
        } else {
            bar(graphics, RIGHT_BAR_X, thousandths(collapse(), collapseEnergy()), 1000, COLOR_COLLAPSE);
        }

        MachineStatus status = MachineStatus.byOrdinal(menu.value(15));
        denseText(graphics, statusText(status), TEXT_X_BAR, 0);
        // A size of zero or below hides all the detail lines and leaves only the status line.
        int size = menu.value(14);
        if (size <= 0) {
            return;
        }

        Component condition;
        // While running or full the line shows the rate from slot 12; otherwise it shows mass or
        // collapse progress as a whole percent, for example 457 thousandths shown as 45.
        if (status == MachineStatus.RUNNING || status == MachineStatus.FULL) {
            condition = Component.translatable("voltium.gui.rate", number(menu.value(12)));
        } else if (holeThere()) {
            condition = Component.translatable("voltium.gui.mass",
                    number(thousandths(mass(), maxMass()) / 10));
        } else {
            condition = Component.translatable("voltium.gui.collapse",
                    number(thousandths(collapse(), collapseEnergy()) / 10));
        }
        denseText(graphics, condition, TEXT_X_BAR, 1);
        // The buffer line shows stored energy in millions, rounded down.
        denseText(graphics,
                Component.translatable("voltium.gui.buffer", number(stored() / 1000000L)),
                TEXT_X_BAR, 2);
        denseText(graphics, Component.translatable("voltium.gui.full_power", number(menu.value(13))),
                TEXT_X_BAR, 3);
        denseText(graphics, Component.translatable("voltium.gui.cage", size + " x " + size + " x " + size),
                TEXT_X_BAR, 4);
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        barTooltip(graphics, mouseX, mouseY, LEFT_BAR_X,
                Component.translatable("voltium.gui.energy", number(stored()), number(capacity())));
        if (holeThere()) {
            barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X,
                    Component.translatable("voltium.gui.mass.tooltip",
                            number(mass()), number(maxMass())));
        } else {
            barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X,
                    Component.translatable("voltium.gui.collapse.tooltip",
                            number(collapse()), number(collapseEnergy())));
        }
    }
}
