package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.trafficsim.entity.Passenger;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartSeat;

/**
 * One seat of a vehicle: where it sits (the seat part, relative to the vehicle, unrotated) and who
 * sits in it. An empty seat holds a null passenger.
 */
public class Seat {

    public final VehiclePartSeat position;
    private Passenger passenger;

    public Seat(VehiclePartSeat position) {
        this(position, null);
    }

    public Seat(VehiclePartSeat position, Passenger passenger) {
        this.position = position;
        this.passenger = passenger;
    }

    public Passenger getPassenger() {
        return passenger;
    }

    public void setPassenger(Passenger passenger) {
        this.passenger = passenger;
    }
}
