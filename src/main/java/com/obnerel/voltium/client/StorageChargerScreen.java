/*
 * Machine screen for the storage charger, showing a stored energy bar, a centred rate readout with
 * a load gauge under it, and a one-line status. Stored amount and capacity are longs packed into
 * slot pairs 0-1 and 2-3 and joined by the storage block entity's helper. Slots 4 and 5 hold the
 * current and reference rates, 6 the machine status and 7 the charger state index.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.storage.StorageBlockEntity;
import com.obnerel.voltium.storage.StorageNetwork;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class StorageChargerScreen extends MachineScreen {
    /**
     * Translation key suffixes for the charger state, indexed by slot 7.
     */
    private static final String[] STATES = {
            "idle", "charging", "no_energy", "output_full", "not_accepting"};
    // Layout of the rate gauge in the middle and the status line below it.
    private static final int MIDDLE_X = 76;
    private static final int MIDDLE_WIDTH = 48;
    private static final int RATE_Y = 27;
    private static final int LOAD_Y = 40;
    private static final int LOAD_HEIGHT = 6;
    private static final int STATE_X = 34;
    private static final int STATE_Y = 64;
    private static final int STATE_WIDTH = 130;
    private static final int COLOR_LOAD = 0xFF5FC8F0;

    public StorageChargerScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Joins slots first and first + 1 into one long, so value(0) is the stored amount and value(2)
     * the capacity.
     */
    private long value(int first) {
        return StorageBlockEntity.joined(menu.value(first), menu.value(first + 1));
    }

    private int fill() {
        long amount = value(0);
        long capacity = value(2);
        if (amount <= 0 || capacity <= 0) {
            return 0;
        }
        // Using doubles keeps 1000 times a large amount from overflowing a long; any positive
        // amount shows at least 1 thousandth.
        return (int) Math.max(1, Math.min(1000, (long) (1000.0 * amount / capacity)));
    }

    /**
     * Only an unformed or oversized structure replaces the charger state with the machine status.
     */
    private boolean working(MachineStatus status) {
        return status != MachineStatus.NOT_FORMED && status != MachineStatus.TOO_LARGE;
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int left, int top) {
        bar(graphics, LEFT_BAR_X, 23, 16, 50, fill(), 1000, COLOR_ENERGY);

        int rate = menu.value(4);
        int best = menu.value(5);
        Component needle = Component.translatable("voltium.gui.charger.rate",
                StorageNetwork.compact(rate));
        int width = font.width(needle);
        // The readout is centred in the 48-pixel gauge width; text wider than that starts at the
        // left edge and is fitted to the width.
        fitted(graphics, needle, left + MIDDLE_X + Math.max(0, (MIDDLE_WIDTH - width) / 2),
                top + RATE_Y, MIDDLE_WIDTH);
        // The outline sits one pixel outside the load bar on every side.
        hollow(graphics, left + MIDDLE_X - 1, top + LOAD_Y - 1,
                MIDDLE_WIDTH + 2, LOAD_HEIGHT + 2);
        // Load bar: the current rate as a share of the reference rate, at least one
        // pixel while anything flows.
        int loaded = rate <= 0 || best <= 0 ? 0
                : (int) Math.max(1, Math.min(MIDDLE_WIDTH, rate * (long) MIDDLE_WIDTH / best));
        if (loaded > 0) {
            graphics.fill(left + MIDDLE_X, top + LOAD_Y,
                    left + MIDDLE_X + loaded, top + LOAD_Y + LOAD_HEIGHT, COLOR_LOAD);
        }

        MachineStatus status = MachineStatus.byOrdinal(menu.value(6));
        Component summary;
        if (!working(status)) {
            summary = statusText(status);
        } else {
            int state = menu.value(7);
            // State codes outside the table are clamped, so a negative value shows idle and
            // anything past the end shows not_accepting.
            String key = STATES[Math.max(0, Math.min(STATES.length - 1, state))];
            summary = Component.translatable("voltium.gui.charger.state." + key.toLowerCase(Locale.ROOT));
        }
        fitted(graphics, summary, left + STATE_X, top + STATE_Y, STATE_WIDTH);
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // Matches the energy bar's own rectangle at 23, 16 wide and 50 tall.
        if (isHovering(13, 23, 16, 50, mouseX, mouseY)) {
            graphics.renderTooltip(font,
                    Component.translatable("voltium.gui.energy", number(value(0)), number(value(2))),
                    mouseX, mouseY);
        } else if (isHovering(MIDDLE_X, RATE_Y - 1, MIDDLE_WIDTH, 20, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable("voltium.gui.charger.rate_tooltip",
                    number(menu.value(4)), number(menu.value(5))), mouseX, mouseY);
        }
    }
}
