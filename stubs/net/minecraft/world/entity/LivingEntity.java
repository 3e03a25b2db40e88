// Stand-in for Minecraft 26.3's LivingEntity: an entity with a main hand and an offhand item.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offhand = ItemStack.EMPTY;

    public LivingEntity(double x, double y, double z, float height) {
        super(x, y, z, height);
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offhand;
    }

    public void setItems(ItemStack mainHand, ItemStack offhand) {
        this.mainHand = mainHand;
        this.offhand = offhand;
    }
}
