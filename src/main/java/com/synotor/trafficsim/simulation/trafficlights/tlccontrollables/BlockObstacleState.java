/*
 * Wraps one on/off flag as a controllable state for a block obstacle, compared by that flag and
 * copied into a new instance.
 */
package com.synotor.trafficsim.simulation.trafficlights.tlccontrollables;

public class BlockObstacleState extends TLCControllableState
{
    private boolean enabled = true;

    public BlockObstacleState(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public boolean isSameAs(TLCControllableState state)
    {
        // Null or a state of any other type never matches, so only the flags are compared.
        if(!(state instanceof BlockObstacleState))
            return false;

        return enabled == ((BlockObstacleState) state).enabled;
    }

    @Override
    public BlockObstacleState copy()
    {
        return new BlockObstacleState(enabled);
    }

    @Override
    public int getId()
    {
        return ID_BLOCK_OBSTACLE;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
