// Stand-in for the renderpearl GpuDevice: a device in memory, no graphics card behind it.
package com.mojang.renderpearl.api.device;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;

import java.util.function.Supplier;

public class GpuDevice {
    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(label.get(), usage, size);
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
