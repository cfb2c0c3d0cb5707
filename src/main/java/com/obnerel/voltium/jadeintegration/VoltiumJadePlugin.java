/*
 * Registers Jade tooltip support for the mod's blocks. On the common side, server data providers
 * copy the state of cables, pipes, tanks and machines into a CompoundTag under the public string
 * keys declared here, which the client side uses to draw the tooltip. Energy storage extensions
 * pick which blocks show an energy bar and what it holds. A multiblock part is resolved to its
 * controller through machine(), which both MachineData and LargeBuffer use, so a part shows the
 * same status and buffer as its controller. Each provider writes nothing when the block entity or
 * level is of the wrong kind, or when its network or tank lookup returns null.
 */
package com.obnerel.voltium.jadeintegration;

import com.obnerel.voltium.antimatter.AntimatterControllerBlockEntity;
import com.obnerel.voltium.cable.CableBlockEntity;
import com.obnerel.voltium.cable.CableNetworks;
import com.obnerel.voltium.cable.CryoStationBlockEntity;
import com.obnerel.voltium.client.jade.VoltiumJadeClient;
import com.obnerel.voltium.machine.MachineBlockEntity;
import com.obnerel.voltium.multiblock.MultiblockPartBlockEntity;
import com.obnerel.voltium.pipe.FluidPipeBlockEntity;
import com.obnerel.voltium.pipe.FluidPipeNetworks;
import com.obnerel.voltium.singularity.SingularityControllerBlockEntity;
import com.obnerel.voltium.storage.StorageBlockEntity;
import com.obnerel.voltium.storage.StorageChargerBlockEntity;
import com.obnerel.voltium.storage.StorageNetwork;
import com.obnerel.voltium.tank.Tank;
import com.obnerel.voltium.tank.TankBlockEntity;
import com.obnerel.voltium.tank.TankNetworks;
import com.obnerel.voltium.zpe.ZpeControllerBlockEntity;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

import snownee.jade.api.Accessor;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.view.EnergyView;
import snownee.jade.api.view.HideThingsExtensionProvider;
import snownee.jade.api.view.IServerExtensionProvider;
import snownee.jade.api.view.ViewGroup;

/**
 * Jade integration. The server providers here write the tooltip data under the keys below; the
 * client side draws it.
 */
@WailaPlugin
public class VoltiumJadePlugin implements IWailaPlugin {
    /**
     * Ids returned by getUid, one for each provider; LARGE_BUFFER names the energy bar extension
     * rather than a data provider.
     */
    public static final ResourceLocation CABLE = ResourceLocation.fromNamespaceAndPath(
            "voltium",
            "cable"
    );

    public static final ResourceLocation PIPE = ResourceLocation.fromNamespaceAndPath(
            "voltium",
            "pipe"
    );

    public static final ResourceLocation TANK = ResourceLocation.fromNamespaceAndPath(
            "voltium",
            "tank"
    );

    public static final ResourceLocation MACHINE = ResourceLocation.fromNamespaceAndPath(
            "voltium",
            "machine"
    );

    public static final ResourceLocation LARGE_BUFFER = ResourceLocation.fromNamespaceAndPath(
            "voltium",
            "large_buffer"
    );

    /**
     * Keys for cable and machine data. Several are written only when they apply, so a missing key
     * carries meaning: COOLED, DEMAND and STATIONS appear only for cooled tiers, UPKEEP only when
     * positive, and RATE with FLOW only when the rate is not NONE. Tier, status and rate are
     * stored as enum ordinals, so reordering those enums changes what the stored numbers mean.
     */
    public static final String TIER = "EnergyTier";
    public static final String THROUGHPUT = "EnergyThroughput";
    public static final String LIMIT = "EnergyLimit";
    public static final String COOLED = "EnergyCooled";
    public static final String DEMAND = "EnergyDemand";
    public static final String STATIONS = "EnergyStations";
    public static final String UPKEEP = "EnergyUpkeep";
    public static final String CLAMPED = "EnergyClamped";
    public static final String STATUS = "EnergyStatus";
    public static final String FLOW = "EnergyFlow";
    public static final String RATE = "EnergyRate";
    public static final String NET_CABLES = "EnergyNetCables";
    public static final String NET_DEMAND = "EnergyNetDemand";

    /**
     * Written by MachineData: the storage flow only for a storage block with a valid network, and
     * the charger values only for a charger.
     */
    public static final String STORAGE_IN = "EnergyStorageIn";
    public static final String STORAGE_OUT = "EnergyStorageOut";
    public static final String CHARGER_RATE = "ChargerRate";
    public static final String CHARGER_LIMIT = "ChargerLimit";

    /**
     * PIPE_MODES holds a six-byte array, TANK_SIZE and TANK_PROBLEM hold int arrays, and
     * TANK_FLUID holds a nested tag from FluidStack.save.
     */
    public static final String PIPE_OUT = "PipeOut";
    public static final String PIPE_LIMIT = "PipeLimit";
    public static final String PIPE_COUNT = "PipeCount";
    public static final String PIPE_MODES = "PipeModes";
    public static final String TANK_TIER = "TankTier";
    public static final String TANK_SIZE = "TankSize";
    public static final String TANK_FLUID = "TankFluid";
    public static final String TANK_CAPACITY = "TankCapacity";
    public static final String TANK_PROBLEM = "TankProblem";

    /**
     * MachineData and LargeBuffer are registered for both machines and multiblock parts, since
     * machine() maps a part to its controller; a part with no controller then shows nothing from
     * either.
     */
    @Override
    public void register(IWailaCommonRegistration registry) {
        registry.registerBlockDataProvider(CableData.INSTANCE, CableBlockEntity.class);
        registry.registerBlockDataProvider(PipeData.INSTANCE, FluidPipeBlockEntity.class);
        registry.registerBlockDataProvider(TankData.INSTANCE, TankBlockEntity.class);
        registry.registerBlockDataProvider(MachineData.INSTANCE, MachineBlockEntity.class);
        registry.registerBlockDataProvider(MachineData.INSTANCE, MultiblockPartBlockEntity.class);

        // Cables show no energy bar
        registry.registerEnergyStorage(HideThingsExtensionProvider.instance(), CableBlockEntity.class);
        // Machines and multiblock parts show the buffer of their machine
        registry.registerEnergyStorage(LargeBuffer.INSTANCE, MachineBlockEntity.class);
        registry.registerEnergyStorage(LargeBuffer.INSTANCE, MultiblockPartBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registry) {
        // All client-side registration is delegated, so this class only writes data and never
        // draws it.
        VoltiumJadeClient.register(registry);
    }

    /**
     * The machine behind a block entity: the machine itself, or the controller of a multiblock part.
     */
    @Nullable
    static MachineBlockEntity machine(@Nullable BlockEntity entity) {
        // A null entity fails both instanceof checks and yields null. A part's controller() is
        // returned as it is, so callers must handle null from both paths, which they do by writing
        // nothing.
        if (entity instanceof MachineBlockEntity machine) {
            return machine;
        }

        if (entity instanceof MultiblockPartBlockEntity part) {
            return part.controller();
        }

        return null;
    }

    /**
     * Writes a cable's clamped sides and the data of its network.
     */
    private static final class CableData implements IServerDataProvider<BlockAccessor> {
        /**
         * The provider has no fields apart from this instance, so one shared instance serves every
         * request.
         */
        static final CableData INSTANCE = new CableData();

        @Override
        public ResourceLocation getUid() {
            return CABLE;
        }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            // The network lookup below needs a ServerLevel, so any other level, like any other
            // block entity, ends the method here.
            if (!(accessor.getBlockEntity() instanceof CableBlockEntity cable)
                    || !(accessor.getLevel() instanceof ServerLevel level)) {
                return;
            }

            // One bit per clamped side
            byte clamped = 0;
            for (Direction direction : Direction.values()) {
                if (cable.clamped(direction)) {
                    // Bits follow Direction ordinals (DOWN 0, UP 1, NORTH 2, SOUTH 3, WEST 4, EAST
                    // 5); clamping UP and EAST gives 2 + 32 = 34. The six bits fit in one byte.
                    clamped |= (byte) (1 << direction.ordinal());
                }
            }
            // Written before the network lookup, so the clamped sides appear even when no network
            // info is found.
            data.putByte(CLAMPED, clamped);

            CableNetworks.Info info = CableNetworks.info(level, accessor.getPosition());
            // Without network info the tooltip gets only the clamped sides.
            if (info == null) {
                return;
            }

            data.putInt(TIER, info.tier().ordinal());
            data.putInt(THROUGHPUT, info.throughput());
            data.putInt(LIMIT, info.limit());

            // The cooling fields are written only for tiers whose cooled() is true, so for other
            // tiers the keys stay absent rather than holding zeroes.
            if (info.tier().cooled()) {
                data.putBoolean(COOLED, info.cooled());
                data.putInt(DEMAND, info.demand());
                data.putInt(STATIONS, info.stations());
            }

            if (info.upkeep() > 0L) {
                data.putLong(UPKEEP, info.upkeep());
            }
        }
    }

    /**
     * Writes a pipe's mode on every side and the data of its network.
     */
    private static final class PipeData implements IServerDataProvider<BlockAccessor> {
        static final PipeData INSTANCE = new PipeData();

        @Override
        public ResourceLocation getUid() {
            return PIPE;
        }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            if (!(accessor.getBlockEntity() instanceof FluidPipeBlockEntity pipe)
                    || !(accessor.getLevel() instanceof ServerLevel level)) {
                return;
            }

            // One mode ordinal per side, indexed by direction ordinal
            byte[] modes = new byte[6];
            for (Direction side : Direction.values()) {
                // The size 6 matches Direction.values(), and every side is filled because the loop
                // covers every direction.
                modes[side.ordinal()] = (byte) pipe.mode(side).ordinal();
            }
            // Stored before the network lookup, so the side modes survive a null info.
            data.putByteArray(PIPE_MODES, modes);

            FluidPipeNetworks.Info info = FluidPipeNetworks.info(level, accessor.getPosition());
            if (info == null) {
                return;
            }

            data.putInt(PIPE_OUT, info.out());
            data.putInt(PIPE_LIMIT, info.limit());
            data.putInt(PIPE_COUNT, info.pipes());
        }
    }

    /**
     * Writes the data of the tank a tank block belongs to: its contents when it is formed, its
     * problem otherwise.
     */
    private static final class TankData implements IServerDataProvider<BlockAccessor> {
        static final TankData INSTANCE = new TankData();

        @Override
        public ResourceLocation getUid() {
            return TANK;
        }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            if (!(accessor.getBlockEntity() instanceof TankBlockEntity block)
                    || !(accessor.getLevel() instanceof ServerLevel level)) {
                return;
            }

            // A null tank means the position belongs to no tank; then not even the tier is
            // written.
            Tank tank = TankNetworks.find(level, accessor.getPosition());
            if (tank == null) {
                return;
            }

            // Tier and size are written whether or not the tank is formed
            data.putInt(TANK_TIER, tank.tier().ordinal());
            // The size is written as an int array exactly as tank.size() returns it.
            data.putIntArray(TANK_SIZE, tank.size());

            // A formed tank reports capacity and, only when it is not empty, its fluid, so a
            // missing TANK_FLUID means an empty tank. An unformed tank reports its problem
            // instead, and only when it has one.
            if (tank.valid()) {
                data.putInt(TANK_CAPACITY, tank.capacity());

                FluidStack content = tank.content();
                if (!content.isEmpty()) {
                    // FluidStack.save takes the level's registry access because fluids are
                    // serialised through the registries.
                    data.put(TANK_FLUID, content.save(level.registryAccess()));
                }
            } else if (tank.problem() != null) {
                // The problem travels as the int array from encode(); the reader must decode it in
                // the same layout.
                data.putIntArray(TANK_PROBLEM, tank.problem().encode());
            }
        }
    }

    /**
     * Writes the status and energy flow of a machine; a multiblock part writes its controller's.
     */
    private static final class MachineData implements IServerDataProvider<BlockAccessor> {
        static final MachineData INSTANCE = new MachineData();

        @Override
        public ResourceLocation getUid() {
            return MACHINE;
        }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            // Handles machines and parts alike; a part gets its controller's data.
            MachineBlockEntity machine = machine(accessor.getBlockEntity());
            if (machine == null) {
                return;
            }

            // Status is always written once a machine is found.
            data.putInt(STATUS, machine.status().ordinal());
            // RATE and FLOW are written together or not at all.
            if (machine.rate() != MachineBlockEntity.Rate.NONE) {
                data.putInt(RATE, machine.rate().ordinal());
                data.putInt(FLOW, machine.flow());
            }

            // Both the null check and valid() must pass, so an invalid network shows no flow
            // averages.
            if (machine instanceof StorageBlockEntity storage
                    && storage.network() != null
                    && storage.network().valid()) {
                data.putLong(STORAGE_IN, storage.network().averageIn());
                data.putLong(STORAGE_OUT, storage.network().averageOut());
            }

            if (machine instanceof StorageChargerBlockEntity charger) {
                data.putLong(CHARGER_RATE, charger.averageRate());
                data.putInt(CHARGER_LIMIT, charger.limit());
            }

            if (machine instanceof CryoStationBlockEntity station) {
                // The cryo station's network values are read through its data slots rather than
                // through network lookups.
                data.putInt(NET_CABLES, station.dataValue(CryoStationBlockEntity.DATA_CABLES));
                data.putInt(NET_DEMAND, station.dataValue(CryoStationBlockEntity.DATA_DEMAND));
            }
        }
    }

    /**
     * An energy bar for machines with a large buffer: the antimatter, singularity and ZPE
     * controllers and storage blocks. Other machines get none.
     */
    private static final class LargeBuffer implements IServerExtensionProvider<CompoundTag> {
        static final LargeBuffer INSTANCE = new LargeBuffer();

        @Override
        public ResourceLocation getUid() {
            return LARGE_BUFFER;
        }

        @Override
        @Nullable
        public List<ViewGroup<CompoundTag>> getGroups(Accessor<?> accessor) {
            // Anything but a block returns null, the same result as a machine without a large
            // buffer.
            if (!(accessor instanceof BlockAccessor block)) {
                return null;
            }

            long stored;
            long capacity;
            // Resolving parts here lets any part of a controller's multiblock show the
            // controller's buffer.
            MachineBlockEntity machine = machine(block.getBlockEntity());
            // Each recognised controller type supplies its own stored energy and capacity; a null
            // machine or any other type reaches the final else branch and gets no bar.
            if (machine instanceof AntimatterControllerBlockEntity ring) {
                stored = ring.stored();
                capacity = ring.capacity();
            } else if (machine instanceof SingularityControllerBlockEntity cage) {
                stored = cage.stored();
                capacity = cage.capacity();
            } else if (machine instanceof ZpeControllerBlockEntity tower) {
                stored = tower.stored();
                capacity = tower.capacity();
            } else if (machine instanceof StorageBlockEntity storage) {
                // A valid network shows its total, otherwise the block shows its own charge
                StorageNetwork deck = storage.network();
                if (deck != null && deck.valid()) {
                    stored = deck.total();
                    capacity = deck.capacity();
                } else {
                    stored = storage.ownEnergy();
                    // Example: a storage block with no network, or with an invalid one, shows its
                    // own energy against the capacity of one block.
                    capacity = storage.capacityPerBlock();
                }
            } else {
                return null;
            }
            // A capacity of zero or below gives no bar, so EnergyView is never built with an empty
            // capacity.
            if (capacity <= 0L) {
                return null;
            }

            ViewGroup<CompoundTag> group = new ViewGroup<>(List.of(EnergyView.of(stored, capacity)));
            // The unit string "FE" goes in the group's extra data so the bar is labelled with that
            // unit.
            group.getExtraData().putString("Unit", "FE");
            return List.of(group);
        }
    }
}
