/*
 * Bundles what an executable produced: a message, the port it targets and a list of output data.
 * An optional delay and a program exit code can be set afterwards through setters that return the
 * same object, so the calls can be chained.
 */
package com.synotor.trafficsim.simulation.program.executables;

import com.synotor.trafficsim.simulation.program.Port;

import java.util.List;

public class ExeResult {

    private final Port port;
    private final List<Object> data;
    private ExeMessage message;
    /**
     * Stays 0 unless setDelay is called.
     */
    private int delay = 0;
    /**
     * Null means no exit code has been set; getExitCode returns it unchanged.
     */
    private ProgramExitCode exitCode = null;

    public static ExeResult of(final ExeMessage message, final Port port, final List<Object> data) {
        return new ExeResult(message, port, data);
    }

    protected ExeResult(final ExeMessage message, final Port port, final List<Object> data) {
        this.message = message;
        this.port = port;
        // The caller's list reference is kept, so later changes to that list show through getData.
        this.data = data;
    }

    public int getDelay() {
        return this.delay;
    }

    public ExeResult setDelay(final int delay) {
        this.delay = delay;
        return this;
    }

    public ProgramExitCode getExitCode() {
        return this.exitCode;
    }

    public ExeResult setProgramExitCode(final ProgramExitCode exitCode) {
        this.exitCode = exitCode;
        return this;
    }

    public List<Object> getData() {
        return this.data;
    }

    public Port getPort() {
        return this.port;
    }

    public ExeMessage getMessage() {
        return this.message;
    }

}
