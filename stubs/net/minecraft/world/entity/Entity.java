// Stand-in for Minecraft 26.3's Entity: position, bounding-box height and whether it burns.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

public class Entity {
    private final double x;
    private final double y;
    private final double z;
    private final float height;
    private boolean onFire;

    public Entity(double x, double y, double z, float height) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getBbHeight() {
        return height;
    }

    /**
     * Returns the flag exactly as set; in Minecraft a fire-immune entity never reports burning.
     */
    public boolean isOnFire() {
        return onFire;
    }

    public void setOnFire(boolean onFire) {
        this.onFire = onFire;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
