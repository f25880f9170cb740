// Stand-in for the API of another mod (com.synotor.ivapi, the IV vehicle mod): not the real thing. A plain re-creation of what the project calls.
package com.synotor.ivapi.handlers;

import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.world.WrapperWorld;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers questions about the other mod's vehicle entities. The other mod keeps one card per
 * vehicle entity it has in a world; without that mod no entity has one, so none is a vehicle.
 */
public final class IVVehicleHandler {

    /**
     * Cards of the other mod's vehicles, by entity id.
     */
    private static final Map<Integer, VehicleInfoCard> CARDS = new HashMap<>();

    private IVVehicleHandler() {}

    /**
     * A vehicle that drives by itself, i.e. one that has a card and is not towed by another.
     */
    public static boolean isVehicle(WrapperEntity entity) {
        return CARDS.containsKey(entity.getId()) && !isTowedVehicle(entity);
    }

    /**
     * A vehicle whose card is among the trailers of another vehicle's card.
     */
    public static boolean isTowedVehicle(WrapperEntity entity) {
        VehicleInfoCard card = CARDS.get(entity.getId());
        if (card == null) return false;
        for (VehicleInfoCard other : CARDS.values()) {
            if (other != card && other.getAllTrailers().contains(card)) return true;
        }
        return false;
    }

    /**
     * Null when the entity is not one of the other mod's vehicles.
     */
    public static VehicleInfoCard getVehicleInfoCard(WrapperWorld world, int entityId) {
        return CARDS.get(entityId);
    }
}
