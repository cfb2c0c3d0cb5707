// Stand-in for the host (Jade), written from the mod's calls; not Jade's code.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import snownee.jade.api.view.EnergyView;
import snownee.jade.api.view.IClientExtensionProvider;

public interface IWailaClientRegistration {
    void registerBlockComponent(IComponentProvider<BlockAccessor> provider, Class<? extends Block> blockClass);

    void registerEnergyStorageClient(IClientExtensionProvider<CompoundTag, EnergyView> provider);
}
