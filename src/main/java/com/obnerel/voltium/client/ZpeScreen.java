/*
 * Draws the controller's screen from the menu's synced data slots. Longs arrive split over pairs
 * of slots and are joined here. Single slots carry the status (15), tower height (14), stabilizer
 * count (13), tuning (12), resonance in tenths (11) and frequency (10). drawMachine paints the
 * left bar, the scale, the energy bar and the text column on every frame. drawTooltips picks one
 * tooltip by testing hover regions in a fixed order. A tower height of zero hides the text lines,
 * the scale marks and the scale and preview tooltips.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.zpe.ZpeControllerBlockEntity;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The ZPE controller's screen: the start and tuning bar, the resonance scale,
 *  the energy bar and a text column beside the tower preview. */
public class ZpeScreen extends HallScreen {
    private static final int TUNING_X = 13;
    private static final int SCALE_X = 27;
    private static final int ZPE_TEXT_WIDTH = 72;
    private static final int COLOR_TUNING = -8396545;
    private static final int COLOR_START = -1517313;
    private static final int COLOR_RESONANCE = -1;
    private static final int COLOR_FREQUENCY = -12594008;

    public ZpeScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The preview starts at x 41 and is 72 wide, which is the same region drawTooltips tests
        // for the tower tooltip.
        previewPanel(41, 35, 72, true, 18, MachineScreen::heightLabel);
    }

    /** A long synced as two data slots, low half first. */
    private long joined(int low, int high) {
        return ZpeControllerBlockEntity.joined(value(low), value(high));
    }

    private long stored() {
        // Slots 0 to 7 hold four longs in pairs: stored energy, capacity, the start energy paid so
        // far and the start energy needed.
        return joined(0, 1);
    }

    private long capacity() {
        return joined(2, 3);
    }

    private long holdStart() {
        return joined(4, 5);
    }

    private long startEnergy() {
        return joined(6, 7);
    }

    /**
     * A part of a whole, out in thousandths. Zero unless both are positive, and
     * never below one once they are.
     */
    private static int thousandths(long part, long whole) {
        if (part <= 0 || whole <= 0) {
            return 0;
        }
        // For example, part 3 of whole 10,000 gives 3000 / 10,000 = 0, which is raised to 1 so a
        // started fill still shows. A part larger than its whole is capped at 1000.
        return (int) Math.max(1, Math.min(1000, 1000 * part / whole));
    }

    /** Whether the field is standing rather than still being started. */
    private boolean stands(MachineStatus status) {
        return status == MachineStatus.RUNNING
                || status == MachineStatus.FULL
                || status == MachineStatus.DRIFTING;
    }

    /** With four stabilizers the tower tunes itself. */
    private boolean selfTuning() {
        // The stabilizer count comes from slot 13.
        return value(13) >= ZpeControllerBlockEntity.FULL_STABILIZERS;
    }

    @Override
    protected boolean controlEnabled() {
        // Once the tower tunes itself, the frequency control is turned off.
        return !selfTuning();
    }

    private void column(GuiGraphics graphics, Component text, int line) {
        // Each line is fitted to 72 pixels and sits LINE pixels below the one before.
        fitted(graphics, text, leftPos + TEXT_X, topPos + LINE_Y + line * LINE, ZPE_TEXT_WIDTH);
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int left, int top) {
        MachineStatus status = MachineStatus.byOrdinal(value(15));
        int h = value(14);
        // While the field is being started the bar shows how much of the start
        // energy has been paid; otherwise it shows the tuning.
        boolean holds = stands(status);
        int paid = thousandths(holdStart(), startEnergy());
        // Without a tower (h of 0) the bar always shows the tuning. Once paid reaches 1000 the bar
        // switches back to the tuning even before the status says the field stands.
        if (h > 0 && !holds && paid < 1000) {
            slimBar(graphics, TUNING_X, paid, 1000, COLOR_START);
        } else {
            slimBar(graphics, TUNING_X, value(12), 1000, COLOR_TUNING);
        }
        drawScale(graphics);
        slimBar(graphics, ENERGY_X, thousandths(stored(), capacity()), 1000, COLOR_ENERGY);
        column(graphics, statusText(status), 0);
        if (h > 0) {
            if (holds) {
                // Slot 8 is cut to whole millions by integer division, so 2,500,000 shows as 2.
                column(graphics, Component.translatable("voltium.gui.rate_millions",
                        number(value(8) / 1_000_000)), 1);
            } else {
                // paid runs from 0 to 1000, so dividing by 10 gives 0 to 100; for example, 437
                // shows as 43.
                column(graphics, Component.translatable("voltium.gui.start", number(paid / 10)), 1);
            }
            if (selfTuning()) {
                column(graphics, Component.translatable("voltium.gui.self_tuning"), 2);
            } else {
                column(graphics, Component.translatable("voltium.gui.resonance",
                        String.format("%.1f", value(11) / 10.0)), 2);
            }
            // The tuning uses the same 0 to 1000 slot as the bar, shown divided by 10.
            column(graphics, Component.translatable("voltium.gui.tuning", number(value(12) / 10)), 3);
        }
        // The frequency control is drawn whether or not a tower is present.
        drawControl(graphics, left, top,
                Component.translatable("voltium.gui.frequency", number(value(10))));
    }

    /** The scale with the resonance and the frequency marked on it. */
    private void drawScale(GuiGraphics graphics) {
        int x = leftPos + SCALE_X;
        int y = topPos + 23;
        // The frame surrounds a 10 by 50 area that the marks are drawn into.
        hollow(graphics, x - 1, y - 1, 12, 52);
        if (value(14) <= 0) {
            return;
        }
        // The resonance is scaled down from tenths so that both marks share the 0 to 100 scale.
        mark(graphics, x, y, value(11) / 10.0, COLOR_RESONANCE);
        mark(graphics, x, y, value(10), COLOR_FREQUENCY);
    }

    /** A mark at a point of the 0-100 scale, clamped to it. */
    private void mark(GuiGraphics graphics, int x, int y, double value, int color) {
        double fraction = Math.max(0.0, Math.min(100.0, value)) / 100.0;
        // The mark is 2 pixels tall, and its top moves from y + 49 at 0 up to y + 1 at 100. For
        // example, 50 gives round(24.0) = 24, so py = y + 25.
        int py = y + 50 - 1 - (int) Math.round(fraction * 48.0);
        graphics.fill(x, py, x + 10, py + 2, color);
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        int h = value(14);
        // Only the first region under the mouse gets a tooltip, starting with the energy bar at x
        // 153.
        if (overBar(153, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable("voltium.gui.energy",
                    number(stored()), number(capacity())), mouseX, mouseY);
        } else if (overBar(TUNING_X, mouseX, mouseY)) {
            // The start tooltip shows paid and needed start energy, even when no tower is present.
            graphics.renderTooltip(font, Component.translatable("voltium.gui.start.tooltip",
                    number(holdStart()), number(startEnergy())), mouseX, mouseY);
        } else if (overBar(SCALE_X, mouseX, mouseY) && h > 0) {
            graphics.renderTooltip(font, Component.translatable("voltium.gui.resonance.tooltip",
                    String.format("%.1f", value(11) / 10.0),
                    number(value(10))), mouseX, mouseY);
        } else if (overControl(mouseX, mouseY)) {
            if (selfTuning()) {
                graphics.renderTooltip(font, Component.translatable("voltium.gui.self_tuning.tooltip"),
                        mouseX, mouseY);
            } else {
                // The arguments are slot 17 first and then slot 16.
                graphics.renderTooltip(font, Component.translatable("voltium.gui.frequency.tooltip",
                        number(value(17)), number(value(16))), mouseX, mouseY);
            }
        } else if (isHovering(41, 24, 72, 40, mouseX, mouseY) && h > 0) {
            // This area covers the tower preview. The height comes from slot 14, full power from
            // slot 9, and stabilizers are shown against the full count.
            graphics.renderComponentTooltip(font, List.of(
                    Component.translatable("voltium.gui.tower", "7 x 7 x " + h),
                    Component.translatable("voltium.gui.full_power", number(value(9))),
                    Component.translatable("voltium.gui.stabilizers", number(value(13)), number(ZpeControllerBlockEntity.FULL_STABILIZERS))),
                    mouseX, mouseY);
        }
    }
}
