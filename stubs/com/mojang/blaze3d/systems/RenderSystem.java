// Stand-in for Minecraft 26.3's RenderSystem: hands out the one GPU device.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.device.GpuDevice;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();

    private RenderSystem() {}

    public static GpuDevice getDevice() {
        return DEVICE;
    }
}
