// Stand-in for the host (Jade), not part of Jade's API: the host's side that loads the mod's plugin and keeps what it registers.
package snownee.jade.api.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.view.ClientViewGroup;
import snownee.jade.api.view.EnergyView;
import snownee.jade.api.view.IClientExtensionProvider;
import snownee.jade.api.view.IServerExtensionProvider;
import snownee.jade.api.view.ViewGroup;

/** Loads a plugin, keeps its providers by block (entity) class, and asks them about one block in a level. */
public final class JadeHost implements IWailaCommonRegistration, IWailaClientRegistration {
    public final Map<Class<? extends BlockEntity>, List<IServerDataProvider<BlockAccessor>>> dataProviders = new LinkedHashMap<>();
    public final Map<Class<? extends BlockEntity>, List<IServerExtensionProvider<CompoundTag>>> energyProviders = new LinkedHashMap<>();
    public final Map<Class<? extends Block>, List<IComponentProvider<BlockAccessor>>> components = new LinkedHashMap<>();
    public final List<IClientExtensionProvider<CompoundTag, EnergyView>> energyClients = new ArrayList<>();

    public JadeHost load(IWailaPlugin plugin) {
        plugin.register(this);
        plugin.registerClient(this);
        return this;
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<? extends BlockEntity> blockEntityClass) {
        dataProviders.computeIfAbsent(blockEntityClass, k -> new ArrayList<>()).add(dataProvider);
    }

    @Override
    public void registerEnergyStorage(IServerExtensionProvider<CompoundTag> provider, Class<? extends BlockEntity> clazz) {
        energyProviders.computeIfAbsent(clazz, k -> new ArrayList<>()).add(provider);
    }

    @Override
    public void registerBlockComponent(IComponentProvider<BlockAccessor> provider, Class<? extends Block> blockClass) {
        components.computeIfAbsent(blockClass, k -> new ArrayList<>()).add(provider);
    }

    @Override
    public void registerEnergyStorageClient(IClientExtensionProvider<CompoundTag, EnergyView> provider) {
        energyClients.add(provider);
    }

    /** The accessor for the block at pos, its server data filled by every data provider of its block entity. */
    public HostBlockAccessor look(Level level, BlockPos pos) {
        HostBlockAccessor accessor = new HostBlockAccessor(level, pos);
        BlockEntity entity = accessor.getBlockEntity();
        if (entity != null) {
            // Runs the data providers in this same call, on whatever level was passed; in Jade
            // they run on the server and their tag is sent to the client, which only reads it.
            providers(dataProviders, entity).forEach(p -> p.appendServerData(accessor.serverData, accessor));
        }
        return accessor;
    }

    /** The tooltip lines the block's client components make from the server data. */
    public List<Component> tooltip(Level level, BlockPos pos) {
        HostBlockAccessor accessor = look(level, pos);
        Tooltip tooltip = new Tooltip();
        providers(components, accessor.getBlock()).forEach(p -> p.appendTooltip(tooltip, accessor, CONFIG));
        return tooltip.lines;
    }

    /** The energy views shown for the block: the first server provider with an answer, read by the client provider of the same uid. */
    public List<ClientViewGroup<EnergyView>> energy(Level level, BlockPos pos) {
        HostBlockAccessor accessor = look(level, pos);
        BlockEntity entity = accessor.getBlockEntity();
        for (IServerExtensionProvider<CompoundTag> server : entity == null ? List.<IServerExtensionProvider<CompoundTag>>of() : providers(energyProviders, entity)) {
            List<ViewGroup<CompoundTag>> groups = server.getGroups(accessor);
            if (groups == null) {
                continue;
            }
            for (IClientExtensionProvider<CompoundTag, EnergyView> client : energyClients) {
                if (client.getUid().equals(server.getUid())) {
                    return client.getClientGroups(accessor, groups);
                }
            }
            return List.of();
        }
        return List.of();
    }

    private static <P> List<P> providers(Map<? extends Class<?>, List<P>> byClass, Object target) {
        List<P> out = new ArrayList<>();
        byClass.forEach((type, list) -> {
            if (type.isInstance(target)) {
                out.addAll(list);
            }
        });
        return out;
    }

    private static final IPluginConfig CONFIG = new IPluginConfig() {};

    /** Tooltip lines in the order added. */
    public static final class Tooltip implements ITooltip {
        public final List<Component> lines = new ArrayList<>();

        @Override
        public void add(Component component) {
            lines.add(component);
        }
    }

    /** The block at a position, with the server data the providers wrote. */
    public static final class HostBlockAccessor implements BlockAccessor {
        private final Level level;
        private final BlockPos pos;
        public final CompoundTag serverData = new CompoundTag();

        HostBlockAccessor(Level level, BlockPos pos) {
            this.level = level;
            this.pos = pos;
        }

        @Override
        public Level getLevel() {
            return level;
        }

        @Override
        public CompoundTag getServerData() {
            return serverData;
        }

        @Override
        public Block getBlock() {
            return level.getBlockState(pos).getBlock();
        }

        @Override
        public @Nullable BlockEntity getBlockEntity() {
            return level.getBlockEntity(pos);
        }

        @Override
        public BlockPos getPosition() {
            return pos;
        }
    }
}
