// Stand-in for Minecraft 26.3's Item: an item type, named by BuiltInRegistries.ITEM.
package net.minecraft.world.item;

public class Item {
}
