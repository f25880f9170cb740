/*
 * Supplies one shared buffer source that hands out vertex builders by render type and submits them
 * on demand. getInstance creates the single shared instance on first use. getBuffer and draw both
 * forward to one inner phase, which is built over a BufferBuilder of capacity 256 and a linked
 * map. Callers write vertices into the builder from getBuffer and then call draw to submit them.
 */
package com.synotor.cmf.client.render;

import com.mojang.blaze3d.vertex.IVertexBuilder;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.util.Map;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.util.Util;

public class OutlineRenderTypeBuffer implements IRenderTypeBuffer {
	
	/**
	 * Stays null until the first getInstance call; the public constructor can still make separate,
	 * unshared instances.
	 */
	static OutlineRenderTypeBuffer instance;
	
	public static OutlineRenderTypeBuffer getInstance() {
		if (instance == null) {
			instance = new OutlineRenderTypeBuffer();
		}
		return instance;
	}
	
    OutlineRenderTypeBufferPhase defaultBuffer = new OutlineRenderTypeBufferPhase();

    public OutlineRenderTypeBuffer() {
    	
    }

    @Override
    public IVertexBuilder getBuffer(net.minecraft.client.renderer.RenderType type) {
        return defaultBuffer.getBuffer(type);
    }

    public void draw() {
        defaultBuffer.func_228461_a_();
    }
    
    private static class OutlineRenderTypeBufferPhase extends IRenderTypeBuffer.Impl
    {
        protected OutlineRenderTypeBufferPhase() {
            // Starts with capacity 256; the consumer given with the map has an empty body, so it
            // adds nothing to the map.
            super(new BufferBuilder(256),
                    (Map) Util.func_200696_a(new Object2ObjectLinkedOpenHashMap(), e -> {

                    }));
        }
    }
}
