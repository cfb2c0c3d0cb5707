/*
 * Runs the block entity renderers through the client's render dispatcher and measures what they
 * draw: the vertex count or the lowest vertex height. Server-side block entities are copied into a
 * fresh ClientLevel by loading their update tag, or a hand-built tag. This lets a test control
 * exactly the synced state a renderer sees. Most controller renderers are checked with the same
 * rule: nothing drawn when idle or unformed, something drawn when working.
 */
package com.obnerel.voltium.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.obnerel.voltium.ModTest;
import com.obnerel.voltium.multiblock.MultiblockControllerBlock;
import com.obnerel.voltium.registry.ModBlocks;
import com.obnerel.voltium.rotor.RotorBlockEntity;
import com.obnerel.voltium.rotor.WindNacelleBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The nine block entity renderers, each run by the client's dispatcher on its block entity in the state it draws. */
class RendererTest extends ModTest {
    /**
     * Every test places its block, or its client copy, at this position.
     */
    private static final BlockPos AT = new BlockPos(0, 64, 0);

    @AfterEach
    void leaveClient() {
        // One test sets the client's level so the client tick runs. Clearing it after each test
        // keeps that level from leaking into the next.
        Minecraft.getInstance().level = null;
    }

    private int drawn(BlockPos pos) {
        return drawn(at(pos));
    }

    /** The vertices the registered renderer draws for the block entity. */
    private static int drawn(BlockEntity be) {
        // A fresh buffer source per call, so the vertex count covers only this render.
        var buf = new MultiBufferSource.BufferSource();
        Minecraft.getInstance().getBlockEntityRenderDispatcher().render(be, 0, new PoseStack(), buf);
        return buf.vertices();
    }

    /** The lowest vertex the renderer draws, in blocks above the block entity's own block. */
    private static float lowest(BlockEntity be) {
        // A one-element array so the anonymous recorder can update the minimum.
        float[] low = {Float.MAX_VALUE};
        VertexConsumer recorder = new BufferBuilder() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                low[0] = Math.min(low[0], y);
                return super.addVertex(x, y, z);
            }
        };
        // Every render type is sent to the same recorder, so the minimum covers all layers.
        Minecraft.getInstance().getBlockEntityRenderDispatcher().render(be, 0, new PoseStack(), type -> recorder);
        return low[0];
    }

    /** The client's copy of a block in a client level, loaded from the update tag the server sends. */
    private BlockEntity clientCopy(BlockPos pos, BlockState state, CompoundTag update) {
        // A new ClientLevel for each copy. Setting the block creates the block entity, and the
        // update tag then loads the server's synced fields into it.
        ClientLevel client = new ClientLevel(level.dimension(), level.dimensionType(), level.registryAccess());
        client.setBlock(pos, state, Block.UPDATE_ALL);
        BlockEntity copy = client.getBlockEntity(pos);
        copy.handleUpdateTag(update, level.registryAccess());
        return copy;
    }

    /** A formed controller's client copy draws nothing from the idle update tag and something from the working one. */
    private void drawsOnlyWorking(Block controller, CompoundTag idle, CompoundTag working) {
        BlockState formed = controller.defaultBlockState().setValue(MultiblockControllerBlock.FORMED, true);
        // Each of the three checks builds its own client copy, so their states do not mix.
        assertEquals(0, drawn(clientCopy(AT, formed, idle)), "nothing is drawn while idle (or blocked)");
        assertTrue(drawn(clientCopy(AT, formed, working)) > 0, "the effect is drawn while working");
        assertEquals(0, drawn(clientCopy(AT, controller.defaultBlockState(), working)), "nor by an unformed controller");
    }

    /**
     * Takes key and value pairs in order: Byte, Long and Boolean are stored as their types, and
     * anything else is cast to Integer. An odd count or any other value type throws.
     */
    private static CompoundTag tag(Object... keysAndValues) {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Byte b) tag.putByte(key, b);
            else if (value instanceof Long l) tag.putLong(key, l);
            else if (value instanceof Boolean b) tag.putBoolean(key, b);
            else tag.putInt(key, (Integer) value);
        }
        return tag;
    }

    @Test
    void windRotorSpinsAsSynced() {
        place(AT.above(40), ModBlocks.WIND_NACELLE.get());
        build(AT.above(40));
        WindNacelleBlockEntity nacelle = at(AT.above(40));
        // Waits up to 200 ticks for the rotor to start spinning.
        for (int i = 0; i < 200 && nacelle.spin() == 0; i++) tick(1);
        assertTrue(nacelle.spin() > 0, "the working rotor's spin is sent");
        RotorBlockEntity copy = (RotorBlockEntity) clientCopy(nacelle.getBlockPos(), nacelle.getBlockState(), nacelle.getUpdateTag(level.registryAccess()));
        // The copy's client level becomes the game's level so that Minecraft.tick runs its ticker.
        Minecraft.getInstance().level = (ClientLevel) copy.getLevel();
        for (int i = 0; i < 10; i++) Minecraft.getInstance().tick();
        assertTrue(copy.angle(1) > 0, "the client's ticker turns the rotor");
        assertEquals(4 * 24, drawn(copy), "hub and three blades, one plain model of 24 vertices each");
    }

    @Test
    void solarMirrorTiltsTowardItsTower() {
        BlockPos mirror = AT.east(6);
        place(mirror, ModBlocks.SOLAR_MIRROR.get());
        // With no tower, the mirror's lowest vertex sits 0.25 above its block.
        assertEquals(0.25f, lowest(at(mirror)), 1e-4, "an unassigned panel lies level at its joint");
        place(AT, ModBlocks.SOLAR_TOWER_CONTROLLER.get());
        build(AT);
        // Forty ticks pass before checking, long enough for the built tower to assign the mirror.
        tick(40);
        assertTrue(lowest(at(mirror)) < 0.2f, "the assigned panel tilts toward the tower's target");
    }

    @Test
    void fusionPlasmaDrawnWhileBurning() {
        // Plasma 0 is the idle case and 2 the burning case, both with side 11.
        drawsOnlyWorking(ModBlocks.FUSION_CONTROLLER.get(), tag("Side", 11, "Plasma", (byte) 0), tag("Side", 11, "Plasma", (byte) 2));
    }

    @Test
    void orbitalBeamDrawnWhileBeaming() {
        // Beam 0 is idle and 3 is beaming.
        drawsOnlyWorking(ModBlocks.ORBITAL_CONTROLLER.get(), tag("Side", 25, "Beam", 0), tag("Side", 25, "Beam", 3));
    }

    @Test
    void antimatterRingDrawnWhileFilled() {
        // The working tag is phase 1, fill 600 and beam 2; the idle tag sets all three to zero.
        drawsOnlyWorking(ModBlocks.ANTIMATTER_CONTROLLER.get(), tag("Side", 25, "Phase", (byte) 0, "Fill", 0, "Beam", (byte) 0),
                tag("Side", 25, "Phase", (byte) 1, "Fill", 600, "Beam", (byte) 2));
    }

    @Test
    void blackHoleDrawnUnlessBlocked() {
        // The centre position is stored in packed long form.
        long center = AT.offset(0, 20, 20).asLong();
        // Both tags are in phase 1 with fill 500; only the Blocked flag differs, and the blocked
        // one counts as idle.
        drawsOnlyWorking(ModBlocks.SINGULARITY_CONTROLLER.get(),
                tag("Side", 41, "Center", center, "Phase", (byte) 1, "Fill", 500, "Blocked", true),
                tag("Side", 41, "Center", center, "Phase", (byte) 1, "Fill", 500, "Blocked", false));
    }

    @Test
    void zpeEffectsDrawnWhileRunning() {
        // Phase, tune and charge are raised in the running tag, while alarm and broke stay zero.
        drawsOnlyWorking(ModBlocks.ZPE_CONTROLLER.get(), tag("Height", 41, "Phase", (byte) 0, "Tune", 0, "Alarm", 0, "Charge", 0, "Broke", 0L),
                tag("Height", 41, "Phase", (byte) 1, "Tune", 500, "Alarm", 0, "Charge", 1000, "Broke", 0L));
    }

    @Test
    void pipeFluidDrawnOnceFluidFlowsIn() {
        place(AT, ModBlocks.COPPER_PIPE.get());
        tick(1);
        assertEquals(0, drawn(AT), "an empty pipe draws nothing");
        IFluidHandler in = level.getCapability(Capabilities.FluidHandler.BLOCK, AT, Direction.UP);
        // Any accepted amount is enough for this check. The 40 ticks before drawing let the fluid
        // settle into the pipe.
        assertTrue(in.fill(new FluidStack(Fluids.WATER, 100), IFluidHandler.FluidAction.EXECUTE) > 0);
        tick(40);
        assertTrue(drawn(AT) > 0, "a pipe holding fluid draws it");
    }

    @Test
    void tankFluidDrawnForFilledTankOnly() {
        // A 3×3×3 shell of walls with the centre left hollow, 26 blocks in all.
        for (int x = 0; x < 3; x++) for (int y = 0; y < 3; y++) for (int z = 0; z < 3; z++)
            if (x != 1 || y != 1 || z != 1) place(AT.offset(x, y, z), ModBlocks.COPPER_TANK_WALL.get());
        // The valve replaces the centre of the top layer.
        place(AT.offset(1, 2, 1), ModBlocks.COPPER_TANK_VALVE.get());
        tick(2);
        assertEquals(0, drawn(AT), "a formed, empty tank draws no fluid");
        IFluidHandler tank = level.getCapability(Capabilities.FluidHandler.BLOCK, AT.offset(1, 2, 1), Direction.UP);
        // All 500 mB go in through the valve.
        assertEquals(500, tank.fill(new FluidStack(Fluids.WATER, 500), IFluidHandler.FluidAction.EXECUTE));
        tick(2);
        assertTrue(drawn(AT) > 0, "a filled tank draws its fluid");
    }
}
