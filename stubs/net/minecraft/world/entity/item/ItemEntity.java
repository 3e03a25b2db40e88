// Stand-in for Minecraft 26.3's ItemEntity: a dropped item stack.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(double x, double y, double z, ItemStack item) {
        super(x, y, z, 0.25f);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }
}
