/*
 * Draws outline boxes and lines into the world. renderLineBox and renderLine take a vertex builder
 * from the shared OutlineRenderTypeBuffer and write vertices through the renderer's pose stack.
 * They then call draw and set the line width back to 1, so the width they were given applies only
 * to that call. renderBox begins and ends a quad batch on the global tessellator. drawLine appends
 * the same pair of raised vertices to a given buffer but does not submit it.
 */
package com.synotor.cmf.client.render;

import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.IVertexBuilder;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.util.math.Color4f;
import com.synotor.trafficsim.util.math.MathUtil;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.math.vector.Matrix4f;

import org.lwjgl.opengl.GL11;

public class RenderWorld {

    public static void renderLineBox(ISimpleRenderer renderer, AxisAlignedBB bb, Color4f color, int lineWidth) {
		// Set here because the lines are submitted by the draw call below, before the width is
		// restored.
		RenderSystem.lineWidth(lineWidth);
		

		IVertexBuilder buffer = OutlineRenderTypeBuffer.getInstance().getBuffer(net.minecraft.client.renderer.RenderType.field_228614_Q_);
		

		WorldRenderer.func_228430_a_(renderer.getMatrixStack(), buffer, bb.self(), color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
 
		// Submits the box written to the shared buffer; this has to happen while the chosen line
		// width is still in effect.
		OutlineRenderTypeBuffer.getInstance().draw();
	
		RenderSystem.lineWidth(1);
	}
    
    public static void renderBox(ISimpleRenderer renderer, Vector3d c1, Vector3d c2, Color4f color) {
    	renderer.getMatrixStack().func_227866_c_().func_227870_a_();
        BufferBuilder bb = Tessellator.func_178181_a().func_178180_c();
        // Opens a batch in GL_QUADS mode; the tessellator call at the end of the method closes it.
        bb.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);

        // Index 0 is used as the minimum corner and index 1 as the maximum corner.
        Vector3d[] minMax = MathUtil.createMinMax(c1, c2);
        Vector3d min = minMax[0];
        Vector3d max = minMax[1];
        
        // Extent on each axis is max minus min; for example, a min x of 1 and a max x of 3 give a
        // width of 2.
        double width = max.x - min.x;
        double height = max.y - min.y;
        double depth = max.z - min.z;
           
        Tessellator.func_178181_a().func_78381_a();
    }

	/**
	 * Public entry point; it passes the renderer's pose stack to the private overload.
	 */
	public static void renderLine(ISimpleRenderer renderer, Vector3d vecStart, Vector3d vecEnd, Color4f color, int lineWidth) {
		renderLine(renderer.getMatrixStack(), vecStart, vecEnd, color, lineWidth);
	}
    
    private static void renderLine(MatrixStack matrixStack, Vector3d vecStart, Vector3d vecEnd, Color4f color, int lineWidth) {
    	// get the instance
    	
        IVertexBuilder bufferbuilder = OutlineRenderTypeBuffer.getInstance().getBuffer(net.minecraft.client.renderer.RenderType.field_228614_Q_);
        
        // set width
		RenderSystem.lineWidth(lineWidth);
		
		// This one matrix transforms both vertices, so the segment follows whatever the caller has
		// applied to the stack.
		final Matrix4f matrix = matrixStack.func_227866_c_().func_227870_a_();
		
		// both ends are raised slightly above the given positions
		bufferbuilder.func_227888_a_(matrix, (float) vecStart.x, (float) vecStart.y + 0.05F, (float) vecStart.z).func_227885_a_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha()).func_181675_d();
		// For example, an end at y = 64 is written at y = 64.05; each coordinate is cast to float
		// before the offset is added.
		bufferbuilder.func_227888_a_(matrix, (float) vecEnd.x, (float) vecEnd.y + 0.05F, (float) vecEnd.z).func_227885_a_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha()).func_181675_d();
 
		// Flushes right away, so each call submits its own segment with its own width.
		OutlineRenderTypeBuffer.getInstance().draw();
		
        // reset width
		RenderSystem.lineWidth(1);
    }
 
    // adds a line segment, raised slightly, to the buffer
    private static void drawLine(Matrix4f matrix, BufferBuilder buffer, Vector3d p1, Vector3d p2, Color4f color) {
        // Only appends the two vertices; the caller must begin and finish the buffer.
        buffer.func_227888_a_(matrix, (float) p1.x, (float) p1.y + 0.05F, (float) p1.z).func_227885_a_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha()).func_181675_d();
        buffer.func_227888_a_(matrix, (float) p2.x, (float) p2.y + 0.05F, (float) p2.z).func_227885_a_(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha()).func_181675_d();
    }
}
