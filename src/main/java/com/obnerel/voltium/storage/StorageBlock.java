/*
 * A block for each variant of the storage grid; its kind and tier are fixed per block instance.
 * Each block state carries six side booleans kept true where the neighbour is any StorageBlock,
 * plus a FORMED flag that starts false. Placing or removing the block on the server tells
 * StorageNetworks that the grid changed at that position. Using the block opens the block entity's
 * menu only when its network is valid, and otherwise shows a message in the action bar. Capacity
 * and transfer rate are read from the per-tier config arrays.
 */
package com.obnerel.voltium.storage;

import com.obnerel.voltium.Config;
import com.obnerel.voltium.cable.CableTier;
import com.obnerel.voltium.registry.ModComponents;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A part of the storage grid. Which variant this is, and therefore what it does, is given by its
 * {@link StorageKind}; the {@link CableTier} decides how much a cell holds and how fast the other
 * variants transfer.
 */
public class StorageBlock extends Block implements EntityBlock {

    /**
     * StorageBlockEntity.energy() reads this flag to decide whether an energy container is
     * exposed; this class only sets it to false in the default state.
     */
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");
    /**
     * Vanilla's map from each of the six directions to a boolean property is reused, so there is
     * one connection property per side.
     */
    public static final Map<Direction, BooleanProperty> SIDES = PipeBlock.PROPERTY_BY_DIRECTION;

    private final StorageKind kind;
    private final CableTier tier;

    public StorageBlock(StorageKind kind, CableTier tier, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
        this.tier = tier;
        // The default state must give every property a value: unformed and not connected on any
        // side.
        BlockState state = stateDefinition.any().setValue(FORMED, false);
        for (BooleanProperty side : SIDES.values()) {
            state = state.setValue(side, false);
        }
        registerDefaultState(state);
    }

    public StorageKind kind() {
        return kind;
    }

    public CableTier tier() {
        return tier;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
        // Registers all six side properties at once.
        builder.add(SIDES.values().toArray(BooleanProperty[]::new));
    }

    /** Every variant carries a block entity. */
    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StorageBlockEntity(pos, state);
    }

    /** Connects each side that touches another storage block. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = defaultBlockState();
        for (Direction side : Direction.values()) {
            // Any StorageBlock counts as a neighbour, whatever its kind or tier, so cells, inputs
            // and outputs all connect to each other.
            BlockState neighbour = context.getLevel().getBlockState(context.getClickedPos().relative(side));
            state = state.setValue(SIDES.get(side), neighbour.getBlock() instanceof StorageBlock);
        }
        return state;
    }

    /** Keeps the side connection in step with the neighbouring block. */
    @Override
    protected BlockState updateShape(BlockState state, Direction side, BlockState neighbourState, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only the side whose neighbour changed is updated; the other five keep their values.
        return state.setValue(SIDES.get(side), neighbourState.getBlock() instanceof StorageBlock);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.onPlace(state, level, pos, oldState, moving);
        // A state change that keeps the same block, such as a side toggling, is skipped, so the
        // network is only told about real placements.
        if (!level.isClientSide() && !oldState.is(this)) {
            StorageNetworks.changed(level, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // As with placement, a change to a new state of this same block does not count as a
        // removal; the notification runs before super.onRemove.
        if (!level.isClientSide() && !newState.is(this)) {
            StorageNetworks.changed(level, pos);
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof StorageBlockEntity storage) {
            StorageNetwork network = storage.network();
            // A network that exists but is not valid falls through to one of the two messages
            // below.
            if (network != null && network.valid()) {
                serverPlayer.openMenu(storage, pos);
            } else if (network != null && network.problem() == StorageNetwork.Problem.TOO_LARGE) {
                serverPlayer.displayClientMessage(Component.translatable("voltium.storage.too_large",
                        Config.STORAGE_MAX_BLOCKS.get(), Config.STORAGE_MAX_SPAN.get()), true);
            } else {
                serverPlayer.displayClientMessage(Component.translatable("voltium.storage.not_formed"), true);
            }
        }
        // SUCCESS on the client and CONSUME on the server, even when only a message was shown.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /** What this block adds to the grid's capacity; zero for anything but a cell. */
    public long capacityPerBlock() {
        // The config arrays are indexed by tier ordinal. They need one entry per CableTier in
        // declaration order.
        return kind == StorageKind.CELL ? Config.STORAGE_CAPACITY[tier.ordinal()].get() : 0;
    }

    /** The transfer rate of this block; cells have none. */
    public int transferPerBlock() {
        // Same indexing as capacity.
        return kind == StorageKind.CELL ? 0 : Config.STORAGE_TRANSFER[tier.ordinal()].get();
    }

    /** Shows the capacity or transfer rate, and for a cell the energy it carries. */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Both amounts pass through compact for display; a cell shows what it holds, and every
        // other kind shows its per-block transfer rate.
        Object amount = kind == StorageKind.CELL
                ? StorageNetwork.compact(capacityPerBlock())
                : StorageNetwork.compact(transferPerBlock());
        tooltip.add(Component.translatable(getDescriptionId() + ".tooltip", amount)
                .withStyle(ChatFormatting.GRAY));
        if (kind == StorageKind.CELL) {
            // The component is absent on an item that never carried energy, and a stored amount of
            // zero adds no line.
            Long stored = stack.get(ModComponents.STORED_ENERGY.get());
            if (stored != null && stored > 0) {
                tooltip.add(Component.translatable("voltium.storage.stored", StorageNetwork.compact(stored))
                        .withStyle(ChatFormatting.GOLD));
            }
        }
    }
}
