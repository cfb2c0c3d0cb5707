/*
 * Renders the antimatter ring's menu from the integer slots synced through MachineMenu. Deuterium
 * sits in slots 0 and 1. The buffer and trap amounts are each split across two slots and rebuilt
 * as longs with AntimatterControllerBlockEntity.joined. Slot 13 holds the ring's side length, and
 * a value of zero or less means the ring is unformed: then only the deuterium bar and the status
 * line are drawn, and the trap tooltip is skipped. Once formed, the second text line changes with
 * the status, and a five-layer preview gets antimatter-specific layer labels.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.antimatter.AntimatterControllerBlockEntity;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

/**
 * The antimatter ring's menu: a deuterium bar on the left, the trap fill on
 * the right once the ring is formed, then the status, the held deuterium,
 * trap fill or production rate, buffer, full power and the ring size, with
 * the five layers of the ring in the preview.
 */
public class AntimatterScreen extends MachineScreen {
    static final int COLOR_TRAP = 0xFFA8DCFF;

    public AntimatterScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);

        previewPanel(34, 35, 129, false, 15, MachineScreen::sideLabel);
    }

    /**
     * Buffer total rebuilt from slots 2 and 3; it is only shown, scaled down, on the buffer line.
     */
    private long stored() {
        return AntimatterControllerBlockEntity.joined(
                menu.value(2), menu.value(3));
    }

    /**
     * Trap contents from slots 6 and 7; trapCapacity below reads the matching pair from slots 8
     * and 9.
     */
    private long trap() {
        return AntimatterControllerBlockEntity.joined(menu.value(6),
                menu.value(7));
    }

    private long trapCapacity() {
        return AntimatterControllerBlockEntity.joined(menu.value(8),
                menu.value(9));
    }

    /**
     * Trap fill in thousandths, matching the bar's maximum of 1000. An empty trap or a zero
     * capacity gives 0, and any positive contents show at least 1: trap 1 of capacity 5,000 gives
     * 1000*1/5000 = 0, raised to 1, while 2,500 of 5,000 gives 500.
     */
    private int fill() {
        long trap = trap();
        long capacity = trapCapacity();
        return (trap <= 0 || capacity <= 0) ? 0 : (int) Math.max(1, Math.min(1000, 1000 * trap / capacity));
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int screenX, int screenY) {
        // Deuterium.
        bar(graphics, LEFT_BAR_X, menu.value(0), menu.value(1),
                -8399640);

        // Trap fill, while the ring is formed.
        int side = menu.value(13);
        if (side > 0) {
            bar(graphics, RIGHT_BAR_X, fill(), 1000, COLOR_TRAP);
        }

        MachineStatus state = MachineStatus.byOrdinal(menu.value(14));
        denseText(graphics, statusText(state), TEXT_X_BAR, 0);
        // Unformed rings stop after the status line, since every remaining line describes the
        // ring.
        if (side <= 0) return;

        Component rate;
        // The second line follows the status: the held amount from slot 12 when out of deuterium,
        // the rate from slot 10 while running or full, and otherwise the trap fill as a whole
        // percent, so a fill of 537 shows 53.
        if (state == MachineStatus.NO_DEUTERIUM) {
            rate = Component.translatable("voltium.gui.hold",
                    number(menu.value(12)));
        } else if (state == MachineStatus.RUNNING || state == MachineStatus.FULL) {
            rate = Component.translatable("voltium.gui.rate",
                    number(menu.value(10)));
        } else {
            rate = Component.translatable("voltium.gui.trap", number(fill() / 10));
        }
        denseText(graphics, rate, TEXT_X_BAR, 1);
        // Integer division by one million, so a buffer of 2,999,999 shows as 2.
        denseText(graphics, Component.translatable("voltium.gui.buffer", number(stored() / 1_000_000L)), TEXT_X_BAR, 2);
        denseText(graphics, Component.translatable("voltium.gui.full_power",
                number(menu.value(11))), TEXT_X_BAR, 3);
        denseText(graphics, Component.translatable("voltium.gui.ring", side + " x " + side), TEXT_X_BAR, 4);
    }

    @Override
    protected @Nullable Component layerLabel(int layer, int height, int controllerLayer) {
        // Only a five-high preview gets the per-layer antimatter keys; any other height falls back
        // to the shared labels.
        if (height == 5) return Component.translatable("voltium.gui.preview_layer.antimatter." + layer);
        return super.layerLabel(layer, height, controllerLayer);
    }

    @Override
    protected @Nullable Component previewNote() {
        return Component.translatable("voltium.gui.preview_layer.antimatter.note");
    }

    private boolean formed() {
        return menu.value(13) > 0;
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        barTooltip(graphics, mouseX, mouseY, LEFT_BAR_X, Component.translatable("voltium.gui.deuterium",
                number(menu.value(0)),
                number(menu.value(1))));
        // Same formed test as the drawing uses, so the trap tooltip never appears over a bar that
        // was not drawn.
        if (!formed()) return;
        barTooltip(graphics, mouseX, mouseY, RIGHT_BAR_X, Component.translatable("voltium.gui.trap.tooltip",
                number(trap()), number(trapCapacity())));
    }
}
