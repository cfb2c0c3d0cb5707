// Stand-in for the host (JEI), written from the mod's calls; not JEI's code.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    Optional<ItemStack> getDisplayedItemStack();
}
