/*
 * Checks power and fluid transport between placed machines, acting as the player would: placing
 * items, using buckets and right-clicking with a wrench. The shared helpers build a coal
 * generator, cables and an air separator in a row along east. The tests then cover power reaching
 * the separator, bare cable shocking a creature while the network is live, and a cryo station
 * raising a superconductor network's limit. They also cover the separator's nitrogen output and
 * bucket rules, wrench clamping and pipe side modes, and even, per-tick-limited sharing from one
 * cable.
 */
package com.obnerel.voltium.cable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.machine.MachineStatus;
import com.obnerel.voltium.pipe.FluidPipeBlock;
import com.obnerel.voltium.pipe.PipeConnection;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.registry.ModDamageTypes;
import com.obnerel.voltium.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;

class CableTest extends ModTest {
    /**
     * Every layout in these tests is built from this origin.
     */
    static final BlockPos O = new BlockPos(0, 64, 0);

    /** The player places the item's block at pos (an air position). */
    void lay(BlockPos pos, ItemLike item) {
        // Placement goes through the player's use action with the item in hand, so it follows the
        // normal block-placing path.
        use(pos, new ItemStack(item));
    }

    IEnergyStorage energy(BlockPos pos, Direction side) {
        return level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, side);
    }

    IFluidHandler fluids(BlockPos pos) {
        // Fluid handlers are always taken from the up face.
        return level.getCapability(Capabilities.FluidHandler.BLOCK, pos, Direction.UP);
    }

    /** The player right-clicks pos with a wrench at the given point of the block. */
    void wrench(BlockPos pos, double x, double y, double z) {
        ItemStack wrench = new ItemStack(ModBlocks.WRENCH.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, wrench);
        // The hit point is an offset inside the block. The tests use x = 0.9, near the east face,
        // to pick the east side, and 0.5 for the centre.
        Vec3 hit = new Vec3(pos.getX() + x, pos.getY() + y, pos.getZ() + z);
        player.gameMode.useItemOn(player, level, wrench, InteractionHand.MAIN_HAND, new BlockHitResult(hit, Direction.UP, pos, false));
    }

    /** Coal generator, three copper cables east of it, then an air separator (which the caller may skip). */
    void line(ItemLike second) {
        // The second block varies so tests can swap in insulated cable next to the generator.
        lay(O, ModBlocks.COAL_GENERATOR_ITEM.get());
        lay(O.east(1), second);
        lay(O.east(2), ModBlocks.COPPER_CABLE_ITEM.get());
        lay(O.east(3), ModBlocks.COPPER_CABLE_ITEM.get());
        lay(O.east(4), ModBlocks.AIR_SEPARATOR_ITEM.get());
    }

    void fuel() {
        // One coal goes into slot 0 of the generator at O.
        level.getCapability(Capabilities.ItemHandler.BLOCK, O, Direction.UP).insertItem(0, new ItemStack(Items.COAL), false);
    }

    @Test
    void cablesCarryCoalPowerToAMachine() {
        line(ModBlocks.COPPER_CABLE_ITEM.get());
        assertTrue(level.getBlockState(O.east()).getValue(CableBlock.SIDES.get(Direction.WEST)), "arm to the generator");
        assertTrue(level.getBlockState(O.east(3)).getValue(CableBlock.SIDES.get(Direction.EAST)), "arm to the separator");
        assertFalse(level.getBlockState(O.east()).getValue(CableBlock.SIDES.get(Direction.UP)), "no arm into air");
        tick(20);
        // Twenty idle ticks with no fuel leave the separator empty.
        assertEquals(0, energy(O.east(4), Direction.WEST).getEnergyStored(), "no fuel, no power");
        fuel();
        AirSeparatorBlockEntity separator = at(O.east(4));
        // The peak over 20 ticks is kept, so the check does not rest on the separator's stored
        // value at any single tick.
        int most = 0;
        for (int i = 0; i < 20; i++) {
            tick(1);
            most = Math.max(most, separator.stored());
        }
        assertTrue(most >= 1800, "coal power reached the separator: " + most);
        // The middle cable reports a throughput of 200.
        assertEquals(200, CableNetworks.throughput(level, O.east(2)));
    }

    @Test
    void bareCableShocksWhileItsNetworkIsLive() {
        // Insulated cable sits at east 1, and bare copper at east 2 and east 3.
        line(ModBlocks.INSULATED_COPPER_CABLE_ITEM.get());
        List<DamageSource> shocks = new ArrayList<>();
        // This anonymous LivingEntity records every damage source it takes while still applying
        // the damage.
        LivingEntity creature = new LivingEntity(EntityType.PLAYER, level) {
            @Override
            public boolean hurt(DamageSource source, float amount) {
                shocks.add(source);
                return super.hurt(source, amount);
            }
        };
        // The level's tick makes the game's entityInside call for the creature standing in a cable.
        creature.setPos(Vec3.atBottomCenterOf(O.east(2)));
        level.addFreshEntity(creature);
        tick(20);
        assertEquals(20, creature.getHealth(), "an idle network does not shock");
        while (level.getGameTime() % 10 != 1) tick(1);
        fuel();
        tick(9);
        // One shock of 2 health, taken from the default of 20.
        assertEquals(18, creature.getHealth());
        assertTrue(shocks.get(0).is(ModDamageTypes.ELECTRIC_SHOCK));
        tick(9);
        assertEquals(18, creature.getHealth(), "once per interval");
        // The creature moves onto the insulated cable next to the generator.
        creature.setPos(Vec3.atBottomCenterOf(O.east(1)));
        tick(20);
        assertEquals(18, creature.getHealth(), "an insulated cable does not shock");
    }

    @Test
    void cryoStationCoolsSuperconductors() {
        lay(O, ModBlocks.CRYO_STATION_ITEM.get());
        lay(O.east(1), ModBlocks.SUPERCONDUCTOR_CABLE_ITEM.get());
        lay(O.east(2), ModBlocks.SUPERCONDUCTOR_CABLE_ITEM.get());
        CryoStationBlockEntity station = at(O);
        tick(60);
        // DATA_STATUS holds the ordinal of MachineStatus.
        assertEquals(MachineStatus.NO_NITROGEN.ordinal(), station.dataValue(CryoStationBlockEntity.DATA_STATUS));
        // Uncooled, the superconductor network is limited to 512,000.
        assertEquals(512_000, CableNetworks.limit(level, O.east(2)));
        assertFalse(level.getBlockState(O.east(2)).getValue(SuperconductorCableBlock.COOLED));
        assertEquals(1000, fluids(O).fill(new FluidStack(ModFluids.LIQUID_NITROGEN.get(), 1000), IFluidHandler.FluidAction.EXECUTE));
        tick(80);
        assertEquals(MachineStatus.RUNNING.ordinal(), station.dataValue(CryoStationBlockEntity.DATA_STATUS));
        assertEquals(2, station.dataValue(CryoStationBlockEntity.DATA_CABLES));
        // Two cables give a demand of 1.
        assertEquals(1, station.dataValue(CryoStationBlockEntity.DATA_DEMAND));
        // Once both cables are cooled, the limit rises to 8,000,000.
        assertEquals(8_000_000, CableNetworks.limit(level, O.east(2)));
        assertTrue(level.getBlockState(O.east(1)).getValue(SuperconductorCableBlock.COOLED));
        assertTrue(level.getBlockState(O.east(2)).getValue(SuperconductorCableBlock.COOLED));
    }

    @Test
    void airSeparatorMakesNitrogenForTheCryoStation() {
        lay(O, ModBlocks.AIR_SEPARATOR_ITEM.get());
        lay(O.east(), ModBlocks.CRYO_STATION_ITEM.get());
        AirSeparatorBlockEntity separator = at(O);
        tick(5);
        assertEquals(MachineStatus.NO_POWER, separator.status());
        // Of the 100,000 offered, the separator takes 40,000.
        assertEquals(40_000, energy(O, Direction.UP).receiveEnergy(100_000, false));
        tick(20);
        // Nitrogen does not stay in the separator: it is pushed into the cryo station east of it.
        assertEquals(5, fluids(O.east()).getFluidInTank(0).getAmount(), "5 mB made in 20 ticks and pushed");
        assertEquals(300, separator.dataValue(AirSeparatorBlockEntity.DATA_FLOW));
        assertEquals(0, fluids(O).fill(new FluidStack(ModFluids.LIQUID_NITROGEN.get(), 10), IFluidHandler.FluidAction.EXECUTE), "drain-only port");
        tick(1);
        // One tick later, with no more energy offered, the separator reports no power again.
        assertEquals(MachineStatus.NO_POWER, separator.status());

        // Buckets: less than a bucket fills none; a full bucket goes to the station; lava is refused.
        use(O, new ItemStack(Items.BUCKET));
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
        // The tank is filled directly, and the amount is read back, because it may already hold
        // some nitrogen.
        separator.tank().fill(new FluidStack(ModFluids.LIQUID_NITROGEN.get(), 1500), IFluidHandler.FluidAction.EXECUTE);
        int held = separator.tank().getFluidAmount();
        use(O, new ItemStack(Items.BUCKET));
        assertTrue(player.getMainHandItem().is(ModBlocks.LIQUID_NITROGEN_BUCKET.get()));
        assertEquals(held - 1000, separator.tank().getFluidAmount());
        int station = fluids(O.east()).getFluidInTank(0).getAmount();
        // The full bucket is emptied into the station and becomes an empty bucket.
        use(O.east(), player.getMainHandItem());
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
        assertEquals(station + 1000, fluids(O.east()).getFluidInTank(0).getAmount());
        // Lava is refused: the bucket stays full and the station's amount does not change.
        use(O.east(), new ItemStack(Items.LAVA_BUCKET));
        assertTrue(player.getMainHandItem().is(Items.LAVA_BUCKET));
        assertEquals(station + 1000, fluids(O.east()).getFluidInTank(0).getAmount());
    }

    @Test
    void wrenchClampsCablesAndCyclesPipeModes() {
        lay(O, ModBlocks.COPPER_CABLE_ITEM.get());
        lay(O.east(), ModBlocks.AIR_SEPARATOR_ITEM.get());
        assertTrue(level.getBlockState(O).getValue(CableBlock.SIDES.get(Direction.EAST)));
        // A wrench near the east face clamps that side. This removes the arm and leaves no energy
        // capability on the east face.
        wrench(O, 0.9, 0.5, 0.5);
        assertEquals("Clamped: East", text(player.actionBar.get(player.actionBar.size() - 1)));
        assertFalse(level.getBlockState(O).getValue(CableBlock.SIDES.get(Direction.EAST)));
        assertNull(energy(O, Direction.EAST));
        // A second wrench on the same side opens it again.
        wrench(O, 0.9, 0.5, 0.5);
        assertEquals("Opened: East", text(player.actionBar.get(player.actionBar.size() - 1)));
        assertTrue(level.getBlockState(O).getValue(CableBlock.SIDES.get(Direction.EAST)));

        BlockPos pipe = O.south(2);
        lay(pipe.east(), ModBlocks.CRYO_STATION_ITEM.get());
        lay(pipe, ModBlocks.COPPER_PIPE_ITEM.get());
        // On a pipe side the wrench cycles Pull, Push, Off and back to Normal; four presses return
        // the starting mode.
        for (String mode : new String[]{"Pull", "Push", "Off", "Normal"}) {
            wrench(pipe, 0.9, 0.5, 0.5);
            assertEquals("East side: " + mode, text(player.actionBar.get(player.actionBar.size() - 1)));
        }
        assertEquals(PipeConnection.NORMAL, level.getBlockState(pipe).getValue(FluidPipeBlock.SIDES.get(Direction.EAST)));

        // With the player sneaking, the wrench removes the cable and puts the item in the
        // inventory.
        player.setShiftKeyDown(true);
        wrench(O, 0.5, 0.5, 0.5);
        assertTrue(level.getBlockState(O).isAir(), "sneak-use takes the cable");
        assertTrue(player.getInventory().items.stream().anyMatch(s -> s.is(ModBlocks.COPPER_CABLE_ITEM.get())));
    }

    @Test
    void cableSharesEvenlyNotBackToTheSenderUpToItsLimit() {
        lay(O, ModBlocks.COPPER_CABLE_ITEM.get());
        // One cable with separators north, south and east; west stays open for offering energy
        // from outside.
        for (Direction side : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST}) {
            lay(O.relative(side), ModBlocks.AIR_SEPARATOR_ITEM.get());
        }
        tick(1);
        // 1000 FE offered from the north is split 500 and 500 between south and east, and none
        // goes back north.
        assertEquals(1000, energy(O, Direction.NORTH).receiveEnergy(1000, false), "offered from the north separator");
        assertEquals(0, energy(O.north(), Direction.UP).getEnergyStored(), "nothing back to the sender");
        assertEquals(500, energy(O.south(), Direction.UP).getEnergyStored());
        assertEquals(500, energy(O.east(), Direction.UP).getEnergyStored());
        // The cable takes 2000 FE per tick: 1000 are already used, so only 1000 more fit and the
        // next offer gets 0.
        assertEquals(1000, energy(O, Direction.WEST).receiveEnergy(100_000, false), "the rest of the 2000 FE/t limit");
        assertEquals(0, energy(O, Direction.WEST).receiveEnergy(100, false));
        tick(1);
        // A simulated offer on the next tick sees the full 2000 again.
        assertEquals(2000, energy(O, Direction.WEST).receiveEnergy(100_000, true), "a new tick, a new limit");
    }
}
