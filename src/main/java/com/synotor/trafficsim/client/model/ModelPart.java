/*
 * Pairs the renderable objects of one model part with its ModelType. The list is stored as passed
 * in and handed back as is by getRenderableObjects.
 */
package com.synotor.trafficsim.client.model;

import com.synotor.cmf.client.obj.RenderableObject;

import java.util.List;

public class ModelPart {

    private final List<RenderableObject> renderableObjects;
    public final ModelType modelType;

    public ModelPart(ModelType modelType, List<RenderableObject> renderableObjects) {
        this.modelType = modelType;
        this.renderableObjects = renderableObjects;
    }

    public List<RenderableObject> getRenderableObjects() {
        return renderableObjects;
    }

}
