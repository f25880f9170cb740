package com.synotor.trafficsim.simulation.program;

/**
 * Undirected link between two ports, held by id rather than by Port reference.
 */
public class PortConnection {

    private String portAId;
    private String portBId;

    public PortConnection(String portAId, String portBId) {
        this.portAId = portAId;
        this.portBId = portBId;
    }

    public String getPortAId() {
        return portAId;
    }

    public String getPortBId() {
        return portBId;
    }

    public boolean contains(String portId) {
        return portAId.equals(portId) || portBId.equals(portId);
    }

    /**
     * Get the other port that is connected to the specified {@code portId}. If the other port could not be found this returns {@code portAId}.
     */
    public String getOtherPortId(String portId) {
        if(portAId.equals(portId)) return portBId;
        return portAId;
    }

    public PortConnection copy() {
        return new PortConnection(this.portAId, this.portBId);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) return true;
        if(!(obj instanceof PortConnection)) return false;
        PortConnection other = (PortConnection) obj;
        // Endpoint order does not matter: the connection ("a", "b") equals ("b", "a").
        if(portAId.equals(other.portAId)) return portBId.equals(other.portBId);
        else return portAId.equals(other.portBId) && portBId.equals(other.portAId);
    }

}
