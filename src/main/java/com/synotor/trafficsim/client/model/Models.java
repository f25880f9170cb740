/*
 * Loads the built-in person and node models from bundled OBJ assets into static fields, so
 * loadBakedInModels must run before PERSON or NODE is read. Each load has its own try block: a
 * failure prints its stack trace and leaves that field null, while the other model still loads.
 */
package com.synotor.trafficsim.client.model;

import com.synotor.cmf.client.obj.OBJLoader;
import com.synotor.cmf.client.obj.RenderableObject;
import com.synotor.cmf.util.FileUtil;
import com.synotor.trafficsim.TrafficSimulator;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Models {
    public static PersonModel PERSON;
    public static List<RenderableObject> NODE;

    public static void loadBakedInModels(){
        try {
            BufferedReader personObj = FileUtil.getFileFromAssets(TrafficSimulator.getInstance().getClass(), "trafficsim/models/entity/person.obj");
            PERSON = new PersonModel(OBJLoader.loadObjModel(personObj));
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            BufferedReader nodeModel = FileUtil.getFileFromAssets(TrafficSimulator.getInstance().getClass(), "trafficsim/models/block/node.obj");
            NODE = renderableObjectsFrom(OBJLoader.loadObjModel(nodeModel).values());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Flattens the objects of all groups into one new list, group by group in the collection's
     * iteration order; an empty collection gives an empty list.
     */
    public static List<RenderableObject> renderableObjectsFrom(Collection<ModelGroup> modelGroups){
        List<RenderableObject> result = new ArrayList<>();
        for (ModelGroup group : modelGroups){
            result.addAll(group.getRenderableObjects());
        }
        return result;
    }
}
