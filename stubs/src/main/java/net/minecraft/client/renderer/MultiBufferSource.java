// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Keeps one counting buffer per render type; a caller reads how many vertices each got. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        public void endBatch(RenderType renderType) {
        }

        /** Stand-in: the vertices given for one render type so far. */
        public int vertices(RenderType renderType) {
            BufferBuilder buffer = buffers.get(renderType);
            return buffer == null ? 0 : buffer.vertices();
        }

        /** Stand-in: the vertices given for all render types so far. */
        public int vertices() {
            return buffers.values().stream().mapToInt(BufferBuilder::vertices).sum();
        }
    }
}
