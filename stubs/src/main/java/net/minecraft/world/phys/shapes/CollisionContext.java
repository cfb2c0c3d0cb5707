// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return Empty.INSTANCE; }
    enum Empty implements CollisionContext { INSTANCE }
}
