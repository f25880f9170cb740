/*
 * Holds AI settings: an intelligence tier fixed at construction and an aggressiveness value that
 * starts at 0 and can be changed later.
 */
package com.synotor.trafficsim.simulation.pathing.decisionmaking;

public class AIProperties {
    private AIIntelligence intelligence;

    public enum AIIntelligence {
        WEAK(0),
        MEDIUM(1),
        STRONG(2);

        private final byte strength;

        AIIntelligence(int strength) {
            this.strength = (byte) strength;
        }

        /**
         * Compares stored strengths, not enum order; e.g. STRONG against MEDIUM gives 2 >= 1,
         * true, and any tier is better or equal to itself.
         */
        public boolean isBetterOrEqualTo(AIIntelligence other) {
            return this.strength >= other.strength;
        }
    }

    private float aggressiveness = 0;

    public AIProperties(AIIntelligence intelligence) {
        this.intelligence = intelligence;
    }

    public AIIntelligence getIntelligence() {
        return intelligence;
    }

    public float getAggressiveness() {
        return aggressiveness;
    }

    /**
     * Stores any float as given, with no range check.
     */
    public void setAggressiveness(float aggressiveness) {
        this.aggressiveness = aggressiveness;
    }
}
