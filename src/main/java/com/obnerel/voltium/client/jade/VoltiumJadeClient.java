/*
 * Client side of the Jade tooltips. register binds providers to block classes. Each provider reads
 * keys from the CompoundTag that its server half filled and adds translated lines, skipping any
 * group whose marker key is absent. Cable tier, rate and tank tier ordinals are checked against
 * cached values() arrays before lookup, so an unknown ordinal drops or blanks its line instead of
 * throwing. Numbers are formatted by MachineScreen.number. Side lists are built by appending
 * translated face names separated by commas.
 */
package com.obnerel.voltium.client.jade;

import com.obnerel.voltium.cable.CableBlock;
import com.obnerel.voltium.cable.CableTier;
import com.obnerel.voltium.client.MachineScreen;
import com.obnerel.voltium.gas.GasWellBlock;
import com.obnerel.voltium.jadeintegration.VoltiumJadePlugin;
import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.machine.MachineBlockEntity;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;
import com.obnerel.voltium.multiblock.Problem;
import com.obnerel.voltium.multiblock.StructureInfo;
import com.obnerel.voltium.pipe.FluidPipeBlock;
import com.obnerel.voltium.pipe.PipeMode;
import com.obnerel.voltium.storage.StorageBlock;
import com.obnerel.voltium.tank.TankBlock;
import com.obnerel.voltium.tank.TankTier;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidStack;

import snownee.jade.api.Accessor;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.view.ClientViewGroup;
import snownee.jade.api.view.EnergyView;
import snownee.jade.api.view.IClientExtensionProvider;
import snownee.jade.api.view.ViewGroup;

/**
 * The client half of the Jade integration. Each provider turns the fields its
 * server half wrote to serverData into tooltip lines.
 */
public final class VoltiumJadeClient {

    /**
     * These arrays are cached once so that ordinals read from server data can be range-checked and
     * indexed without calling values() on every tooltip.
     */
    private static final CableTier[] TIERS = CableTier.values();
    private static final MachineBlockEntity.Rate[] RATES = MachineBlockEntity.Rate.values();

    private VoltiumJadeClient() {
    }

    public static void register(IWailaClientRegistration registration) {
        registration.registerBlockComponent(CableLines.INSTANCE, CableBlock.class);
        registration.registerBlockComponent(PipeLines.INSTANCE, FluidPipeBlock.class);
        registration.registerBlockComponent(TankLines.INSTANCE, TankBlock.class);
        // MachineLines is registered four times, once for each block class whose tooltips it
        // handles.
        registration.registerBlockComponent(MachineLines.INSTANCE, MachineBlock.class);
        // Multiblock parts, storage blocks and gas wells share the machine lines.
        registration.registerBlockComponent(MachineLines.INSTANCE, MultiblockPartBlock.class);
        registration.registerBlockComponent(MachineLines.INSTANCE, StorageBlock.class);
        registration.registerBlockComponent(MachineLines.INSTANCE, GasWellBlock.class);
        // Energy bars go through Jade's energy storage views rather than through a text line.
        registration.registerEnergyStorageClient(LargeBuffer.INSTANCE);
    }

    /** Reads the energy views the server sent, in FE. */
    private static final class LargeBuffer implements IClientExtensionProvider<CompoundTag, EnergyView> {
        static final LargeBuffer INSTANCE = new LargeBuffer();

        @Override
        public ResourceLocation getUid() {
            return VoltiumJadePlugin.LARGE_BUFFER;
        }

        @Override
        public List<ClientViewGroup<EnergyView>> getClientGroups(Accessor<?> accessor, List<ViewGroup<CompoundTag>> groups) {
            // Each group's tags are read as energy views with the unit "FE", and the mapped list
            // is copied into a new ArrayList.
            return new ArrayList<>(ClientViewGroup.map(groups, tag -> EnergyView.read(tag, "FE"), null));
        }
    }

    private static final class CableLines implements IComponentProvider<BlockAccessor> {
        static final CableLines INSTANCE = new CableLines();

        @Override
        public ResourceLocation getUid() {
            return VoltiumJadePlugin.CABLE;
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag data = accessor.getServerData();
            // EnergyTier marks the cable group, and every line up to the clamped faces depends on
            // it.
            if (data.contains("EnergyTier")) {
                int ordinal = data.getInt("EnergyTier");
                // An ordinal outside the tier array skips the tier line, but the throughput lines
                // that follow are still added.
                if (ordinal >= 0 && ordinal < TIERS.length) {
                    tooltip.add(Component.translatable("voltium.jade.tier",
                            Component.translatable("voltium.jade.tier." + TIERS[ordinal].name().toLowerCase(Locale.ROOT))));
                }
                int throughput = data.getInt("EnergyThroughput");
                int limit = data.getInt("EnergyLimit");
                // An uncapped segment shows its throughput alone.
                tooltip.add(limit >= INF ? Component.translatable("voltium.jade.throughput_unlimited", MachineScreen.number(throughput))
                        : Component.translatable("voltium.jade.throughput", MachineScreen.number(throughput), MachineScreen.number(limit)));

                // What the net asks for, and whether it is cooled.
                if (data.contains("EnergyCooled")) {
                    int demand = data.getInt("EnergyDemand");
                    // Cooling is checked first. A net that is not cooled and has zero stations
                    // gets the no-station line instead of its demand.
                    if (data.getBoolean("EnergyCooled")) {
                        tooltip.add(Component.translatable("voltium.jade.cooled", MachineScreen.number(demand)));
                    } else if (data.getInt("EnergyStations") == 0) {
                        tooltip.add(Component.translatable("voltium.jade.no_station"));
                    } else {
                        tooltip.add(Component.translatable("voltium.jade.uncooled", MachineScreen.number(demand)));
                    }
                }

                if (data.contains("EnergyUpkeep")) {
                    tooltip.add(Component.translatable("voltium.jade.upkeep", MachineScreen.number(data.getLong("EnergyUpkeep"))));
                }
            }

            // Faces clamped with a wrench, one bit per side.
            int clamped = data.getByte("EnergyClamped") & 0xFF;
            // A missing key reads as 0, so no line is added. Bit n stands for the Direction with
            // ordinal n; for example, 0b000101 names down and north.
            if (clamped != 0) {
                MutableComponent sides = null;
                for (Direction side : Direction.values()) {
                    if ((clamped & (1 << side.ordinal())) == 0) {
                        continue;
                    }
                    Component name = Component.translatable("voltium.side." + side.getName());
                    // The first face starts a new component. Later faces are appended in place
                    // after a comma, so sides builds up across the loop.
                    sides = sides == null ? Component.empty().append(name) : sides.append(", ").append(name);
                }
                tooltip.add(Component.translatable("voltium.wrench.clamped", sides));
            }
        }
    }

    /** Limits from here up read as uncapped. */
    private static final int INF = Integer.MAX_VALUE / 2;

    private static final class PipeLines implements IComponentProvider<BlockAccessor> {
        static final PipeLines INSTANCE = new PipeLines();

        @Override
        public ResourceLocation getUid() {
            return VoltiumJadePlugin.PIPE;
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag data = accessor.getServerData();
            // PipeLimit marks the throughput group, and PipeOut and PipeCount are read only
            // alongside it.
            if (data.contains("PipeLimit")) {
                tooltip.add(Component.translatable("voltium.jade.pipe_throughput",
                        MachineScreen.number(data.getInt("PipeOut")), MachineScreen.number(data.getInt("PipeLimit"))));
                tooltip.add(Component.translatable("voltium.jade.pipe_count", MachineScreen.number(data.getInt("PipeCount"))));
            }

            // Every face's pipe mode, grouped by mode, with each side spelled
            // out by name.
            byte[] modes = data.getByteArray("PipeModes");
            // Only these three modes are listed, in this order, and each gets at most one line.
            for (PipeMode mode : new PipeMode[] {PipeMode.PULL, PipeMode.PUSH, PipeMode.OFF}) {
                MutableComponent sides = null;
                for (Direction side : Direction.values()) {
                    // A missing or short PipeModes array skips every face past its end, so a
                    // missing key yields no mode lines at all.
                    if (side.ordinal() >= modes.length || PipeMode.byOrdinal(modes[side.ordinal()]) != mode) {
                        continue;
                    }
                    Component name = Component.translatable("voltium.side." + side.getName());
                    sides = sides == null ? Component.empty().append(name) : sides.append(", ").append(name);
                }
                // A mode that no face uses adds no line.
                if (sides != null) {
                    tooltip.add(Component.translatable("voltium.jade.pipe_mode",
                            Component.translatable("voltium.pipe.mode." + mode.key()), sides));
                }
            }
        }
    }

    private static final class TankLines implements IComponentProvider<BlockAccessor> {
        static final TankLines INSTANCE = new TankLines();
        private static final TankTier[] TANK_TIERS = TankTier.values();

        @Override
        public ResourceLocation getUid() {
            return VoltiumJadePlugin.TANK;
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag data = accessor.getServerData();
            // Without TankSize, none of the tank lines are shown, including the capacity and
            // problem lines.
            if (!data.contains("TankSize")) {
                return;
            }
            int[] size = data.getIntArray("TankSize");
            int tier = data.getInt("TankTier");

            if (data.contains("TankCapacity")) {
                // The fluid is parsed with the level's registries. A missing TankFluid key falls
                // back to EMPTY, which selects the empty-tank line.
                FluidStack fluid = data.contains("TankFluid")
                        ? FluidStack.parseOptional(accessor.getLevel().registryAccess(), data.getCompound("TankFluid"))
                        : FluidStack.EMPTY;
                String capacity = MachineScreen.number(data.getInt("TankCapacity"));
                tooltip.add(fluid.isEmpty()
                        ? Component.translatable("voltium.jade.tank_empty", capacity)
                        : Component.translatable("voltium.jade.tank_content",
                                MachineScreen.number(fluid.getAmount()), capacity, fluid.getHoverName()));
            }
            // Size is shown only when it holds exactly three dimensions.
            if (size.length == 3) {
                // A tier outside the array keeps the size line but leaves the material blank.
                Component material = tier >= 0 && tier < TANK_TIERS.length
                        ? Component.translatable("voltium.tank." + TANK_TIERS[tier].key())
                        : Component.empty();
                tooltip.add(Component.translatable("voltium.jade.tank_size", material, size[0], size[1], size[2]));
            }
            // Why the tank has not formed, when the server could tell.
            if (data.contains("TankProblem")) {
                int[] named = data.getIntArray("TankProblem");
                // The problem must have exactly Problem.VALUES ints to be described, and a null
                // description falls back to the plain line.
                Component cause = named.length == Problem.VALUES ? Problem.describe(named) : null;
                // Problem.describe is called only when the array length matches, and otherwise
                // cause stays null.
                tooltip.add(cause != null
                        ? Component.translatable("voltium.jade.tank_not_formed", cause)
                        : Component.translatable("voltium.jade.tank_not_formed_plain"));
            }
        }
    }

    /** Port lines, status, flows and net demand of machines and their parts. */
    private static final class MachineLines implements IComponentProvider<BlockAccessor> {
        static final MachineLines INSTANCE = new MachineLines();

        @Override
        public ResourceLocation getUid() {
            return VoltiumJadePlugin.MACHINE;
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            CompoundTag data = accessor.getServerData();
            // Port lines depend only on the block, so they are added before the status check and
            // still appear when the server sent no data.
            for (Component line : StructureInfo.portLines(accessor.getBlock())) {
                tooltip.add(line);
            }
            if (!data.contains("EnergyStatus")) {
                return;
            }
            // EnergyStatus marks the machine group, and each check below adds its line only when
            // its own key is present.
            tooltip.add(Component.translatable(MachineStatus.byOrdinal(data.getInt("EnergyStatus")).translationKey()));

            if (data.contains("EnergyRate")) {
                int ordinal = data.getInt("EnergyRate");
                String flow = MachineScreen.number(data.getInt("EnergyFlow"));
                // An ordinal outside RATES falls back to NONE, which reaches the empty default
                // branch and adds no rate line.
                switch (ordinal >= 0 && ordinal < RATES.length ? RATES[ordinal] : MachineBlockEntity.Rate.NONE) {
                    case FE_PER_TICK -> tooltip.add(Component.translatable("voltium.jade.power", flow));
                    case MB_PER_TICK -> tooltip.add(Component.translatable("voltium.jade.rate_tick", flow));
                    case MB_PER_MINUTE -> tooltip.add(Component.translatable("voltium.jade.rate_minute", flow));
                    default -> {
                    }
                }
            }
            // Energy moved into and out of a storage block.
            if (data.contains("EnergyStorageIn")) {
                // EnergyStorageOut is read only when EnergyStorageIn is present, and it reads 0 if
                // absent.
                tooltip.add(Component.translatable("voltium.jade.storage_flow", MachineScreen.number(data.getLong("EnergyStorageIn")), MachineScreen.number(data.getLong("EnergyStorageOut"))));
            }
            // A charger's rate against its limit.
            if (data.contains("ChargerRate")) {
                tooltip.add(Component.translatable("voltium.jade.charger_rate", MachineScreen.number(data.getLong("ChargerRate")), MachineScreen.number(data.getInt("ChargerLimit"))));
            }
            // The cables of the net and what the net asks for.
            if (data.contains("EnergyNetCables") && data.getInt("EnergyNetCables") > 0) {
                // A net with zero cables adds no demand line.
                tooltip.add(Component.translatable("voltium.jade.demand",
                        MachineScreen.number(data.getInt("EnergyNetCables")), MachineScreen.number(data.getInt("EnergyNetDemand"))));
            }
        }
    }
}
