/*
 * Holds a fixed number of indexed slots, numbered 0 to size-1, and each slot pairs an optional
 * ModelStack with its own list of textures. Model slots start empty and are filled by
 * addModelIfAbsent or addModel. Texture lists exist from construction, so textures can be added to
 * a slot before it has a model.
 */
package com.synotor.trafficsim.client.model;

import com.synotor.trafficsim.pack.TSTexture;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultiModel {
    private final ModelStack[] modelStacks;
    private final List<TSTexture>[] textures;

    /**
     * Creates holder for this many parts
     */
    public MultiModel(int size) {
        this.modelStacks = new ModelStack[size];
        // Java cannot create a generic array directly, so a raw List array is created and assigned
        // unchecked.
        this.textures = new List[size];
        for (int i = 0; i < size; i++) {
            // Each slot gets its own list, so adding a texture at one index never affects another
            // index.
            textures[i] = new ArrayList<>();
        }
    }

    public void tryApplyModelParts(Map<String, ModelGroup> modelParts, String modelName) {
        // Empty slots are skipped, so parts are applied only to stacks that have been added.
        for (ModelStack model : modelStacks) {
            if (model != null)
                model.tryApplyModelParts(modelParts, modelName);
        }
    }

    public void addModelIfAbsent(int index) {
        if (modelStacks[index] == null)
            modelStacks[index] = new ModelStack();
    }

    public void addModel(int index, ModelStack model) {
        // This replaces any stack already at the index, and a null argument empties the slot.
        modelStacks[index] = model;
    }

    public void addTexture(int index, TSTexture tSTexture) {
        textures[index].add(tSTexture);
    }

    public ModelStack getModelAt(int index) {
        return modelStacks[index];
    }

    /**
     * Gets list of textures for the model at the given index
     */
    public List<TSTexture> getTexturesAt(int index) {
        return textures[index];
    }

    public int getSize() {
        return modelStacks.length;
    }

    public boolean isAllNull() {
        for (ModelStack model : modelStacks) {
            if (model != null)
                return false;
        }
        // This also returns true when the size is 0.
        return true;
    }
}
