package com.synotor.cmf.client.obj;

import java.util.List;

// Represents a list of renderable objects which make up a model.
public class RawModel {

    private final List<RenderableObject> renderableObjects;

    /**
     * Stores the caller's list itself, so the caller's later changes show through the getter.
     */
    public RawModel(List<RenderableObject> renderableObjects) {
        this.renderableObjects = renderableObjects;
    }

    public List<RenderableObject> getRenderableObjects() {
        return renderableObjects;
    }

}
