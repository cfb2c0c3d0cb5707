// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Sends the player's menu actions to the server; the stand-in hands them straight to the server's player. */
public class MultiPlayerGameMode {
    private final ServerPlayer player;

    /** Stand-in: reaches this server player (the game goes through its connection). */
    public MultiPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** As the server does with the packet: the open menu with this id takes the button press. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(player) && menu.clickMenuButton(player, buttonId)) {
            menu.broadcastChanges();
        }
    }
}
