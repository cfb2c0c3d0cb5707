// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.inventory;

/** Numbered int values a menu keeps in step with the client. */
public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
