/*
 * Holds one game ResourceLocation, either taken as given or built from a namespace and path, and
 * returns it through self.
 */
package com.synotor.cmf.util;

import net.minecraft.resources.ResourceLocation;

public class WrapperResourceLocation {
    
    private ResourceLocation instance;

    /** External Constructor */
    public WrapperResourceLocation(ResourceLocation instance) {
        this.instance = instance;
    }

    /** Internal Constructor */
    public WrapperResourceLocation(String namespace, String path) {
        this.instance = new ResourceLocation(namespace, path);
    }

    public ResourceLocation self() {
        return this.instance;
    }
}
