/*
 * Shared base for the mod's tests. loadMod runs once per test class through StandInLoader with the
 * client distribution. Before each test, newWorld takes the server's overworld and adds a player
 * named Tester. Subclasses use the helpers below to place blocks, read block entities, advance the
 * level, let the player use items and build a controller's structure, all on that same level and
 * player.
 */
package com.obnerel.voltium;

import java.util.List;

import com.obnerel.voltium.multiblock.BuildPlan;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** The mod loaded as the game loads it, a fresh level with one player for each test, and the player's hands. */
public abstract class ModTest {

    protected ServerLevel level;
    protected ServerPlayer player;

    @BeforeAll
    static void loadMod() {
        StandInLoader.load(Dist.CLIENT);
    }

    @BeforeEach
    void newWorld() {
        level = StandInLoader.server().overworld();
        player = StandInLoader.player(level, "Tester");
    }

    protected BlockState place(BlockPos pos, Block block) {
        // This uses the block's default state; pass a state instead to set properties such as
        // facing.
        return place(pos, block.defaultBlockState());
    }

    protected BlockState place(BlockPos pos, BlockState state) {
        // UPDATE_ALL also notifies neighbours, so the neighborChanged hooks of adjacent blocks
        // fire as they would in play.
        level.setBlock(pos, state, Block.UPDATE_ALL);
        // Returns the state as read back, which may differ from the one asked for if placement
        // changed it.
        return level.getBlockState(pos);
    }

    @SuppressWarnings("unchecked")
    protected <T extends BlockEntity> T at(BlockPos pos) {
        // The cast is unchecked, so a wrong T fails only where the caller uses the result. A
        // position with no block entity gives null.
        return (T) level.getBlockEntity(pos);
    }

    protected void tick(int times) {
        for (int i = 0; i < times; i++) level.tick();
    }

    /** The player right-clicks the top of the block at pos holding the stack (empty for a bare hand). */
    protected InteractionResult use(BlockPos pos, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit is always at the block's centre on its top face.
        var hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        return player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, hit);
    }

    /** Places every block that the controller's build plan suggests. */
    protected void build(BlockPos controller) {
        // The controller's block entity must implement BuildPlan.Source, or this cast throws
        // ClassCastException.
        BuildPlan plan = ((BuildPlan.Source) level.getBlockEntity(controller)).buildPlan();
        for (BuildPlan.Slot slot : plan.slots()) {
            // Slots without a ghost state are skipped, and so is the controller's own position,
            // since the test has already placed it.
            if (slot.ghost() != null && !slot.pos().equals(controller)) place(slot.pos(), slot.ghost());
        }
    }

    protected static String text(Component component) {
        return component.getString();
    }

    protected static List<String> texts(List<Component> components) {
        return components.stream().map(Component::getString).toList();
    }
}
