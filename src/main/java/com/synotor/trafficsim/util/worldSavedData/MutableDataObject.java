/*
 * Lets a saved-data object take in-place changes chosen by a Mutation kind, with default helpers
 * that copy a Transform into a TransformDataObject or apply a list of values to an existing list
 * element by element. Implementers dispatch on the Mutation in mutate. getMutable returns null
 * unless an implementer overrides it.
 */
package com.synotor.trafficsim.util.worldSavedData;

import com.synotor.trafficsim.util.java.ListUtil;
import com.synotor.trafficsim.util.math.Transform;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.TransformDataObject;

import java.util.List;
import java.util.function.BiConsumer;

public interface MutableDataObject {

    public enum Mutation {
        TRANSFORM, YIELD_NODE_POSITIONS, TRAFFIC_LIGHTS_TO_YIELD_TO, OUTGOING_ROAD_SEGMENTS_POSITIONS, OUTGOING_ROAD_SEGMENTS_TRANSFORMS, X_Y_Z_INT, CONTROLLABLE_POSITIONS
    }

    public void mutate(Mutation mutation, Object value);

    public default <T> T getMutable(Mutation mutation, Class<T> clazz) {
        return null;
    }

    public default void mutateTransform(TransformDataObject dO, Object value) {
        // A value that is not a Transform is ignored, leaving dO unchanged.
        if (value instanceof Transform newTransform) {
            dO.xOffset = newTransform.xOffset;
            dO.yOffset = newTransform.yOffset;
            dO.zOffset = newTransform.zOffset;
            dO.xRotation = newTransform.xRotation;
            dO.yRotation = newTransform.yRotation;
            dO.zRotation = newTransform.zRotation;
        }
    }

    public default <T, U> void mutateList(Object value, Class<U> valuesClass, List<T> listToChange, BiConsumer<T, U> onEach) {
        // If ListUtil.isListOfTypeAndSize rejects value for this target size and valuesClass, the
        // method returns and the target list is left untouched.
        if (!ListUtil.isListOfTypeAndSize(value, listToChange.size(), valuesClass))
            return;

        List<U> inputList = (List<U>) value;

        // Entries are paired by index: onEach gets the i-th target element and the i-th input, so
        // a two-item list calls onEach twice.
        for (int i = 0; i < listToChange.size(); i++)
            onEach.accept(listToChange.get(i), inputList.get(i));
    }

}
