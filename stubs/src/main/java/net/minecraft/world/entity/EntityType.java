// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.EntityType: only the entity types the stand-in host creates, with their box sizes.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Only the item and player types exist here, with their box sizes; Minecraft's EntityType
 * registers many more.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", 0.25F, 0.25F);
    public static final EntityType<Player> PLAYER = new EntityType<>("player", 0.6F, 1.8F);

    private final String name;
    private final float width;
    private final float height;

    private EntityType(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "EntityType{minecraft:" + name + "}";
    }
}
