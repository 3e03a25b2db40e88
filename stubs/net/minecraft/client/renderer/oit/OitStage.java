// Stand-in for Minecraft 26.3's OitStage: only named as a parameter of Sodium's terrain draw.
package net.minecraft.client.renderer.oit;

public enum OitStage {
}
