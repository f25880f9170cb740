/*
 * Pairs a message text with one of three kinds: neutral, final result or exception. The named
 * factories all go through of, and the private constructor makes of the only way to build one.
 */
package com.synotor.trafficsim.simulation.program.executables;

public class ExeMessage {

    private final String message;
    private final Type type;

    public static ExeMessage neutral(final String message) {
        return of(message, Type.NEUTRAL);
    }

    public static ExeMessage finalResult(final String message) {
        return of(message, Type.FINAL_RESULT);
    }

    public static ExeMessage exception(final String message) {
        return of(message, Type.EXCEPTION);
    }

    public static ExeMessage of(final String message, final Type type) {
        return new ExeMessage(message, type);
    }

    private ExeMessage(final String message, final Type type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return this.message;
    }

    public Type getType() {
        return this.type;
    }

    /**
     * The kind is the only thing that distinguishes the factories; the text is stored exactly as
     * given.
     */
    public enum Type {
        NEUTRAL,
        FINAL_RESULT,
        EXCEPTION;
    }

}
