/*
 * Holds one request between two moving obstacles, with a state that starts pending and is then
 * accepted or rejected, plus a one-way expired flag. Each tick only ages links that have been
 * decided: accepted ones expire after the subclass's getAutoExpirationTicks, rejected ones after
 * 200 ticks, and otherwise the subclass's checkExpired may end them early. Equality is by concrete
 * class and sender identifier, so VehicleCommunicationHandler refuses a second request of the same
 * kind from the same sender. Subclasses supply the expiry rules and whether the receiver may be
 * ignored as an obstacle once accepted.
 */
package com.synotor.trafficsim.simulation.vehicles.communication;

import com.synotor.trafficsim.simulation.collision.MovingObstacle;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;

public abstract class VehicleCommunicationLink {

    private enum CommunicationLinkState {
        PENDING, ACCEPTED, REJECTED
    }

    /**
     * Only setAccepted and setRejected change this, and nothing here returns it to PENDING.
     */
    private CommunicationLinkState state = CommunicationLinkState.PENDING;
    /**
     * Counts ticks since the state left PENDING; it is not reset when the state switches between
     * accepted and rejected.
     */
    private int ticksNotPending = 0;
    /**
     * Once set it is never cleared, and tick stops doing anything.
     */
    private boolean expired = false;

    protected final MovingObstacle sender;
    protected final MovingObstacle receiver;

    public VehicleCommunicationLink(MovingObstacle sender, MovingObstacle receiver) {
        this.sender = sender;
        this.receiver = receiver;
    }

    public final void tick() {
        // While pending, neither the timeout nor checkExpired runs, so an undecided link never
        // expires on its own.
        if (state == CommunicationLinkState.PENDING || expired) return;

        ticksNotPending++;

        // For example, an accepted link whose subclass returns 300 expires on its 300th decided
        // tick, while a rejected link always lasts 200 ticks, whatever the subclass says.
        if ((isAccepted() && ticksNotPending >= getAutoExpirationTicks())
                || (isRejected() && ticksNotPending >= 200)) {
            expired = true;
        }

        // The subclass condition is consulted only when the timeout has not already fired.
        if (!expired) {
            expired = checkExpired();
        }
    }

    protected abstract boolean checkExpired();

    /**
     * Decides the link for this tick from ego's (the receiver's) view of the sender. Links whose
     * state the handler works out itself leave it as it is.
     */
    protected UpdateResult update(Vehicle ego, Vehicle sender) {
        return UpdateResult.UNCERTAIN_RESULT;
    }

    /**
     * Lifetime, in ticks, of an accepted link.
     */
    protected abstract int getAutoExpirationTicks();

    /**
     * VehicleCommunicationHandler.canObstacleBeIgnored uses this on sent links, so the sender may
     * pass through the receiver once the link is accepted and not expired.
     */
    public abstract boolean ignoreObstacleWhenAccepted();

    public boolean isAccepted() {
        return this.state == CommunicationLinkState.ACCEPTED;
    }

    public void setAccepted() {
        this.state = CommunicationLinkState.ACCEPTED;
    }

    public boolean isRejected() {
        return this.state == CommunicationLinkState.REJECTED;
    }

    public void setRejected() {
        this.state = CommunicationLinkState.REJECTED;
    }

    public boolean isExpired() {
        return expired;
    }

    public MovingObstacle getSender() {
        return sender;
    }

    public MovingObstacle getReceiver() {
        return receiver;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || !(obj instanceof VehicleCommunicationLink)) return false;
        VehicleCommunicationLink other = (VehicleCommunicationLink) obj;
        // An exact class match keeps different link kinds from the same sender apart.
        if (this.getClass() != other.getClass()) return false;

        // Receiver and state play no part, so two requests from one sender count as duplicates.
        return sender.getObstacleIdentifier().equals(other.sender.getObstacleIdentifier());
    }

    @Override
    public int hashCode() {
        // Built from the same class and sender identifier as equals, so equal links hash alike.
        return 31 * getClass().hashCode() + sender.getObstacleIdentifier().hashCode();
    }

}
