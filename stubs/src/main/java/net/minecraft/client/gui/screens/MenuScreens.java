// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.gui.screens;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Where the screen constructors are kept, by menu type. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        SCREENS.put(type, factory);
    }

    /** Stand-in: the menu types that have a screen. */
    public static Set<MenuType<?>> registered() {
        return SCREENS.keySet();
    }

    /**
     * Stand-in for the client's side of opening a menu, attached to ServerPlayer.clientMenus when the client
     * starts: builds the client copy from the server's extra data, shows the screen registered for its type,
     * and plays as that player (the game does this on the open-screen packet).
     */
    public static final ServerPlayer.ClientMenus CLIENT_MENUS = new ServerPlayer.ClientMenus() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public AbstractContainerMenu open(ServerPlayer player, AbstractContainerMenu serverMenu, Component title,
                                          RegistryFriendlyByteBuf extraData) {
            Minecraft minecraft = Minecraft.getInstance();
            AbstractContainerMenu menu = serverMenu.getType().create(serverMenu.containerId, player.getInventory(), extraData);
            ScreenConstructor factory = SCREENS.get(serverMenu.getType());
            minecraft.gameMode = new MultiPlayerGameMode(player);
            minecraft.setScreen(factory == null ? null : (Screen) factory.create(menu, player.getInventory(), title));
            return menu;
        }

        @Override
        public void close(ServerPlayer player, AbstractContainerMenu serverMenu) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.screen instanceof MenuAccess<?> shown && shown.getMenu() == serverMenu.clientCopy) {
                minecraft.setScreen(null);
            }
        }
    };

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);
    }
}
