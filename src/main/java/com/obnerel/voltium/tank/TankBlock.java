package com.obnerel.voltium.tank;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/** A wall, window or valve of a fluid tank of one {@link TankTier}; TankNetworks forms the tanks. */
public class TankBlock extends Block implements EntityBlock {
    /** Set by TankNetworks while the block belongs to a formed tank. */
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    private final TankTier tier;
    private final TankPart part;

    public TankBlock(TankTier tier, TankPart part, BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
        this.part = part;
        registerDefaultState(stateDefinition.any().setValue(FORMED, false));
    }

    public TankTier tier() {
        return tier;
    }

    public TankPart part() {
        return part;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TankBlockEntity(pos, state);
    }

    /** A block placed or broken inside the tank reforms it at once. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbour, BlockPos neighbourPos, boolean moving) {
        super.neighborChanged(state, level, pos, neighbour, neighbourPos, moving);
        if (!level.isClientSide()) TankNetworks.neighbour(level, pos, neighbourPos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Before super, while the block entity still holds what it may be the master of.
        if (!level.isClientSide() && !newState.is(state.getBlock())
                && level.getBlockEntity(pos) instanceof TankBlockEntity tank) {
            TankNetworks.handOver(level, tank);
        }
        super.onRemove(state, level, pos, newState, moving);
    }
}
