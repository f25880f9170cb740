/*
 * Pairs a value with a message, either of which may be null; both are fixed at construction, so
 * callers can return a value, a message or both.
 */
package com.synotor.trafficsim.simulation.program.executables;

import javax.annotation.Nullable;

public class UncertainResult<T> {
    @Nullable
    private final T value;
    @Nullable
    private final ExeMessage message;

    public UncertainResult(T value, ExeMessage message){
        this.value = value;
        this.message = message;
    }
    public T getValue(){ return value; }
    public ExeMessage getMessage(){ return message; }
}
