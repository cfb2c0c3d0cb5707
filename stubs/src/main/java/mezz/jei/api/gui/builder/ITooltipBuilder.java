// Stand-in for the host (JEI), written from the mod's calls; not JEI's code.
package mezz.jei.api.gui.builder;

import net.minecraft.network.chat.FormattedText;

public interface ITooltipBuilder {
    void add(FormattedText formattedText);
}
