/*
 * Lists five ways to test one string against another, each with a short display symbol; next()
 * steps through them in declaration order and compare() applies the chosen test.
 */
package com.synotor.trafficsim.simulation.program.executables.base;

public enum TextEquality {

    CONTAINS("ᴀ⊆"), EQUAL("ᴀ="), CONTAINS_IGNORE_CASE("⊆"), EQUAL_IGNORE_CASE("="), REGEX("R");

    private String symbol;

    TextEquality(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Returns the following constant and wraps from the last to the first, so REGEX gives
     * CONTAINS.
     */
    public TextEquality next() {
        for(int i = 0; i < values().length - 1; i++) {
            if(values()[i] == this){
                return values()[i+1];
            }
        }
        return values()[0];
    }

    /**
     * a is the tested text and b the searched text or pattern; REGEX needs all of a to match b.
     */
    public boolean compare(String a, String b) {
        if(this == CONTAINS) {
            return a.contains(b);
        }
        if(this == EQUAL) {
            return a.equals(b);
        }
        if(this == CONTAINS_IGNORE_CASE) {
            return a.toLowerCase().contains(b.toLowerCase());
        }
        if(this == EQUAL_IGNORE_CASE) {
            return a.equalsIgnoreCase(b);
        }
        if(this == REGEX) {
            return a.matches(b);
        }
        return false;
    }

    public String getSymbol() {
        return symbol;
    }
}
