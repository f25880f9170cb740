/*
 * Defines a catalogue of render types for untextured coloured quads, textured quads, lit variants
 * and lines, and maps a RenderMode plus RenderProperties to one of them. Colour-only types are
 * single shared constants. Textured types are functions from a texture ResourceLocation to a
 * RenderType, wrapped by Util.m_143827_, and bind that texture through a TextureStateShard. The
 * from method is the dispatch point: it returns a constant directly, or applies the matching
 * function to the texture taken from the properties. The text-area highlight type is built fresh
 * on each call around a logic operation the caller chooses.
 */
package com.synotor.cmf.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Extending RenderType lets the unqualified shard fields used below, such as f_110139_ and
 * f_110110_, resolve through inheritance.
 */
public class CMFRenderType extends RenderType {

    /**
     * Passes every argument straight to RenderType. None of the shared types below are created
     * through it, since they all come from m_173215_.
     */
    public CMFRenderType(String pName, VertexFormat pFormat, VertexFormat.Mode pMode, int pBufferSize, boolean pAffectsCrumbling, boolean pSortOnUpload, Runnable pSetupState, Runnable pClearState) {
        super(pName, pFormat, pMode, pBufferSize, pAffectsCrumbling, pSortOnUpload, pSetupState, pClearState);
    }

    /**
     * Builds a new render type on every call, each with its own ColorLogicStateShard capturing
     * logic. Nothing is cached here, so two calls with the same logic yield two distinct objects.
     */
    public static RenderType customTextAreaHighLightRenderType(GlStateManager.LogicOp logic) {
        // The setup runnable turns colour logic on and selects the given operation, and the clear
        // runnable turns it off again, so the operation applies only while this type is active.
        RenderStateShard.ColorLogicStateShard COLOR_LOGIC = new RenderStateShard.ColorLogicStateShard("text_area_highlight_color_logic", () -> {
            RenderSystem.enableColorLogicOp();
            RenderSystem.logicOp(logic);
        }, RenderSystem::disableColorLogicOp);
        // Quads in format f_85815_ with a 256 buffer, combining shader shard f_285642_, the
        // f_110139_ shard shared with the transparent types, RenderStateShard.f_110111_ and the
        // logic shard above. The name string is the same whatever logic op is passed.
        return RenderType.m_173215_("gui_textarea_highlight", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, false, RenderType.CompositeState.m_110628_().m_173292_(f_285642_).m_110685_(f_110139_).m_110663_(RenderStateShard.f_110111_).m_286027_(COLOR_LOGIC).m_110691_(false));
    }

    /**
     * The only line-mode entry. It uses format f_166851_ and a LineStateShard with an empty
     * OptionalDouble. It also sets more shards than any other constant here: f_110119_, f_110129_,
     * f_110114_, f_110110_ and f_110111_, besides its shader and f_110139_. The from method never
     * returns it, so callers reach it by field.
     */
    public static final RenderType LINES_NO_DEPTH = m_173215_(
            "legacy_lines",
            DefaultVertexFormat.f_166851_,
            VertexFormat.Mode.LINES,
            256,
            false,
            false,
            RenderType.CompositeState
                    .m_110628_()
                    .m_173292_(f_173095_)
                    .m_110673_(new RenderStateShard.LineStateShard(OptionalDouble.empty()))
                    .m_110669_(f_110119_)
                    .m_110685_(f_110139_)
                    .m_110675_(f_110129_)
                    .m_110687_(f_110114_)
                    .m_110661_(f_110110_)
                    .m_110663_(RenderStateShard.f_110111_)
                    .m_110691_(false)
    );

    /**
     * Plain coloured quads with format f_85815_, shader shard f_173104_ and no other shard. COLOR
     * below is configured identically, so the two differ only in name.
     */
    public static final RenderType DEPTH_COLOR =
            RenderType.m_173215_(
                    "depth_color",
                    DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    false,
                    CompositeState.m_110628_()
                            .m_173292_(f_173104_)
                            .m_110691_(false)
            );

    /**
     * Same settings as DEPTH_COLOR, so the two mode cases in from resolve to distinct objects with
     * equal state.
     */
    public static final RenderType COLOR =
            RenderType.m_173215_(
                    "color",
                    DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    false,
                    CompositeState.m_110628_()
                            .m_173292_(f_173104_)
                            .m_110691_(false)
            );

    /**
     * Adds the f_110139_ shard to the DEPTH_COLOR setup, and passes true for the sixth argument
     * where the opaque colour types pass false. TRANSPARENT_COLOR matches it apart from the name.
     */
    public static final RenderType TRANSPARENT_DEPTH_COLOR =
            RenderType.m_173215_(
                    "transparent_depth_color",
                    DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    CompositeState.m_110628_()
                            .m_110685_(f_110139_)
                            .m_173292_(f_173104_)
                            .m_110691_(false)
            );

    /**
     * Identical to TRANSPARENT_DEPTH_COLOR except for its name.
     */
    public static final RenderType TRANSPARENT_COLOR =
            RenderType.m_173215_(
                    "transparent_color",
                    DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    CompositeState.m_110628_()
                            .m_110685_(f_110139_)
                            .m_173292_(f_173104_)
                            .m_110691_(false)
            );

    /**
     * Matches COLOR except that the sixth argument is true. Unlike the transparent colour types,
     * it sets no f_110139_ shard.
     */
    public static final RenderType COLOR_GRADIENT =
            RenderType.m_173215_(
                    "color_gradient",
                    DefaultVertexFormat.f_85815_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    CompositeState.m_110628_()
                            .m_173292_(f_173104_)
                            .m_110691_(false)
            );

    /**
     * The only colour type that uses format f_85816_ and an m_110671_ shard (f_110152_). Its
     * shader shard is f_173075_ rather than f_173104_.
     */
    public static final RenderType DEPTH_COLOR_LIGHTAFF =
            RenderType.m_173215_(
                    "depth_color_lightaff",
                    DefaultVertexFormat.f_85816_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    false,
                    CompositeState.m_110628_()
                            .m_110671_(f_110152_)
                            .m_173292_(f_173075_)
                            .m_110691_(false)
            );

    /**
     * Each texture entry maps a ResourceLocation to a render type through Util.m_143827_, and its
     * lambda builds a TextureStateShard for that path with both flags false. This entry uses
     * format f_85818_ and shader f_173101_. TEXTURE below has the same settings under another
     * name.
     */
    public static final Function<ResourceLocation, RenderType> DEPTH_TEXTURE = Util.m_143827_(
            path -> RenderType.m_173215_(
                    "depth_texture",
                    DefaultVertexFormat.f_85818_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    CompositeState.m_110628_()
                            .m_173290_(new RenderStateShard.TextureStateShard(path, false, false))
                            .m_173292_(f_173101_)
                            .m_110691_(false)
            )

    );

    /**
     * Same as DEPTH_TEXTURE apart from the name string.
     */
    public static final Function<ResourceLocation, RenderType> TEXTURE = Util.m_143827_(
            path -> RenderType.m_173215_(
                    "texture",
                    DefaultVertexFormat.f_85818_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    CompositeState.m_110628_()
                            .m_173290_(new RenderStateShard.TextureStateShard(path, false, false))
                            .m_173292_(f_173101_)
                            .m_110691_(false)
            )
    );

    /**
     * Extends the TEXTURE setup with m_110661_(f_110110_) and the f_110139_ shard.
     * TRANSPARENT_DEPTH_TEXTURE is identical except for its name.
     */
    public static final Function<ResourceLocation, RenderType> TRANSPARENT_TEXTURE = Util.m_143827_(
            path -> RenderType.m_173215_(
                    "transparent_texture",
                    DefaultVertexFormat.f_85818_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    CompositeState.m_110628_()
                            .m_110661_(f_110110_)
                            .m_173290_(new RenderStateShard.TextureStateShard(path, false, false))
                            .m_110685_(f_110139_)
                            .m_173292_(f_173101_)
                            .m_110691_(false)
            )
    );

    /**
     * Identical to TRANSPARENT_TEXTURE except for its name.
     */
    public static final Function<ResourceLocation, RenderType> TRANSPARENT_DEPTH_TEXTURE = Util.m_143827_(
            path -> RenderType.m_173215_(
                    "transparent_depth_texture",
                    DefaultVertexFormat.f_85818_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    CompositeState.m_110628_()
                            .m_110661_(f_110110_)
                            .m_173290_(new RenderStateShard.TextureStateShard(path, false, false))
                            .m_110685_(f_110139_)
                            .m_173292_(f_173101_)
                            .m_110691_(false)
            )
    );

    /**
     * Switches to format f_85812_ with shader f_173066_. It adds m_110671_(f_110152_) and
     * m_110677_(f_110154_) on top of the texture and m_110661_(f_110110_) shards.
     */
    public static final Function<ResourceLocation, RenderType> DEPTH_TEXTURE_NORM_LIGHTAFF = Util.m_143827_(
            path -> RenderType.m_173215_(
                    "depth_texture_norm_lightaff",
                    DefaultVertexFormat.f_85812_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    CompositeState.m_110628_()
                            .m_110661_(f_110110_)
                            .m_173290_(new RenderStateShard.TextureStateShard(path, false, false))
                            .m_173292_(f_173066_)
                            .m_110671_(f_110152_)
                            .m_110677_(f_110154_)
                            .m_110691_(false)
            )

    );
    /**
     * Exactly the DEPTH_TEXTURE_NORM_LIGHTAFF setup without the m_110661_(f_110110_) call. Every
     * _CULL entry that has a non-_CULL counterpart differs from it in just this way, leaving that
     * state at the builder default.
     */
    public static final Function<ResourceLocation, RenderType> DEPTH_TEXTURE_NORM_LIGHTAFF_CULL = Util.m_143827_(
            path -> RenderType.m_173215_(
                    "depth_texture_norm_lightaff_cull",
                    DefaultVertexFormat.f_85812_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    CompositeState.m_110628_()
                            .m_173290_(new RenderStateShard.TextureStateShard(path, false, false))
                            .m_173292_(f_173066_)
                            .m_110671_(f_110152_)
                            .m_110677_(f_110154_)
                            .m_110691_(false)
            )
    );

    /**
     * Uses format f_85820_ with shader f_173086_ and the f_110152_ shard. It has no matching
     * non-_CULL entry, and like the other _CULL types it makes no m_110661_ call.
     */
    public static final Function<ResourceLocation, RenderType> DEPTH_TEXTURE_LIGHTAFF_CULL = Util.m_143827_(
            path -> RenderType.m_173215_(
                    "depth_texture_lightaff_cull",
                    DefaultVertexFormat.f_85820_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    CompositeState.m_110628_()
                            .m_173290_(new RenderStateShard.TextureStateShard(path, false, false))
                            .m_173292_(f_173086_)
                            .m_110671_(f_110152_)
                            .m_110691_(false)
            )
    );
    /**
     * The f_85820_ and f_173086_ setup of DEPTH_TEXTURE_LIGHTAFF_CULL, plus the f_110139_ shard
     * and m_110661_(f_110110_).
     */
    public static final Function<ResourceLocation, RenderType> TRANSPARENT_DEPTH_TEXTURE_LIGHTAFF = Util.m_143827_(
            path -> RenderType.m_173215_(
                    "transparent_depth_texture_lightaff",
                    DefaultVertexFormat.f_85820_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    CompositeState.m_110628_()
                            .m_110661_(f_110110_)
                            .m_173290_(new RenderStateShard.TextureStateShard(path, false, false))
                            .m_110685_(f_110139_)
                            .m_173292_(f_173086_)
                            .m_110671_(f_110152_)
                            .m_110691_(false)
            )
    );

    /**
     * Same as TRANSPARENT_DEPTH_TEXTURE_LIGHTAFF without m_110661_(f_110110_).
     */
    public static final Function<ResourceLocation, RenderType> TRANSPARENT_DEPTH_TEXTURE_LIGHTAFF_CULL = Util.m_143827_(
            path -> RenderType.m_173215_(
                    "transparent_depth_texture_lightaff_cull",
                    DefaultVertexFormat.f_85820_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    CompositeState.m_110628_()
                            .m_173290_(new RenderStateShard.TextureStateShard(path, false, false))
                            .m_110685_(f_110139_)
                            .m_173292_(f_173086_)
                            .m_110671_(f_110152_)
                            .m_110691_(false)
            )
    );
    /**
     * DEPTH_TEXTURE_NORM_LIGHTAFF plus the f_110139_ shard. This is the same addition that
     * separates the other transparent entries from their opaque ones.
     */
    public static final Function<ResourceLocation, RenderType> TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF = Util.m_143827_(
            path -> RenderType.m_173215_(
                    "transparent_depth_texture_norm_lightaff",
                    DefaultVertexFormat.f_85812_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    CompositeState.m_110628_()
                            .m_110661_(f_110110_)
                            .m_173290_(new RenderStateShard.TextureStateShard(path, false, false))
                            .m_110685_(f_110139_)
                            .m_173292_(f_173066_)
                            .m_110671_(f_110152_)
                            .m_110677_(f_110154_)
                            .m_110691_(false)
            )
    );

    /**
     * TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF without m_110661_(f_110110_).
     */
    public static final Function<ResourceLocation, RenderType> TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL = Util.m_143827_(
            path -> RenderType.m_173215_(
                    "transparent_depth_texture_norm_lightaff_cull",
                    DefaultVertexFormat.f_85812_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    true,
                    CompositeState.m_110628_()
                            .m_173290_(new RenderStateShard.TextureStateShard(path, false, false))
                            .m_110685_(f_110139_)
                            .m_173292_(f_173066_)
                            .m_110671_(f_110152_)
                            .m_110677_(f_110154_)
                            .m_110691_(false)
            )
    );

    /**
     * Textured like TEXTURE, with format f_85818_ and shader f_173101_. It puts shard f_110136_
     * into m_110685_ instead of the f_110139_ used elsewhere, and passes false for the sixth
     * argument, unlike every other texture entry.
     */
    public static final Function<ResourceLocation, RenderType> LIGHT_SOURCE = Util.m_143827_(
            path -> RenderType.m_173215_(
                    "light_source",
                    DefaultVertexFormat.f_85818_,
                    VertexFormat.Mode.QUADS,
                    256,
                    false,
                    false,
                    CompositeState.m_110628_()
                            .m_173290_(new RenderStateShard.TextureStateShard(path, false, false))
                            .m_110685_(f_110136_)
                            .m_173292_(f_173101_)
                            .m_110691_(false)
            )
    );




    /**
     * Colour modes return their shared constant and never touch properties, so null properties is
     * accepted for them. Texture modes read properties.getTexture().self() and pass it to the
     * matching function, so there both properties and getTexture() must be non-null.
     */
    public static RenderType from(RenderMode renderMode, RenderProperties properties) {
        // A null renderMode makes the switch itself throw NullPointerException before any arm
        // runs.
        return switch (renderMode) {
            case DEPTH_COLOR -> DEPTH_COLOR;
            case COLOR -> COLOR;
            case TRANSPARENT_DEPTH_COLOR -> TRANSPARENT_DEPTH_COLOR;
            case TRANSPARENT_COLOR -> TRANSPARENT_COLOR;
            case COLOR_GRADIENT -> COLOR_GRADIENT;
            case DEPTH_COLOR_LIGHTAFF -> DEPTH_COLOR_LIGHTAFF;
            // The texture is looked up on every call, so a change to the properties' texture takes
            // effect on the next call.
            case DEPTH_TEXTURE -> DEPTH_TEXTURE.apply(properties.getTexture().self());
            case TEXTURE -> TEXTURE.apply(properties.getTexture().self());
            case TRANSPARENT_TEXTURE -> TRANSPARENT_TEXTURE.apply(properties.getTexture().self());
            case TRANSPARENT_DEPTH_TEXTURE -> TRANSPARENT_DEPTH_TEXTURE.apply(properties.getTexture().self());
            case DEPTH_TEXTURE_NORM_LIGHTAFF -> DEPTH_TEXTURE_NORM_LIGHTAFF.apply(properties.getTexture().self());
            case DEPTH_TEXTURE_NORM_LIGHTAFF_CULL -> DEPTH_TEXTURE_NORM_LIGHTAFF_CULL.apply(properties.getTexture().self());
            case DEPTH_TEXTURE_LIGHTAFF_CULL -> DEPTH_TEXTURE_LIGHTAFF_CULL.apply(properties.getTexture().self());
            case TRANSPARENT_DEPTH_TEXTURE_LIGHTAFF -> TRANSPARENT_DEPTH_TEXTURE_LIGHTAFF.apply(properties.getTexture().self());
            case TRANSPARENT_DEPTH_TEXTURE_LIGHTAFF_CULL -> TRANSPARENT_DEPTH_TEXTURE_LIGHTAFF_CULL.apply(properties.getTexture().self());
            case TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF -> TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF.apply(properties.getTexture().self());
            case TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL -> TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL.apply(properties.getTexture().self());
            case LIGHT_SOURCE -> LIGHT_SOURCE.apply(properties.getTexture().self());
            // Reached by any RenderMode constant without an arm above. LINES_NO_DEPTH and the
            // highlight type have no mode here, so from never returns them.
            default -> throw new IllegalStateException("Unexpected value: " + renderMode);
        };
    }
}
