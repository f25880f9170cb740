/*
 * Stores a traffic light controller's controllable block positions as a list that can be built
 * from a live controller, encoded and decoded as a count followed by the entries, and changed
 * through mutations.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables;

import com.synotor.cmf.network.DataCoder;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3i;
import com.synotor.trafficsim.simulation.trafficlights.TrafficLightController;
import com.synotor.trafficsim.util.worldSavedData.MutableDataObject;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3iDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrafficLightControllerSchematicDataObject implements TSDataObject, MutableDataObject {

    public List<Vector3iDataObject> controllables = new ArrayList<>();

    public TrafficLightControllerSchematicDataObject() {
    }

    /**
     * Wraps each controllable position of the controller in its own data object, keeping the
     * controller's order.
     */
    public TrafficLightControllerSchematicDataObject(TrafficLightController controller) {
        for (BlockPos bp : controller.getControllables())
            this.controllables.add(new Vector3iDataObject(bp));
    }

    public TrafficLightControllerSchematicDataObject(DataCoder dataIn) throws IOException {
        this.decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // The count comes first so decode knows how many entries follow; for example, two
        // positions write 2 and then two encoded positions.
        dataOut.writeInt(this.controllables.size());
        for (Vector3iDataObject dO : this.controllables)
            dO.encode(dataOut);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        // Reads in the same layout encode writes; a count of zero reads no entries.
        int controllablesSize = dataIn.readInt();
        for (int i = 0; i < controllablesSize; i++)
            this.controllables.add(new Vector3iDataObject(dataIn));
    }

    @Override
    public void mutate(Mutation mutation, Object input) {
        // Any other mutation is ignored.
        if (mutation == Mutation.CONTROLLABLE_POSITIONS) {
            // The lambda updates an existing entry from the new value through the X_Y_Z_INT
            // mutation.
            this.mutateList(input, Vector3i.class, this.controllables, (o, n) -> o.mutate(Mutation.X_Y_Z_INT, n));
        }
    }
}
