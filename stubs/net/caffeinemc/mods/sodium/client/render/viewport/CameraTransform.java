// Stand-in for Sodium 0.9.2's CameraTransform: the camera position of a terrain draw.
package net.caffeinemc.mods.sodium.client.render.viewport;

public record CameraTransform(double x, double y, double z) {
}
