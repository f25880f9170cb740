/*
 * Outcome of a program run, each with a numeric id. next() cycles FAILURE to SUCCESS to
 * CANCELLATION and back to FAILURE by declaration order, and byId maps an id back to its constant,
 * falling back to FAILURE.
 */
package com.synotor.trafficsim.simulation.program.executables;

public enum ProgramExitCode {
    FAILURE(0),
    SUCCESS(1),
    CANCELLATION(2);

    private final int id;

    ProgramExitCode(int id){
        this.id = id;
    }

    public ProgramExitCode next(){
        for(int i =0; i<values().length-1; i++){
            if(values()[i] == this){
                return values()[i + 1];
            }
        }
        return values()[0];
    }
    public ProgramExitCode byId(int id){
        for(ProgramExitCode c : values()){
            if(c.id == id) return c;
        }
        return FAILURE;
    }

    public int getId() {
        return id;
    }
}
