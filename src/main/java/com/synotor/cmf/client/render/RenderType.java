/*
 * Lists the mod's own render types and converts each one to the game's render type, using a
 * texture that callers set first.
 */
package com.synotor.cmf.client.render;

import net.minecraft.util.ResourceLocation;

public enum RenderType
{
	ENTITY_TRANSLUCENT,
	ENTITY_TRANSLUCENT_CULL,
	LEASH,
	BEACON;
	
	/**
	 * Each enum constant exists once, so this field is shared: a texture set on ENTITY_TRANSLUCENT
	 * stays in place for every later mc() call on that constant until it is set again.
	 */
	public ResourceLocation texture;
	
	public RenderType setTexture(ResourceLocation texture) {
		this.texture = texture;
		return this;
	}

    /**
     * LEASH ignores the texture; the other three cases pass it on, and BEACON also passes true.
     */
    public net.minecraft.client.renderer.RenderType mc() {
        switch (this) {
            case ENTITY_TRANSLUCENT:
                return net.minecraft.client.renderer.RenderType.func_228644_e_(texture);
            case ENTITY_TRANSLUCENT_CULL:
                return net.minecraft.client.renderer.RenderType.func_228642_d_(texture);
            case BEACON:
                return net.minecraft.client.renderer.RenderType.func_228637_a_(texture, true);
            case LEASH:
            	return net.minecraft.client.renderer.RenderType.func_228649_h_();
        }
        // Reached only by a constant that has no case above.
        return null;
    }
	
}
