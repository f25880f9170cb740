// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.RenderType); not the real game class.
package net.minecraft.client.renderer;

import com.google.common.collect.ImmutableList;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Optional;
import java.util.OptionalDouble;

/**
 * A vertex format and primitive mode with the render state to draw them in. Drawing a batch runs the
 * state's setup, "draws" (the stand-in draws nothing) and runs the clear actions.
 */
public abstract class RenderType extends RenderStateShard {
    private static final RenderType LINES = m_173215_("lines", DefaultVertexFormat.f_166851_, VertexFormat.Mode.LINES, 256, false, false,
            RenderType.CompositeState.m_110628_().m_173292_(f_173095_).m_110673_(new RenderStateShard.LineStateShard(OptionalDouble.empty()))
                    .m_110669_(f_110119_).m_110685_(f_110139_).m_110675_(f_110129_).m_110687_(f_110114_).m_110661_(f_110110_).m_110691_(false));

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final Optional<RenderType> asOptional;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        // In this stub, bufferSize, affectsCrumbling and sortOnUpload are dropped; the game stores
        // them for the builder's size, block crumbling and sorting vertices on upload.
        this.asOptional = Optional.of(this);
    }

    /** lines */
    public static RenderType m_110504_() {
        return LINES;
    }

    /** create */
    public static RenderType.CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, RenderType.CompositeState state) {
        return new RenderType.CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /** end: draws what the builder holds for this type */
    public void m_276775_(BufferBuilder builder) {
        // This stub never sorts vertices before drawing, even for a type created with
        // sortOnUpload; the game sorts those types with the given vertex sorting and draws through
        // its buffer uploader.
        if (builder.pendingVertexCount() > 0) {
            this.m_110185_();
            builder.drawBatch();
            this.m_110188_();
        }
    }

    /** asOptional */
    public Optional<RenderType> m_110406_() {
        return this.asOptional;
    }

    @Override
    public String toString() {
        return "RenderType[" + this.name + ":" + this.format + ", " + this.mode + "]";
    }

    public static final class CompositeState {
        final RenderStateShard.EmptyTextureStateShard textureState;
        final RenderStateShard.ShaderStateShard shaderState;
        final RenderStateShard.TransparencyStateShard transparencyState;
        final RenderStateShard.DepthTestStateShard depthTestState;
        final RenderStateShard.CullStateShard cullState;
        final RenderStateShard.LightmapStateShard lightmapState;
        final RenderStateShard.OverlayStateShard overlayState;
        final RenderStateShard.LayeringStateShard layeringState;
        final RenderStateShard.OutputStateShard outputState;
        final RenderStateShard.WriteMaskStateShard writeMaskState;
        final RenderStateShard.LineStateShard lineState;
        final RenderStateShard.ColorLogicStateShard colorLogicState;
        final boolean outline;
        final ImmutableList<RenderStateShard> states;

        CompositeState(RenderStateShard.EmptyTextureStateShard textureState, RenderStateShard.ShaderStateShard shaderState, RenderStateShard.TransparencyStateShard transparencyState,
                       RenderStateShard.DepthTestStateShard depthTestState, RenderStateShard.CullStateShard cullState, RenderStateShard.LightmapStateShard lightmapState,
                       RenderStateShard.OverlayStateShard overlayState, RenderStateShard.LayeringStateShard layeringState, RenderStateShard.OutputStateShard outputState,
                       RenderStateShard.WriteMaskStateShard writeMaskState, RenderStateShard.LineStateShard lineState, RenderStateShard.ColorLogicStateShard colorLogicState, boolean outline) {
            this.textureState = textureState;
            this.shaderState = shaderState;
            this.transparencyState = transparencyState;
            this.depthTestState = depthTestState;
            this.cullState = cullState;
            this.lightmapState = lightmapState;
            this.overlayState = overlayState;
            this.layeringState = layeringState;
            this.outputState = outputState;
            this.writeMaskState = writeMaskState;
            this.lineState = lineState;
            this.colorLogicState = colorLogicState;
            this.outline = outline;
            // The game's list also holds a texturing shard between the output and write-mask
            // shards; this stub has no texturing state, so setup and clear run over one shard
            // fewer.
            this.states = ImmutableList.of(textureState, shaderState, transparencyState, depthTestState, cullState, lightmapState, overlayState,
                    layeringState, outputState, writeMaskState, colorLogicState, lineState);
        }

        @Override
        public String toString() {
            return "CompositeState[" + this.states + ", outline=" + this.outline + "]";
        }

        /** builder */
        public static RenderType.CompositeState.CompositeStateBuilder m_110628_() {
            return new RenderType.CompositeState.CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private RenderStateShard.EmptyTextureStateShard textureState = RenderStateShard.NO_TEXTURE;
            private RenderStateShard.ShaderStateShard shaderState = RenderStateShard.NO_SHADER;
            private RenderStateShard.TransparencyStateShard transparencyState = RenderStateShard.NO_TRANSPARENCY;
            private RenderStateShard.DepthTestStateShard depthTestState = RenderStateShard.LEQUAL_DEPTH_TEST;
            private RenderStateShard.CullStateShard cullState = RenderStateShard.CULL;
            private RenderStateShard.LightmapStateShard lightmapState = RenderStateShard.NO_LIGHTMAP;
            private RenderStateShard.OverlayStateShard overlayState = RenderStateShard.NO_OVERLAY;
            private RenderStateShard.LayeringStateShard layeringState = RenderStateShard.NO_LAYERING;
            private RenderStateShard.OutputStateShard outputState = RenderStateShard.MAIN_TARGET;
            private RenderStateShard.WriteMaskStateShard writeMaskState = RenderStateShard.f_110114_;
            private RenderStateShard.LineStateShard lineState = RenderStateShard.DEFAULT_LINE;
            private RenderStateShard.ColorLogicStateShard colorLogicState = RenderStateShard.NO_COLOR_LOGIC;

            CompositeStateBuilder() {
            }

            /** setTextureState */
            public RenderType.CompositeState.CompositeStateBuilder m_173290_(RenderStateShard.EmptyTextureStateShard state) {
                this.textureState = state;
                return this;
            }

            /** setShaderState */
            public RenderType.CompositeState.CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard state) {
                this.shaderState = state;
                return this;
            }

            /** setTransparencyState */
            public RenderType.CompositeState.CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard state) {
                this.transparencyState = state;
                return this;
            }

            /** setDepthTestState */
            public RenderType.CompositeState.CompositeStateBuilder m_110663_(RenderStateShard.DepthTestStateShard state) {
                this.depthTestState = state;
                return this;
            }

            /** setCullState */
            public RenderType.CompositeState.CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard state) {
                this.cullState = state;
                return this;
            }

            /** setLightmapState */
            public RenderType.CompositeState.CompositeStateBuilder m_110671_(RenderStateShard.LightmapStateShard state) {
                this.lightmapState = state;
                return this;
            }

            /** setOverlayState */
            public RenderType.CompositeState.CompositeStateBuilder m_110677_(RenderStateShard.OverlayStateShard state) {
                this.overlayState = state;
                return this;
            }

            /** setLayeringState */
            public RenderType.CompositeState.CompositeStateBuilder m_110669_(RenderStateShard.LayeringStateShard state) {
                this.layeringState = state;
                return this;
            }

            /** setOutputState */
            public RenderType.CompositeState.CompositeStateBuilder m_110675_(RenderStateShard.OutputStateShard state) {
                this.outputState = state;
                return this;
            }

            /** setWriteMaskState */
            public RenderType.CompositeState.CompositeStateBuilder m_110687_(RenderStateShard.WriteMaskStateShard state) {
                this.writeMaskState = state;
                return this;
            }

            /** setLineState */
            public RenderType.CompositeState.CompositeStateBuilder m_110673_(RenderStateShard.LineStateShard state) {
                this.lineState = state;
                return this;
            }

            /** setColorLogicState */
            public RenderType.CompositeState.CompositeStateBuilder m_286027_(RenderStateShard.ColorLogicStateShard state) {
                this.colorLogicState = state;
                return this;
            }

            /** createCompositeState */
            public RenderType.CompositeState m_110691_(boolean outline) {
                return new RenderType.CompositeState(this.textureState, this.shaderState, this.transparencyState, this.depthTestState, this.cullState,
                        this.lightmapState, this.overlayState, this.layeringState, this.outputState, this.writeMaskState, this.lineState, this.colorLogicState, outline);
            }
        }
    }

    public static final class CompositeRenderType extends RenderType {
        private final RenderType.CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, RenderType.CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::m_110185_),
                    () -> state.states.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }

        @Override
        public String toString() {
            return "RenderType[" + this.name + ":" + this.state + "]";
        }
    }
}
