/*
 * Holds a model's groups together with a per-group offset transform and origin point, all keyed by
 * group name. Groups arrive through tryApplyModelParts, which takes them only when the given name
 * equals the one stored by setModelName, so the name must be set first. Offsets and origins live
 * in maps apart from the groups and may hold names that have no group. Some getters create and
 * store a default value the first time a name is asked for.
 */
package com.synotor.trafficsim.client.model;

import com.synotor.cmf.client.obj.RenderableObject;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.util.math.Transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ModelStack {
    /**
     * An existing stack comes back unchanged; null gives a fresh, empty stack.
     */
    public static ModelStack createIfAbsent(ModelStack modelStack){
        return modelStack != null ? modelStack : new ModelStack();
    }

    private Map<String, ModelGroup> modelGroups = new HashMap<>();
    private Map<String, Transform> modelGroupOffset = new HashMap<>();
    private Map<String, Vector3d> modelGroupOrigin = new HashMap<>();

    private String modelName = "";

    public ModelStack(){

    }

    /**
     * The given map replaces the current groups outright rather than merging with them; when the
     * names differ, the current groups stay as they are.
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
     * A missing group gets a new Transform that is not stored, so edits to it are lost. A present
     * group gets its stored offset, which is created and stored on first request so later edits to
     * it persist.
     */
    public Transform getGroupOffset(String groupName){
        ModelGroup group = this.modelGroups.get(groupName);
        if (group == null)
            return new Transform(); //Return an empty transform if the group isn't present
        return this.modelGroupOffset.computeIfAbsent(groupName, (key) -> new Transform());
    }

    /**
     * Returns the stored offset of the first matching group that has one. Matches follow HashMap
     * order, so when several groups match and have offsets, which one wins is not fixed.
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

    public Vector3d getGroupOrigin(String groupName){
        // Asking for an unknown name stores a zero origin under that name, so the map grows with
        // every new name asked for.
        return this.modelGroupOrigin.computeIfAbsent(groupName, (key) -> new Vector3d(0.0, 0.0, 0.0));
    }


    /**
     * The box around the vertices of every group, as loaded, without group offsets. A stack with
     * no vertices gives an all-zero box.
     */
    public AxisAlignedBB getBounds(){
        // Starting min at the largest double and max at its negative means the first vertex read
        // sets both bounds.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (ModelGroup group : modelGroups.values()){
            for (RenderableObject object : group.getRenderableObjects()){
                // Eight floats per vertex, the position first; absolute reads leave the buffer
                // position alone.
                for (int i = 0; i + 2 < object.vertices.limit(); i += 8){
                    minX = Math.min(minX, object.vertices.get(i));
                    minY = Math.min(minY, object.vertices.get(i + 1));
                    minZ = Math.min(minZ, object.vertices.get(i + 2));
                    maxX = Math.max(maxX, object.vertices.get(i));
                    maxY = Math.max(maxY, object.vertices.get(i + 1));
                    maxZ = Math.max(maxZ, object.vertices.get(i + 2));
                }
            }
        }
        // True only when no vertex was read, because min and max then still hold their starting
        // extremes.
        if (minX > maxX)
            return new AxisAlignedBB(0, 0, 0, 0, 0, 0);
        return new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
