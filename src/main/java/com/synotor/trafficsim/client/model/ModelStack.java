package com.synotor.trafficsim.client.model;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.util.math.Transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ModelStack {
    /**
     * Returns the given stack unchanged, or a new empty stack when it is null.
     */
    public static ModelStack createIfAbsent(ModelStack modelStack){
        ModelStack newStack = modelStack != null ? modelStack : new ModelStack();
        return newStack;
    }

    private Map<String, ModelGroup> modelGroups = new HashMap<>();
    private Map<String, Transform> modelGroupOffset = new HashMap<>();
    private Map<String, Vector3d> modelGroupOrigin = new HashMap<>();

    private String modelName = "";

    public ModelStack(){

    }

    /**
     * Groups are replaced only when the name matches the one set through setModelName, so a stack
     * accepts only parts loaded for its own model. The map is kept as passed, not copied.
     */
    public void tryApplyModelParts(Map<String, ModelGroup> modelGroups, String modelName){
        if (!this.modelName.equals(modelName)){ //Check if the model name matches before applying the part
            return;
        }
        this.modelGroups = modelGroups;
    }

    public ModelGroup getModelGroup(String groupName){
        return this.modelGroups.get(groupName);
    }

    public List<ModelGroup> getModelGroups(Predicate<ModelGroup> filter){
        List<ModelGroup> result = new ArrayList<>();
        for (ModelGroup group : modelGroups.values()){
            if (filter.test(group))
                result.add(group);
        }
        return result;
    }

    /**
     * An unknown group gets a new Transform that is not stored. A known group's offset is created
     * and stored on first access, so edits to the returned object persist.
     */
    public Transform getGroupOffset(String groupName){
        ModelGroup group = this.modelGroups.get(groupName);
        if (group == null)
            return new Transform(); //Return an empty transform if the group isn't present
        return this.modelGroupOffset.computeIfAbsent(groupName, (key) -> new Transform());
    }

    /**
     * Returns the stored offset of the first matching group. HashMap iteration order decides which
     * one wins when several groups match and have offsets.
     */
    public Transform getOffset(Predicate<ModelGroup> filter){
        List<ModelGroup> groups = getModelGroups(filter);
        for (ModelGroup group : groups){
            if (this.modelGroupOffset.containsKey(group.getName())){
                return this.modelGroupOffset.get(group.getName());
            }
        }
        return new Transform(); //Return an empty transform if nothing is present
    }

    public void setGroupOffset(String groupName, Transform offset){
        this.modelGroupOffset.put(groupName, offset);
    }

    public void setGroupOrigin(String groupName, Vector3d origin){
        this.modelGroupOrigin.put(groupName, origin);
    }

    /**
     * A missing origin is stored as a zero vector on first access, so later calls return that same
     * object.
     */
    public Vector3d getGroupOrigin(String groupName){
        return this.modelGroupOrigin.computeIfAbsent(groupName, (key) -> new Vector3d(0.0, 0.0, 0.0));
    }


    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
