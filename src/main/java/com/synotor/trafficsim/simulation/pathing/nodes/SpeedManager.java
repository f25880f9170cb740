/*
 * Converts speeds between km/h, mph and metres per tick; each SpeedType routes its conversions to
 * the matching static methods, with km/h as the shared pivot unit.
 */
package com.synotor.trafficsim.simulation.pathing.nodes;

public final class SpeedManager {
    public enum SpeedType {
        KMH("km/h"),
        MPH("mph"),
        MPT("m/t");
        private final String prettyString;

        SpeedType(String prettyString) {
            this.prettyString = prettyString;
        }

        /**
         * KMH falls to the default branch and returns the speed unchanged, as does fromKMH below.
         */
        public double toKMH(double speed) {
            return switch (this) {
                case MPH -> mphToKMH(speed);
                case MPT -> mptToKMH(speed);
                default -> speed;
            };
        }

        public double fromKMH(double kmh) {
            return switch (this) {
                case MPH -> kmhToMPH(kmh);
                case MPT -> kmhToMPT(kmh);
                default -> kmh;
            };
        }

        public String getPrettyString() {
            return prettyString;
        }
    }
    /**
     * Converts meters/tick to km/h
     */
    public static double mptToKMH(double speedMPT) {
        // Multiplies by 20 ticks per second, then by 3.6 to get km/h; e.g. 1 m/t gives 72 km/h.
        return (speedMPT * 20d) * 3.6d;
    }
    /**
     * Converts km/h to meters/tick
     */
    public static double kmhToMPT(double speedKMH) {
        // Inverse of mptToKMH; e.g. 72 km/h gives 1 m/t.
        return (speedKMH / 3.6d) / 20d;
    }

    public static double kmhToMPH(double speedKMH) {
        return speedKMH * 0.621371;
    }

    public static double mphToKMH(double speedMPH) {
        return speedMPH * 1.609344;
    }

    public static final double FALL_BACK_SPEED_LIMIT_KMH = 50d;
}
