/*
 * Pairs a data object with a conversion function and keeps the converted result until the object
 * is changed. mutateDataObject changes the object and clears the stored result, so the next
 * toObject call rebuilds it.
 */
package com.synotor.trafficsim.client.preview;

import com.synotor.trafficsim.util.worldSavedData.MutableDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.util.function.Function;

public class CachedTSDataObject<S extends TSDataObject, T> {

    private final S dataObject;
    private final Function<S, T> toObject;

    /**
     * Cached result from toObject(). This can be invalidated with mutateDataObject().
     */
    private T cachedResult;

    public CachedTSDataObject(S dataObject, Function<S, T> toObject) {
        this.dataObject = dataObject;
        this.toObject = toObject;
    }

    /**
     * @return Cached result from the to object function
     */
    public T toObject() {
        // Null means not yet computed. If the function itself returns null, every call applies it
        // again.
        if (cachedResult == null) {
            cachedResult = toObject.apply(dataObject);
        }
        return cachedResult;
    }

    public void mutateDataObject(MutableDataObject.Mutation mutation, Object input) {
        // Objects that are not MutableDataObject are left unchanged and keep their cached result.
        if (dataObject instanceof MutableDataObject) {
            ((MutableDataObject) dataObject).mutate(mutation, input);
            cachedResult = null;
        }
    }

    public S getDataObject() {
        return dataObject;
    }
}
