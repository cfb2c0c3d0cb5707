/*
 * Draws the storage controller screen entirely from the menu's int data slots. Slots 0–11 hold six
 * longs as low/high int pairs (stored, capacity, in, out, and the two extra flow figures at 8 and
 * 10), slot 12 holds the status ordinal, and the census starts at slot 13 with five slots per
 * storage kind, one per cable tier. drawPanel draws a shortened background, drawMachine draws the
 * fill bar and five text rows, and drawTooltips uses the same row geometry through onLine to
 * decide which tooltip to show.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.cable.CableTier;
import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.storage.StorageBlockEntity;
import com.obnerel.voltium.storage.StorageKind;
import com.obnerel.voltium.storage.StorageNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The storage controller GUI: fill level and energy flows with an ETA, plus the structure census
 * broken down by cable tier. All numbers are menu data slots.
 */
public class StorageScreen extends MachineScreen {

    /** Panel geometry: height of the top part, and where the bottom strip is drawn. */
    private static final int PANEL_TOP = 83;
    /**
     * The bottom strip is read from texture row 159 and placed directly under the 83-pixel top
     * part, so the panel ends at 83 + 7 = 90.
     */
    private static final int PANEL_BOTTOM_FROM = 159;
    private static final int PANEL_BOTTOM = 7;

    /** Width of the fill bar. */
    private static final int FILL_WIDTH = 22;
    /** Text column, and its right edge; a line wider than that is shrunk by {@link #fitted}. */
    private static final int TEXT_X = 40;
    /**
     * Text may use 164 - 40 = 124 pixels before fitted shrinks it.
     */
    private static final int TEXT_RIGHT = 164;
    /**
     * Row n is drawn at y = 24 + n * 10, so the last row (4) sits at y 64.
     */
    private static final int LINE_Y = 24;
    private static final int LINE_HEIGHT = 10;

    public StorageScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Matches PANEL_TOP + PANEL_BOTTOM = 90, the height drawPanel actually covers.
        this.imageHeight = 90;
    }

    /** Draws the top of the base panel and its bottom edge, leaving out the middle. */
    @Override
    protected void drawPanel(GuiGraphics graphics) {
        // Copies texture rows 0–82 as they are; the next blit appends rows 159–165 so the middle
        // of the texture is skipped.
        graphics.blit(BASE, leftPos, topPos, 0.0F, 0.0F, imageWidth, PANEL_TOP, 256, 256);
        graphics.blit(BASE, leftPos, topPos + PANEL_TOP,
                0.0F, PANEL_BOTTOM_FROM, imageWidth, PANEL_BOTTOM, 256, 256);
    }

    private void line(GuiGraphics graphics, Component text, int row) {
        fitted(graphics, text, leftPos + TEXT_X, topPos + LINE_Y + row * LINE_HEIGHT,
                TEXT_RIGHT - TEXT_X);
    }

    /**
     * Callers pass even indices; slot low and slot low + 1 are combined into one long by joined.
     */
    private long value(int low) {
        return StorageBlockEntity.joined(menu.value(low), menu.value(low + 1));
    }

    /** The fill bar's height in 1/1000ths, pinned to 1 the moment anything is stored at all. */
    private int fill() {
        long stored = value(0);
        long capacity = value(2);
        if (stored <= 0 || capacity <= 0) {
            return 0;
        }
        // Integer thousandths with a floor of 1: stored 5 of capacity 1,000,000 gives 0.005, which
        // truncates to 0 and is raised to 1; stored above capacity is capped at 1000.
        return (int) Math.max(1L, Math.min(1000L, (long) (1000.0 * stored / capacity)));
    }

    private int count(StorageKind kind) {
        int sum = 0;
        for (int tier = 0; tier < CableTier.values().length; tier++) {
            // Slot layout is 13 + kind * 5 + tier; for example, kind ordinal 1 and tier 2 give
            // slot 20.
            sum += menu.value(13 + kind.ordinal() * 5 + tier);
        }
        return sum;
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int leftPos, int topPos) {
        bar(graphics, LEFT_BAR_X, 23, FILL_WIDTH, 50, fill(), 1000, COLOR_ENERGY);

        // Slot 12 carries the status as an ordinal.
        MachineStatus status = MachineStatus.byOrdinal(menu.value(12));
        long stored = value(0);
        long capacity = value(2);
        long in = value(4);
        long out = value(6);

        line(graphics, statusText(status), 0);
        line(graphics, Component.translatable("voltium.gui.storage.energy",
                StorageNetwork.compact(stored), StorageNetwork.compact(capacity)), 1);
        line(graphics, Component.translatable("voltium.gui.storage.flow",
                StorageNetwork.compact(in), StorageNetwork.compact(out)), 2);

        Component time;
        // The flows are per tick, because duration divides by 20. For example, capacity 10000,
        // stored 4000, in 50 and out 20 give 6000 / 30 = 200 ticks, shown as 10 seconds. The
        // strict comparison keeps the divisor positive.
        if (in > out && stored < capacity) {
            time = Component.translatable("voltium.gui.storage.until_full",
                    duration((capacity - stored) / (in - out)));
        } else if (out > in && stored > 0) {
            time = Component.translatable("voltium.gui.storage.until_empty",
                    duration(stored / (out - in)));
        } else {
            // This covers equal flows, a full store that is still gaining, and an empty store that
            // is still draining.
            time = Component.translatable("voltium.gui.storage.steady");
        }
        line(graphics, time, 3);

        int chargers = count(StorageKind.CHARGER);
        // The charger column and its key are used only when at least one charger exists.
        line(graphics, chargers > 0
                ? Component.translatable("voltium.gui.storage.blocks_chargers",
                        count(StorageKind.CELL), count(StorageKind.INPUT),
                        count(StorageKind.OUTPUT), chargers)
                : Component.translatable("voltium.gui.storage.blocks",
                        count(StorageKind.CELL), count(StorageKind.INPUT), count(StorageKind.OUTPUT)), 4);
    }

    /** The two largest units of the duration, or just seconds when under a minute. */
    private static Component duration(long ticks) {
        // Whole seconds, truncated. For example, 200,000 ticks is 10,000 s, which takes the hours
        // branch: 2 hours and 2800 / 60 = 46 minutes.
        long seconds = ticks / 20;
        if (seconds >= 86_400) {
            return Component.translatable("voltium.gui.duration.days",
                    seconds / 86_400, seconds % 86_400 / 3600);
        }
        if (seconds >= 3600) {
            return Component.translatable("voltium.gui.duration.hours",
                    seconds / 3600, seconds % 3600 / 60);
        }
        if (seconds >= 60) {
            return Component.translatable("voltium.gui.duration.minutes", seconds / 60, seconds % 60);
        }
        // Anything under 20 ticks still reads as 1 second rather than 0.
        return Component.translatable("voltium.gui.duration.seconds", Math.max(1, seconds));
    }

    /** Hover bounds of one text line — the energy, flow and census lines carry tooltips. */
    private boolean onLine(int row, int mouseX, int mouseY) {
        // Uses the same panel-relative offsets that line applies before adding leftPos and topPos.
        return isHovering(TEXT_X, LINE_Y + row * LINE_HEIGHT, TEXT_RIGHT - TEXT_X, LINE_HEIGHT,
                mouseX, mouseY);
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // The fill bar and row 1 share one tooltip, which shows the full numbers rather than the
        // compact ones.
        if (isHovering(13, 23, FILL_WIDTH, 50, mouseX, mouseY) || onLine(1, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable("voltium.gui.energy",
                    number(value(0)),
                    number(value(2))), mouseX, mouseY);
        } else if (onLine(2, mouseX, mouseY)) {
            // Pairs slot 4 with slot 8 for input and slot 6 with slot 10 for output; the output
            // key changes when chargers are present.
            graphics.renderComponentTooltip(font, List.of(
                    Component.translatable("voltium.gui.storage.in",
                            number(value(4)),
                            number(value(8))),
                    Component.translatable(count(StorageKind.CHARGER) > 0
                            ? "voltium.gui.storage.out_chargers" : "voltium.gui.storage.out",
                            number(value(6)),
                            number(value(10)))), mouseX, mouseY);
        } else if (onLine(4, mouseX, mouseY)) {
            List<Component> lines = new ArrayList<>();
            boolean withChargers = count(StorageKind.CHARGER) > 0;
            lines.add(Component.translatable(withChargers
                    ? "voltium.gui.storage.table_chargers" : "voltium.gui.storage.table"));
            for (CableTier tier : CableTier.values()) {
                int cells = menu.value(13 + StorageKind.CELL.ordinal() * 5 + tier.ordinal());
                int inputs = menu.value(13 + StorageKind.INPUT.ordinal() * 5 + tier.ordinal());
                int outputs = menu.value(13 + StorageKind.OUTPUT.ordinal() * 5 + tier.ordinal());
                int chargers = menu.value(13 + StorageKind.CHARGER.ordinal() * 5 + tier.ordinal());
                // Tiers with no blocks of any kind are skipped, so an empty structure shows only
                // the header.
                if (cells + inputs + outputs + chargers == 0) {
                    continue;
                }
                // Locale.ROOT keeps the key lowercase the same way whatever the default locale is.
                Component name = Component.translatable(
                        "voltium.jade.tier." + tier.name().toLowerCase(Locale.ROOT));
                lines.add(withChargers
                        ? Component.translatable("voltium.gui.storage.row_chargers", name,
                                cells, inputs, outputs, chargers)
                        : Component.translatable("voltium.gui.storage.row", name,
                                cells, inputs, outputs));
            }
            graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
        }
    }
}
