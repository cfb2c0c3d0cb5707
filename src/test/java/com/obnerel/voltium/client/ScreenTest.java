/*
 * Checks that opening a coal generator's menu the way a player does brings up a
 * CoalGeneratorScreen on the client, and that rendering it draws the title, the status and the
 * energy text, plus the panel and both bars. The machine gets coal from above and runs for twenty
 * ticks before the menu opens, so it is burning and holding energy when drawn. One more tick
 * passes before the client screen is read. Drawn text is caught by overriding drawString, and the
 * bars are found by counting matching pixels in the rendered image.
 */
package com.obnerel.voltium.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.machine.MachineBlockEntity;
import com.obnerel.voltium.registry.ModBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;

import org.junit.jupiter.api.Test;

/** A machine's screen, opened for a player as the game opens it, drawn with the client's values. */
class ScreenTest extends ModTest {

    @Test
    void coalGeneratorScreenDrawsPanelBarsAndStatus() {
        BlockPos pos = new BlockPos(1, 0, 0);
        place(pos, ModBlocks.COAL_GENERATOR.get());
        var items = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        assertTrue(items.insertItem(0, new ItemStack(Items.COAL, 4), false).isEmpty());
        // Twenty ticks of burning put energy in the buffer and keep the burn going, so both bars
        // have something to show when the screen is drawn.
        tick(20);
        MachineBlockEntity generator = at(pos);
        player.openMenu(generator, pos);
        tick(1);
        Screen screen = Minecraft.getInstance().screen;
        assertInstanceOf(CoalGeneratorScreen.class, screen);

        List<String> texts = new ArrayList<>();
        // The anonymous subclass records each string as it is drawn and still calls super, so the
        // text also reaches the image that is scanned below.
        GuiGraphics graphics = new GuiGraphics(screen.width, screen.height) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
                texts.add(text);
                return super.drawString(font, text, x, y, color, dropShadow);
            }
        };
        screen.render(graphics, 0, 0, 0);
        assertTrue(texts.contains("Coal Generator"), texts.toString());
        assertTrue(texts.contains("Running"), "status line: " + texts);
        assertTrue(texts.stream().anyMatch(t -> t.contains("FE")), "rate and stored lines: " + texts);
        int energy = 0, fire = 0, opaque = 0;
        var image = graphics.image();
        // Each pixel is compared with two exact ARGB values and checked for full alpha; the two
        // colour counts only need to be above zero, while the opaque count must exceed 17,600 (176
        // × 100).
        for (int x = 0; x < image.getWidth(); x++) for (int y = 0; y < image.getHeight(); y++) {
            int argb = image.getRGB(x, y);
            if (argb == -2541525) energy++;
            if (argb == 0xFFF08A1D) fire++;
            if (argb >>> 24 == 0xFF) opaque++;
        }
        assertTrue(opaque > 176 * 100, "the panel is drawn");
        assertTrue(energy > 0, "the energy bar shows stored energy");
        assertTrue(fire > 0, "the burn bar shows the coal burning");
        player.closeContainer();
    }
}
