package com.synotor.trafficsim.simulation.vehicles;

import com.synotor.trafficsim.config.CommonConfigValues;

import java.util.Collection;

/**
 * <p>Severals things can cause a vehicle to stop. An object of this type stores one reason a vehicle might stop.
 * A vehicle can have multiple stop reason objects. If a stop reason is stopping you a long time they can be
 * ignored.</p>
 *
 */
public abstract class StopReason
{

    /* ------------------------------ STATICS ------------------------------ */

    /**
     * Creates a player stop reason in the list of stop reasons if not present for the player and adds it to the
     * Collection. Then returns the stop reason.
     *
     * @param stopReasons The current list of stop reasons
     * @param playerName The name of the player to create a stop reason for if not already in list
     *
     * @return The player stop reason for the player
     */
    public static PlayerStopReason createPlayerStopReasonIfAbsent(Collection<StopReason> stopReasons, String playerName) {
        // At most one PlayerStopReason exists per player name. An existing one is returned, so its
        // tick counters carry on.
        for (StopReason sr : stopReasons) {
            if (sr instanceof PlayerStopReason playerStopReason) {
                if (playerStopReason.playerName.equals(playerName)) {
                    return playerStopReason;
                }
            }
        }

        // - Create stop reason for player
        PlayerStopReason playerStopReason = new PlayerStopReason(playerName);
        // Adds to the passed collection itself.
        stopReasons.add(playerStopReason);

        return playerStopReason;
    }

    /* ------------------------------ INSTANCE INSTANCES ------------------------------ */

    /**
     * - Reset when driving
     */
    private int ticksStopped = 0;

    /**
     * - Reset when starts stopping (has a speed of 0)
     */
    private int ticksDriving = 0;

    /**
     * - Counted while the stop reason is ignored
     */
    private int ticksIgnored = 0;

    /**
     * If this stop reason was ignored
     */
    private boolean ignored = false;

    /* ------------------------------ METHODS ------------------------------ */

    /**
     * Called before {@link #tryResetTicksStopped()} as that will reset this value if it resets ticks stopped
     */
    public final void incrementTicksStopped() {
        // Call this on each stopped tick before tryResetTicksStopped, which is the only place
        // ticksStopped returns to zero.
        this.ticksStopped++;
    }

    /**
     * Only called when the stop reason is ignored not before trying to ignore.
     */
    public final void incrementTicksIgnored() {
        this.ticksIgnored++;
    }

    /**
     * Counts the ticks the vehicle has been driving, resetting the count when the vehicle stops
     */
    public final void updateTicksDriving(double speed) {
        // Only a speed of exactly 0 counts as stopped. Any other value, including a negative one,
        // counts as driving.
        if (speed == 0) {
            // Vehicle is now stopped so reset this to zero
            this.ticksDriving = 0;
        }
        else {
            this.ticksDriving++;
        }
    }

    /**
     * <p>If the vehicle is currently driving then reset the ticks stopped to zero.</p>
     * <p>The stop reason can also be ignored when the reason is stopping the vehicle for longer than desired.
     * Therefore the vehicle must be driving for a set number of ticks before this method resets ticks stopped and
     * returns true.</p>
     * @return Whether this stop reason reset the ticks stopped (for logging purposes).
     */
    public boolean tryResetTicksStopped() {
        // 30 ticks is 1.5 seconds at 20 ticks per second, so brief rolling between stops does not
        // clear the stopped count.
        final int TICKS_DRIVING_BEFORE_RESET = 30;
        // An ignored reason never gets its ticks stopped reset
        if (!ignored && ticksDriving >= TICKS_DRIVING_BEFORE_RESET) {
            ticksStopped = 0;
            return true;
        }
        return false;
    }

    /**
     * If the stop time is more than {@link #getMaxStopTimeTicks()} then the stop reason is marked as ignored
     * and will not be allowed to stop the vehicle again.
     *
     * @return Whether the action was successful i.e. the ticks stopped was higher than the max time.
     */
    public final boolean tryToIgnore() {
        // The test is strictly greater: with a limit of 200, the reason is ignored from the 201st
        // stopped tick. Once set, ignored is never cleared.
        if (getMaxStopTimeTicks() < ticksStopped) {
            ignored = true;
            return true;
        }
        return false;
    }

    public boolean wasIgnored() {
        return this.ignored;
    }

    public final boolean shouldBeRemoved() {
        final int MAX_TICKS_IGNORED = 200;
        // 200 ticks is 10 seconds at 20 ticks per second. ticksIgnored is never reset, so it only
        // grows until removal.
        return ignored && ticksIgnored >= MAX_TICKS_IGNORED;
    }

    /**
     * The number of ticks this stop reason can stop the vehicle for before the vehicle ignores this stop reason.
     * @return Number of ticks before ignored
     */
    public abstract int getMaxStopTimeTicks();

    /* ------------------------------ STOP REASONS ------------------------------ */

    /**
     * Caused by a pedestrian
     */
    public static class PlayerStopReason extends StopReason {

        /**
         * The name of the pedestrian
         */
        public final String playerName;

        public PlayerStopReason(String playerName) {
            this.playerName = playerName;
        }

        @Override
        public int getMaxStopTimeTicks() {
            // Config value is in seconds, 20 ticks per second
            return CommonConfigValues.maxVehicleYieldTimeToPedestrian * 20;
        }
    }

}
