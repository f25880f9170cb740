// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.RenderStateShard); not the real game class.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.resources.ResourceLocation;

/**
 * One piece of render state with its setup and clear actions. There is no OpenGL in the stand-in, so
 * the shards are named state only.
 */
public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    /** RENDERTYPE_GUI_TEXT_HIGHLIGHT_SHADER */
    protected static final RenderStateShard.ShaderStateShard f_285642_ = new RenderStateShard.ShaderStateShard("rendertype_gui_text_highlight");
    /** POSITION_COLOR_SHADER */
    protected static final RenderStateShard.ShaderStateShard f_173104_ = new RenderStateShard.ShaderStateShard("position_color");
    /** RENDERTYPE_ENTITY_TRANSLUCENT_SHADER */
    protected static final RenderStateShard.ShaderStateShard f_173066_ = new RenderStateShard.ShaderStateShard("rendertype_entity_translucent");
    /** RENDERTYPE_LINES_SHADER */
    protected static final RenderStateShard.ShaderStateShard f_173095_ = new RenderStateShard.ShaderStateShard("rendertype_lines");
    /** POSITION_COLOR_LIGHTMAP_SHADER */
    protected static final RenderStateShard.ShaderStateShard f_173075_ = new RenderStateShard.ShaderStateShard("position_color_lightmap");
    /** POSITION_COLOR_TEX_SHADER */
    protected static final RenderStateShard.ShaderStateShard f_173101_ = new RenderStateShard.ShaderStateShard("position_color_tex");
    /** POSITION_COLOR_TEX_LIGHTMAP_SHADER */
    protected static final RenderStateShard.ShaderStateShard f_173086_ = new RenderStateShard.ShaderStateShard("position_color_tex_lightmap");
    protected static final RenderStateShard.ShaderStateShard NO_SHADER = new RenderStateShard.ShaderStateShard("none");

    protected static final RenderStateShard.TransparencyStateShard NO_TRANSPARENCY = new RenderStateShard.TransparencyStateShard("no_transparency", () -> {}, () -> {});
    /** LIGHTNING_TRANSPARENCY */
    protected static final RenderStateShard.TransparencyStateShard f_110136_ = new RenderStateShard.TransparencyStateShard("lightning_transparency", () -> {}, () -> {});
    /** TRANSLUCENT_TRANSPARENCY */
    protected static final RenderStateShard.TransparencyStateShard f_110139_ = new RenderStateShard.TransparencyStateShard("translucent_transparency", () -> {}, () -> {});

    /** NO_DEPTH_TEST */
    public static final RenderStateShard.DepthTestStateShard f_110111_ = new RenderStateShard.DepthTestStateShard("always", 519);
    protected static final RenderStateShard.DepthTestStateShard LEQUAL_DEPTH_TEST = new RenderStateShard.DepthTestStateShard("<=", 515);

    protected static final RenderStateShard.CullStateShard CULL = new RenderStateShard.CullStateShard(true);
    /** NO_CULL */
    protected static final RenderStateShard.CullStateShard f_110110_ = new RenderStateShard.CullStateShard(false);

    /** LIGHTMAP */
    protected static final RenderStateShard.LightmapStateShard f_110152_ = new RenderStateShard.LightmapStateShard(true);
    protected static final RenderStateShard.LightmapStateShard NO_LIGHTMAP = new RenderStateShard.LightmapStateShard(false);
    /** OVERLAY */
    protected static final RenderStateShard.OverlayStateShard f_110154_ = new RenderStateShard.OverlayStateShard(true);
    protected static final RenderStateShard.OverlayStateShard NO_OVERLAY = new RenderStateShard.OverlayStateShard(false);

    protected static final RenderStateShard.LayeringStateShard NO_LAYERING = new RenderStateShard.LayeringStateShard("no_layering", () -> {}, () -> {});
    /** VIEW_OFFSET_Z_LAYERING */
    protected static final RenderStateShard.LayeringStateShard f_110119_ = new RenderStateShard.LayeringStateShard("view_offset_z_layering", () -> {}, () -> {});

    protected static final RenderStateShard.OutputStateShard MAIN_TARGET = new RenderStateShard.OutputStateShard("main_target", () -> {}, () -> {});
    /** ITEM_ENTITY_TARGET */
    protected static final RenderStateShard.OutputStateShard f_110129_ = new RenderStateShard.OutputStateShard("item_entity_target", () -> {}, () -> {});

    /** COLOR_DEPTH_WRITE */
    protected static final RenderStateShard.WriteMaskStateShard f_110114_ = new RenderStateShard.WriteMaskStateShard(true, true);
    protected static final RenderStateShard.LineStateShard DEFAULT_LINE = new RenderStateShard.LineStateShard(OptionalDouble.of(1.0D));
    protected static final RenderStateShard.ColorLogicStateShard NO_COLOR_LOGIC = new RenderStateShard.ColorLogicStateShard("no_color_logic", () -> {}, () -> {});
    protected static final RenderStateShard.EmptyTextureStateShard NO_TEXTURE = new RenderStateShard.EmptyTextureStateShard();

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    /** setupRenderState */
    public void m_110185_() {
        // Every shard declared in this file has empty setup and clear actions, so this runs
        // nothing for them, where the game's shards change render state through RenderSystem calls
        // such as blending, culling, shader and texture binding.
        this.setupState.run();
    }

    /** clearRenderState */
    public void m_110188_() {
        this.clearState.run();
    }

    @Override
    public String toString() {
        return this.name;
    }

    protected static class BooleanStateShard extends RenderStateShard {
        private final boolean enabled;

        public BooleanStateShard(String name, Runnable setupState, Runnable clearState, boolean enabled) {
            super(name, setupState, clearState);
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            return this.name + "[" + this.enabled + "]";
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(String shaderName) {
            super("shader[" + shaderName + "]", () -> {}, () -> {});
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        private final String functionName;

        public DepthTestStateShard(String functionName, int depthFunc) {
            // The depthFunc argument is ignored in this stub; the game enables depth testing and
            // sets that function in setup, and restores it on clear, except for the function named
            // always.
            super("depth_test", () -> {}, () -> {});
            this.functionName = functionName;
        }

        @Override
        public String toString() {
            return this.name + "[" + this.functionName + "]";
        }
    }

    public static class CullStateShard extends RenderStateShard.BooleanStateShard {
        public CullStateShard(boolean useCull) {
            super("cull", () -> {}, () -> {}, useCull);
        }
    }

    public static class LightmapStateShard extends RenderStateShard.BooleanStateShard {
        public LightmapStateShard(boolean useLightmap) {
            super("lightmap", () -> {}, () -> {}, useLightmap);
        }
    }

    public static class OverlayStateShard extends RenderStateShard.BooleanStateShard {
        public OverlayStateShard(boolean useOverlay) {
            super("overlay", () -> {}, () -> {}, useOverlay);
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        private final boolean writeColor;
        private final boolean writeDepth;

        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask_state", () -> {}, () -> {});
            this.writeColor = writeColor;
            this.writeDepth = writeDepth;
        }

        @Override
        public String toString() {
            return this.name + "[writeColor=" + this.writeColor + ", writeDepth=" + this.writeDepth + "]";
        }
    }

    public static class LineStateShard extends RenderStateShard {
        private final OptionalDouble width;

        public LineStateShard(OptionalDouble width) {
            // In the game, setup sets this line width, or, when it is empty, a width scaled from
            // the window size; this stub only keeps the value for toString.
            super("line_width", () -> {}, () -> {});
            this.width = width;
        }

        @Override
        public String toString() {
            return this.name + "[" + (this.width.isPresent() ? this.width.getAsDouble() : "window_scale") + "]";
        }
    }

    public static class ColorLogicStateShard extends RenderStateShard {
        public ColorLogicStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setupState, Runnable clearState) {
            super("texture", setupState, clearState);
        }

        EmptyTextureStateShard() {
            super("texture", () -> {}, () -> {});
        }
    }

    public static class TextureStateShard extends RenderStateShard.EmptyTextureStateShard {
        private final Optional<ResourceLocation> texture;
        private final boolean blur;
        private final boolean mipmap;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // The texture, blur and mipmap flags are kept only for toString in this stub; the game
            // binds the texture to shader texture slot 0 during setup.
            super(() -> {}, () -> {});
            this.texture = Optional.of(texture);
            this.blur = blur;
            this.mipmap = mipmap;
        }

        @Override
        public String toString() {
            return this.name + "[" + this.texture + "(blur=" + this.blur + ", mipmap=" + this.mipmap + ")]";
        }
    }
}
