// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.MultiBufferSource); not the real game class.
package net.minecraft.client.renderer;

import com.google.common.collect.ImmutableMap;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface MultiBufferSource {

    /** immediate */
    static MultiBufferSource.BufferSource m_109898_(BufferBuilder builder) {
        return new MultiBufferSource.BufferSource(builder, ImmutableMap.of());
    }

    /** getBuffer */
    VertexConsumer m_6299_(RenderType renderType);

    /**
     * Hands out one shared builder (or a fixed one per render type) and ends the previous type's
     * batch when another type is asked for, as the game does.
     */
    public static class BufferSource implements MultiBufferSource {
        protected final BufferBuilder builder;
        protected final Map<RenderType, BufferBuilder> fixedBuffers;
        protected Optional<RenderType> lastState = Optional.empty();
        protected final Set<BufferBuilder> startedBuffers = new HashSet<>();

        protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.builder = builder;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            Optional<RenderType> state = renderType.m_110406_();
            BufferBuilder bufferBuilder = this.getBuilderRaw(renderType);
            // The game also starts a new batch when the type cannot consolidate consecutive
            // geometry, even for the same type; this stub compares the type only.
            if (!this.lastState.equals(state)) {
                if (this.lastState.isPresent()) {
                    RenderType previous = this.lastState.get();
                    if (!this.fixedBuffers.containsKey(previous)) {
                        this.m_109912_(previous);
                    }
                }
                // The game begins the builder with the type's mode and format when it is first
                // added; this stub only records it.
                this.startedBuffers.add(bufferBuilder);
                this.lastState = state;
            }
            return bufferBuilder;
        }

        private BufferBuilder getBuilderRaw(RenderType renderType) {
            return this.fixedBuffers.getOrDefault(renderType, this.builder);
        }

        /** endBatch() */
        public void m_109911_() {
            this.lastState.ifPresent(renderType -> {
                if (this.getBuilderRaw(renderType) == this.builder) {
                    this.m_109912_(renderType);
                }
            });
            for (RenderType renderType : this.fixedBuffers.keySet()) {
                this.m_109912_(renderType);
            }
        }

        /** endBatch(RenderType) */
        public void m_109912_(RenderType renderType) {
            BufferBuilder bufferBuilder = this.getBuilderRaw(renderType);
            boolean current = this.lastState.equals(renderType.m_110406_());
            if (current || bufferBuilder != this.builder) {
                if (this.startedBuffers.remove(bufferBuilder)) {
                    renderType.m_276775_(bufferBuilder);
                    if (current) {
                        this.lastState = Optional.empty();
                    }
                }
            }
        }
    }
}
