/*
 * Base for task blocks with an input port and up to three outputs (ran, done and fail), each
 * enabled by one of three hook methods. getPorts adds the down ports in the order fail, ran, done,
 * each only when its hook returns true.
 */
package com.synotor.trafficsim.simulation.program.executables.base;

import com.synotor.trafficsim.simulation.program.Port;
import com.synotor.trafficsim.simulation.program.executables.ProgramExe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PETask extends ProgramExe {

    protected Port inputPort;
    protected Port ranOutputPort;
    protected Port completionOutputPort;
    protected Port failOutputPort;

    public PETask(int id) {
        super(id);

        // Ids 0 to 3 are fixed per port regardless of which ports getPorts exposes, so enabling or
        // disabling a hook does not renumber the others.
        this.inputPort = new Port(createPortId(0), getId(), "Input", Port.COLOR_INPUT);
        this.ranOutputPort = new Port(createPortId(1), getId(), "Ran", Port.COLOR_NEU_OUTPUT);
        this.completionOutputPort = new Port(createPortId(2), getId(), "Done", Port.COLOR_POS_OUTPUT);
        this.failOutputPort = new Port(createPortId(3), getId(), "Fail", Port.COLOR_NEG_OUTPUT);
    }

    /**
     * With the defaults only the done output is shown; subclasses enable ran or fail by overriding
     * these hooks.
     */
    protected boolean hasDefaultOutputPort(){
        return false;
    }

    protected boolean hasFailedOutputPort(){
        return false;
    }

    protected boolean hasSuccessOutputPort(){
        return true;
    }

    @Override
    public Map<Port.PortLocation, List<Port>> getPorts() {
        Map<Port.PortLocation, List<Port>> map = new HashMap<>();
        map.put(Port.PortLocation.UP, Arrays.asList(inputPort));

        List<Port> downPorts = new ArrayList<>();
        if(hasFailedOutputPort()) {
            downPorts.add(failOutputPort);
        }
        if(hasDefaultOutputPort()) {
            downPorts.add(ranOutputPort);
        }
        if(hasSuccessOutputPort()){
            downPorts.add(completionOutputPort);
        }

        map.put(Port.PortLocation.DOWN, downPorts);

        return map;
    }

}
