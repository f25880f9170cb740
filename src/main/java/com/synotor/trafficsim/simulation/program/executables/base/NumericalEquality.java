/*
 * Numeric comparison operators with display symbols, which a button cycles through and which are
 * evaluated on doubles.
 */
package com.synotor.trafficsim.simulation.program.executables.base;

public enum NumericalEquality {

    LESS("<"), LESS_EQUAL("\u2264"), EQUAL("="), GREATER_EQUAL("\u2265"), GREATER(">"), MODULO("%");

    private String symbol;

    NumericalEquality(String symbol){
        this.symbol = symbol;
    }

    /**
     * Returns the next constant in declaration order. The loop stops before the last index, so
     * MODULO falls through and wraps to LESS.
     */
    public NumericalEquality next(){
        for(int i = 0; i < NumericalEquality.values().length - 1; i++){
            if(NumericalEquality.values()[i] == this){
                return NumericalEquality.values()[i + 1];
            }
        }
        return NumericalEquality.values()[0];
    }

    /**
     * Widens both ints to double and reuses the double comparison.
     */
    public boolean compare(int comparand, int compareTo){
        return compare((double) comparand, (double) compareTo);
    }

    public boolean compare(double comparand, double compareTo){
        // True when comparand is a whole multiple of compareTo: 10 and 5 give true, 7 and 5 give
        // false. A zero divisor yields NaN, which is unequal to 0, so the result is false.
        if(this == MODULO){
            return (comparand % compareTo) == 0;
        }
        if(this == LESS){
            return (comparand < compareTo);
        }
        if(this == LESS_EQUAL){
            return (comparand <= compareTo);
        }
        if(this == EQUAL){
            return (comparand == compareTo);
        }
        if(this == GREATER_EQUAL){
            return (comparand >= compareTo);
        }

        // Every other constant is handled above, so only GREATER reaches here.
        return (comparand > compareTo);
    }

    public String getSymbol() {
        return symbol;
    }
}
