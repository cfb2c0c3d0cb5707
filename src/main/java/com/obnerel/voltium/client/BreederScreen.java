/*
 * Renders the breeder's menu on the HallScreen layout from the synced value slots: slim water,
 * cooling and energy bars, a status line fitted to a fixed width, and three detail lines chosen by
 * a two-page toggle. The page index and the hover state of its button are fields local to the
 * screen. render refreshes hotPage before the base render, and a left click on the button advances
 * the page. Detail lines appear only while slot 16 is positive, and the control drawn last reads
 * slot 4.
 */
package com.obnerel.voltium.client;

import com.obnerel.voltium.machine.MachineMenu;
import com.obnerel.voltium.machine.MachineStatus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The breeder's menu: slim bars for water, cooling and energy, and two
 * pages - the run, then the cooling - cycled by a button on the strip.
 */
public class BreederScreen extends HallScreen {
    /** The x position of the cooling bar. */
    private static final int COOLING_X = 27;

    /** Its two pages, cycled by a button on the strip. */
    private static final int PAGES = 2;

    /**
     * Top-left corner of the page button, shared by the drawing and by the 12 by 10 hit area in
     * overPage.
     */
    private static final int PAGE_X = 118;
    private static final int PAGE_Y = 23;
    private static final int STATUS_WIDTH = 76;
    private static final int COLOR_COOLING = -11549735;
    private static final int COLOR_LIMITED = -1950930;

    /**
     * Current page, kept between 0 and PAGES - 1 by showPage; hotPage holds the button's hover
     * state from the latest render.
     */
    private int page;
    private boolean hotPage;

    public BreederScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);

        previewPanel(41, 35, 89, true, 17, MachineScreen::sideLabel);
    }

    public void showPage(int shown) {
        // floorMod wraps in both directions: 2 becomes 0 and -1 becomes 1, so any int is accepted.
        this.page = Math.floorMod(shown, PAGES);
    }

    @Override
    protected void drawMachine(GuiGraphics graphics, int screenX, int screenY) {
        int demand = value(6);
        int cooling = value(7);
        // Equal demand and cooling does not count as overheating, so the normal-coloured bar
        // simply shows full.
        boolean overheating = demand > cooling;

        // Water, cooling demand against cooling, and energy.  The cooling
        // bar shows full in the limiting colour when the demand exceeds
        // the cooling.
        slimBar(graphics, WATER_X, value(0), value(1),
                COLOR_WATER);
        slimBar(graphics, COOLING_X, overheating ? 1 : demand, overheating ? 1 : cooling,
                overheating ? COLOR_LIMITED : COLOR_COOLING);
        slimBar(graphics, ENERGY_X, value(2),
                value(3), COLOR_ENERGY);

        MachineStatus status = MachineStatus.byOrdinal(value(15));
        fitted(graphics, statusText(status), screenX + TEXT_X, screenY + LINE_Y, STATUS_WIDTH);
        // The button label is one-based, so page 0 reads "1".
        button(graphics, screenX + PAGE_X, screenY + PAGE_Y, Integer.toString(page + 1), hotPage);

        if (value(16) > 0) {
            if (page == 0) {
                line(graphics, Component.translatable("voltium.gui.rate",
                        number(value(5))), 1);
                line(graphics, Component.translatable("voltium.gui.cores",
                        number(value(8)),
                        number(value(9))), 2);
                line(graphics, Component.translatable("voltium.gui.rods",
                        number(value(14))), 3);
            } else {
                // Demand as a percentage of the cooling.
                line(graphics, Component.translatable("voltium.gui.cooling",
                        number(load(demand, cooling))), 1);
                line(graphics, Component.translatable("voltium.gui.blankets",
                        number(value(10)),
                        number(value(11))), 2);
                // Reported in tenths, shown whole.
                line(graphics, Component.translatable("voltium.gui.breeding",
                        number(value(13) / 10)), 3);
            }
        }

        drawControl(graphics, screenX, screenY, value(4));
    }

    /**
     * Demand as a percentage of cooling, capped at 999. Zero demand gives 0, positive demand with
     * no cooling gives 999, and a demand of 150 against 100 cooling gives 150. The long multiply
     * keeps demand * 100 from overflowing an int.
     */
    private static int load(int demand, int cooling) {
        if (demand <= 0) {
            return 0;
        }
        return cooling <= 0 ? 999 : (int) Math.min(999, demand * 100L / cooling);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Set before the base render so that hotPage matches this frame's mouse position whenever
        // drawMachine reads it.
        hotPage = overPage(mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private boolean overPage(double mouseX, double mouseY) {
        return isHovering(PAGE_X, PAGE_Y, 12, 10, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only a left click on the page button is consumed; every other click goes to the base
        // handling.
        if (button == 0 && overPage(mouseX, mouseY)) {
            showPage(page + 1);
            click();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        // Water and energy are hit-tested at the literal x positions 13 and 153. The else-if chain
        // shows at most one tooltip, checked in this order.
        if (overBar(13, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable("voltium.gui.water",
                    number(value(0)),
                    number(value(1))), mouseX, mouseY);
        } else if (overBar(COOLING_X, mouseX, mouseY)) {
            // Besides demand and cooling, the cooling tooltip also reports slot 12.
            graphics.renderTooltip(font, Component.translatable("voltium.gui.cooling.tooltip",
                    number(value(6)),
                    number(value(7)),
                    number(value(12))), mouseX, mouseY);
        } else if (overBar(153, mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable("voltium.gui.energy",
                    number(value(2)),
                    number(value(3))), mouseX, mouseY);
        } else if (overPage(mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.translatable("voltium.gui.page.tooltip"), mouseX, mouseY);
        } else if (overControl(mouseX, mouseY)) {
            controlTooltip(graphics, mouseX, mouseY, Component.translatable("voltium.gui.control.tooltip"));
        }
    }
}
