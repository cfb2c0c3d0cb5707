package com.obnerel.voltium.gas;

import com.obnerel.voltium.machine.MachineBlock;
import com.obnerel.voltium.multiblock.MultiblockPartBlock;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * The intake or the exhaust of a gas turbine. The intake faces back out against the flow, the
 * exhaust with it; both are lit while the turbine burns gas.
 */
public class GasTurbineEndBlock extends MultiblockPartBlock {
    public static final DirectionProperty FACING = MachineBlock.FACING;
    /** The machines' own, since the exhaust's light reads MachineBlock.LIT. */
    public static final BooleanProperty LIT = MachineBlock.LIT;

    private GasTurbineEndBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(LIT, false));
    }

    public static GasTurbineEndBlock intake(BlockBehaviour.Properties properties) {
        return new GasTurbineEndBlock(properties);
    }

    public static GasTurbineEndBlock exhaust(BlockBehaviour.Properties properties) {
        return new GasTurbineEndBlock(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, LIT);
    }

    /** Faces the player placing it from outside, so out of the structure. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }
}
