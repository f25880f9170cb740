package com.synotor.trafficsim.client.render.worldrenderers;

import com.synotor.cmf.client.render.ISimpleRenderer;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.BlockPos;

import java.lang.reflect.Constructor;

/**
 * WorldRenderer. Used to create renderers at a specified origin.
 */
public abstract class WorldRenderer {

    protected final BlockPos origin;

    /**
     * Constructor for the WorldRenderer.
     * 
     * @param origin The blockPos this renderer relates to in the world.
     */
    protected WorldRenderer(BlockPos origin) {
        this.origin = origin;
    }

    /**
     * Decodes the given PacketBuffer into the relevant WorldRenderer.
     * 
     * @param buffer Buffer to decode
     * @return Decoded WorldRenderer
     */
    public static WorldRenderer decode(PacketBuffer buffer) {
        String className = buffer.readUTF();
        BlockPos origin = buffer.readBlockPos();
        try {
            // Only instantiate WorldRenderer subclasses named by the packet
            Class<?> rendererClass = Class.forName(className, false, WorldRenderer.class.getClassLoader());
            if(!WorldRenderer.class.isAssignableFrom(rendererClass))
                return null;
            Constructor<?> constructor = rendererClass.getConstructor(BlockPos.class);
            WorldRenderer renderer = (WorldRenderer)constructor.newInstance(origin);
            renderer._decode(buffer);
            return renderer;
        } catch(Exception e) { e.printStackTrace(); }
        return null;
    }

    /**
     * Renders the things to the renderer
     * 
     * @param renderer Renderer to render things with
     * @param partialTicks deltaTime between ticks
     */
    public abstract void render(ISimpleRenderer renderer, float partialTicks);

    /**
     * Encodes this WorldRenderer into the given buffer.
     * 
     * @param buffer Buffer to encode into
     */
    public void encode(PacketBuffer buffer) {
        buffer.writeUTF(getClass().getCanonicalName());
        buffer.writeBlockPos(origin);
    }

    /**
     * Decodes data relevant to the given WorldRenderer
     * 
     * @param buffer Buffer to read data from
     */
    protected abstract void _decode(PacketBuffer buffer);

    /**
     * Returns the origin BlockPos for this WorldRenderer
     * 
     * @return Origin BlockPos
     */
    public BlockPos getOrigin() {
        return origin;
    }
}
