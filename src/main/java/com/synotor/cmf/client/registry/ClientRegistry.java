package com.synotor.cmf.client.registry;

import com.synotor.cmf.CommonModFoundation;
import com.synotor.cmf.client.KeyRegistry;
import com.synotor.cmf.client.render.CustomEntityRenderer;
import com.synotor.cmf.client.render.CustomTileEntityRenderer;
import com.synotor.cmf.client.render.WrapperEntityRenderer;
import com.synotor.cmf.client.render.WrapperTileEntityRenderer;
import com.synotor.cmf.entity.EntityRegistry;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.tileentity.TileEntityRegistry;
import com.synotor.cmf.tileentity.WrapperTileEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;

public class ClientRegistry
{
    /**
     * Registers a KeyBinding to the provided category, and assigns it the default key.
     * @see KeyRegistry#register(String, String, String, int)
     */
    public static void registerKey(CommonModFoundation.Mod mod, String keyID, @Nullable String keyCategory, int defaultKey)
    {
        // The category is passed before the key ID, the reverse of this method's parameter order.
        // It may be null.
        KeyRegistry.register(mod.getModId(), keyCategory, keyID, defaultKey);
    }

    /*
     * Binds the renderer to the block entity type registered under the wrapper's name.
     */
    public static void bindTileEntityRenderer(CommonModFoundation.Mod mod, WrapperTileEntity registryObject, WrapperTileEntityRenderer wrapperRenderer)
    {
        // Every renderer this factory builds wraps the same wrapperRenderer instance.
        BlockEntityRenderers.m_173590_(TileEntityRegistry.TYPES.get(registryObject.getName()).get(),
                context -> new CustomTileEntityRenderer(context, wrapperRenderer));
    }

    /*
     * Binds the renderer to the entity type registered under the wrapper's type name.
     */
    public static void registerEntityRenderingHandler(CommonModFoundation.Mod mod, WrapperEntity registryObject, WrapperEntityRenderer wrapperRenderer)
    {
        // The type is looked up by the wrapper type's name, so it must already be registered under
        // that name. Each renderer built here shares the same wrapperRenderer.
        EntityRenderers.m_174036_(EntityRegistry.TYPES.get(registryObject.getWrapperEntityType().name).get(),
                context -> new CustomEntityRenderer(context, wrapperRenderer));
    }
}
