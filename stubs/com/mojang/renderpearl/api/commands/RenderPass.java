// Stand-in for the renderpearl RenderPass: keeps the uniform buffers bound to it by name.
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RenderPass {
    private final Map<String, GpuBufferSlice> uniforms = new LinkedHashMap<>();

    public void setUniform(String name, GpuBufferSlice value) {
        uniforms.put(name, value);
    }

    public Map<String, GpuBufferSlice> uniforms() {
        return Collections.unmodifiableMap(uniforms);
    }
}
