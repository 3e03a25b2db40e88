/*
 * Wraps one fixed-size uniform buffer that is created lazily on the first upload and written with
 * a submitted command each time a payload arrives. Payloads whose readable size differs from
 * RenderPearlLightUniformPayload.BYTE_SIZE are refused, so the buffer always receives a full
 * block. Once closed, upload throws, while bind and isReady quietly report nothing.
 */
package pl.elteren.light.render.gpu;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;

import java.nio.ByteBuffer;
import java.util.Objects;

/** Uploads one immutable CPU payload to the 8208-byte ElterenLights uniform buffer. */
public final class RenderPearlNativeLightBuffer implements AutoCloseable {
    /**
     * Name of the shader uniform block; bind attaches the buffer under this name.
     */
    public static final String UNIFORM = "ElterenLights";

    private final GpuDevice device;
    private GpuBuffer buffer;
    private boolean closed;
    private long uploads;

    public RenderPearlNativeLightBuffer(GpuDevice device) {
        this.device = Objects.requireNonNull(device, "device");
    }

    public void upload(RenderPearlLightUniformPayload payload) {
        if (closed) throw new IllegalStateException("ElterenLights buffer closed");
        Objects.requireNonNull(payload, "payload");
        ByteBuffer bytes = payload.readOnlyData();
        // Checking the exact size before the buffer is created means a bad payload never allocates
        // GPU memory or partly overwrites the previous contents.
        if (bytes.remaining() != RenderPearlLightUniformPayload.BYTE_SIZE)
            throw new IllegalArgumentException("Invalid std140 payload size: " + bytes.remaining());
        if (buffer == null) {
            buffer = device.createBuffer(() -> "Elteren Pack Light RGB uniform", 128 | 8,
                    RenderPearlLightUniformPayload.BYTE_SIZE);
        }
        CommandEncoder encoder = device.createCommandEncoder();
        encoder.writeToBuffer(buffer.slice(), bytes);
        encoder.submit();
        // Counts only submitted writes; failed checks throw earlier and leave the count unchanged.
        uploads++;
    }

    /** Binds the uniform buffer to the pass once it exists and is not closed. */
    public void bind(RenderPass pass) {
        if (closed || buffer == null) return;
        Objects.requireNonNull(pass, "pass").setUniform(UNIFORM, buffer.slice());
    }

    public long uploads() { return uploads; }
    public boolean isReady() { return !closed && buffer != null; }

    @Override
    public void close() {
        // Close is idempotent: the buffer is released once, and the closed flag blocks reuse
        // afterwards.
        if (closed) return;
        closed = true;
        if (buffer != null) {
            buffer.close();
            buffer = null;
        }
    }
}
