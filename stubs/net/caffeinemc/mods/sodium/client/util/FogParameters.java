// Stand-in for Sodium 0.9.2's FogParameters: only named as a parameter of the terrain draw.
package net.caffeinemc.mods.sodium.client.util;

public final class FogParameters {
}
