// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.entity;

/** A kind of entity, with its size. */
public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>(0.6F, 1.8F);
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = new EntityType<>(0.25F, 0.25F);

    private final float width, height;

    public EntityType(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
