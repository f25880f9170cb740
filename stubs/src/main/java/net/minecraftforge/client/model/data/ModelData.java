// Stand-in for Forge 47 (net.minecraftforge.client.model.data.ModelData); not the real Forge class.
package net.minecraftforge.client.model.data;

import java.util.Map;

/**
 * Extra data a block model is drawn with; EMPTY holds none.
 */
public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());

    private final Map<String, Object> properties;

    private ModelData(Map<String, Object> properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        return "ModelData" + this.properties;
    }
}
