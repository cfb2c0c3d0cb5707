package com.obnerel.voltium.machine;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.registry.ModBlockEntities;
import com.obnerel.voltium.registry.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Coal generator. One fuel slot; it burns fuel into power and pushes that power onward.
 */
public class CoalGeneratorBlockEntity extends PowerBlockEntity {

    /**
     * The only slot; the whole slot count passed to the superclass is 1.
     */
    public static final int SLOT_FUEL = 0;

    /**
     * Indices into dataValue; each value is synced as two shorts, so index n travels at slots 2n
     * and 2n+1.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_BURN = 2;
    public static final int DATA_FLOW = 3;
    public static final int DATA_STATUS = 4;
    public static final int DATA_COUNT = 5;

    /** FE still to hand out on the item currently burning. */
    private long fuelLeft;

    /** FE the burning item started with, so the flame can shrink to the fuel actually left. */
    private long fuelTotal;

    public CoalGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COAL_GENERATOR.get(), pos, state, 1);
    }

    /** How much power a stack is worth across a full burn; zero for anything that has no fuel time. */
    public static long fuelValue(ItemStack stack) {
        // The long cast keeps the product from overflowing int. The percent is applied to ticks
        // before multiplying by the rate, so it truncates in ticks. With 1600 burn ticks,
        // efficiency 50 and 40 FE per tick: 1600 * 50 / 100 = 800 ticks, then 800 * 40 = 32000 FE.
        return (long) burnTicks(stack) * Config.COAL_FUEL_EFFICIENCY.get() / 100L
                * Config.COAL_FE_PER_TICK.get();
    }

    @Override
    protected boolean acceptsItem(int slot, ItemStack stack) {
        // Applies to every slot and, through isItemValid, to the automation port too.
        return fuelValue(stack) > 0L;
    }

    @Override
    public int capacity() {
        return Config.COAL_BUFFER.get();
    }

    /** Power left on the burning item. */
    public long fuelLeft() {
        return fuelLeft;
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        int room = room();
        boolean waiting = false;

        // A new item lights only once the last one has burnt out, and only when there is room for
        // it, or for half the buffer when it is worth more than that.
        if (fuelLeft <= 0) {
            long value = fuelValue(items.getStackInSlot(SLOT_FUEL));
            if (roomToIgnite(value, room, capacity())) {
                // One item is taken only once it is sure to light, and its whole value is credited
                // at once.
                items.extractItem(SLOT_FUEL, 1, false);
                fuelLeft = value;
                fuelTotal = value;
            } else {
                // Fuel held back for lack of room reads as FULL rather than NO_FUEL.
                waiting = value > 0L;
            }
        }
        // Output is capped by the rate, the free room and the fuel left. The result is at most the
        // int rate, so the cast keeps it.
        int made = (int) Math.min(Math.min(Config.COAL_FE_PER_TICK.get(), room), fuelLeft);
        if (made > 0) {
            stored += made;
            fuelLeft -= made;
            unsaved();
        }

        flow = made;
        // RUNNING wins whenever anything was made; otherwise a full buffer or waiting fuel shows
        // FULL.
        status = made > 0 ? MachineStatus.RUNNING
                : (room <= 0 || waiting) ? MachineStatus.FULL : MachineStatus.NO_FUEL;
        showWorking(made > 0);
        // Pushes every tick, even when nothing was made, so a full buffer still drains.
        pushEnergy(level);
    }

    @Override
    public int dataCount() {
        return DATA_COUNT;
    }

    @Override
    public int dataValue(int index) {
        return switch (index) {
            case DATA_ENERGY -> stored;
            case DATA_CAPACITY -> capacity();
            // Burn gauge in thousandths, 0 to 1000; 16000 left of 64000 gives 250. A zero total
            // would divide by zero, so it reads 0.
            case DATA_BURN -> fuelTotal <= 0L ? 0 : (int) Math.min(1000L, fuelLeft * 1000L / fuelTotal);
            case DATA_FLOW -> flow;
            case DATA_STATUS -> status.ordinal();
            default -> 0;
        };
    }

    @Override
    protected MenuType<MachineMenu> menuType() {
        return ModMenus.COAL_GENERATOR.get();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLong("FuelLeft", fuelLeft);
        tag.putLong("FuelTotal", fuelTotal);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Negative saved values count as no fuel.
        fuelLeft = Math.max(0L, tag.getLong("FuelLeft"));
        // A missing or too small total counts the fuel left as the whole item.
        fuelTotal = Math.max(fuelLeft, tag.getLong("FuelTotal"));
    }
}
