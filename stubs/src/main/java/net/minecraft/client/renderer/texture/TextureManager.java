// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.texture.TextureManager); not the real game class.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Keeps the textures registered at run time under their locations.
 */
public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();

    /** register(String, DynamicTexture): stored under "dynamic/<name>_<n>", n counting from 1 per name */
    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        Integer count = this.prefixRegister.get(name);
        if (count == null) {
            count = 1;
        } else {
            count = count + 1;
        }
        this.prefixRegister.put(name, count);
        ResourceLocation location = new ResourceLocation(String.format(Locale.ROOT, "dynamic/%s_%d", name, count));
        DynamicTexture previous = this.byPath.put(location, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
        return location;
    }

    /** release */
    public void m_118513_(ResourceLocation location) {
        DynamicTexture texture = this.byPath.remove(location);
        if (texture != null) {
            texture.close();
        }
    }
}
