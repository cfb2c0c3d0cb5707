// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

/**
 * A player on the server. Stand-in use: {@code new ServerPlayer(server, level, new GameProfile(id, name),
 * ClientInformation.createDefault())}, then {@code level.addNewPlayer(player)} and {@code setPos}; read what it was
 * told from {@code chat} and {@code actionBar}, its open menu from {@code containerMenu}.
 */
public class ServerPlayer extends Player {
    /** Stand-in: the client side, when one is attached, builds its copy of each menu a server player opens. */
    @Nullable
    public static ClientMenus clientMenus;

    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /** NeoForge extension: builds the menu through createMenu, writes the extra data and makes the menu the open one. */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(level().registryAccess());
        extraData.accept(buffer);
        containerMenu = menu;
        if (clientMenus != null) {
            menu.clientCopy = clientMenus.open(this, menu, provider.getDisplayName(), buffer);
        }
        menu.broadcastChanges();
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        AbstractContainerMenu open = containerMenu;
        super.closeContainer();
        if (clientMenus != null && open != inventoryMenu) {
            clientMenus.close(this, open);
        }
    }

    /** Closes a menu that is no longer valid, then sends the open menu's changes to the client. */
    @Override
    public void tick() {
        if (!containerMenu.stillValid(this)) {
            closeContainer();
        }
        containerMenu.broadcastChanges();
    }

    public void doTick() {
        tick();
    }

    /** Stand-in hook for the client side of opened menus. */
    public interface ClientMenus {
        /** Builds the client's copy of the menu from the buffer the server wrote; null when there is none. */
        @Nullable
        AbstractContainerMenu open(ServerPlayer player, AbstractContainerMenu serverMenu, Component title, RegistryFriendlyByteBuf extraData);

        default void close(ServerPlayer player, AbstractContainerMenu serverMenu) {
        }
    }
}
