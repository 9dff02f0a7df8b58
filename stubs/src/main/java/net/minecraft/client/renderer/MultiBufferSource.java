// Stand-in for the host's per-render-type buffer source (host stand-in, not the real code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type); // the buffer for a render type

    /** Keeps one builder per render type; the vertices stay readable until the batch is ended. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        public BufferSource() { }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return builders.computeIfAbsent(type, t -> {
                BufferBuilder b = new BufferBuilder();
                b.m_166779_(t.mode(), t.format());
                return b;
            });
        }

        /** The render types written to since the last end of batch, in first-use order. */
        public Set<RenderType> types() {
            return builders.keySet();
        }

        /** The vertices written under a render type (empty when none). */
        public List<BufferBuilder.Vertex> vertices(RenderType type) {
            BufferBuilder b = builders.get(type);
            return b == null ? List.of() : b.vertices();
        }

        /** All vertices written, over every render type. */
        public int count() {
            int n = 0;
            for (BufferBuilder b : builders.values()) n += b.vertices().size();
            return n;
        }

        /** Draws every buffer under its render type's state and starts empty again. */
        public void endBatch() {
            for (Map.Entry<RenderType, BufferBuilder> e : builders.entrySet()) {
                RenderType t = e.getKey();
                t.m_110185_();
                BufferUploader.draw(t, e.getValue().m_231175_());
                t.m_110188_();
            }
            builders.clear();
        }
    }
}
