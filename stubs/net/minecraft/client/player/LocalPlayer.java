// Stand-in for Minecraft 26.3's LocalPlayer: the client's player, 1.8 blocks tall with its eyes at 1.62.
package net.minecraft.client.player;

import net.minecraft.world.entity.LivingEntity;

public class LocalPlayer extends LivingEntity {
    private static final double EYE_HEIGHT = 1.62;

    public LocalPlayer(double x, double y, double z) {
        super(x, y, z, 1.8f);
    }

    /**
     * This is always the standing eye height; Minecraft takes it from the current pose, so it is
     * lower when crouching.
     */
    public double getEyeY() {
        return getY() + EYE_HEIGHT;
    }
}
