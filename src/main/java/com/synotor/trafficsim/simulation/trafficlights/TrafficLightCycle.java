/*
 * Configuration of one named traffic light cycle: its ordered phases, its triggers, a trigger
 * logic expression string, and flags for starting immediately and repeating. Nothing here checks
 * its fields. Getters return the stored lists themselves and setters replace them, so changes made
 * through a returned list show up for everyone holding this cycle.
 */
package com.synotor.trafficsim.simulation.trafficlights;

import com.synotor.trafficsim.simulation.trafficlights.cycletriggers.CycleTrigger;

import java.util.ArrayList;
import java.util.List;

public class TrafficLightCycle
{
	/**
	 * Defaults for a new cycle: it does not start immediately, it repeats, it has no phases or
	 * triggers, and its trigger expression is empty.
	 */
	private boolean startsImmediately = false;
	private boolean repeats = true;
	private ArrayList<TrafficLightPhase> phases = new ArrayList<>();
	private List<CycleTrigger> triggers = new ArrayList<>();
	private String triggerLogicExpression = "";
	private String name;

	public TrafficLightCycle(String name)
	{
		this.name = name;
	}

	public List<CycleTrigger> getTriggers()
	{
		return triggers;
	}

	public void setTriggers(List<CycleTrigger> triggers)
	{
		this.triggers = triggers;
	}

	public ArrayList<TrafficLightPhase> getPhases()
	{
		return phases;
	}

	public void setPhases(ArrayList<TrafficLightPhase> phases)
	{
		this.phases = phases;
	}

	public boolean startsImmediately()
	{
		return startsImmediately;
	}

	public void setStartsImmediately(boolean startsImmediately)
	{
		this.startsImmediately = startsImmediately;
	}

	public boolean repeats()
	{
		return repeats;
	}

	public void setRepeats(boolean repeats)
	{
		this.repeats = repeats;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTriggerLogicExpression()
	{
		return triggerLogicExpression;
	}

	public void setTriggerLogicExpression(String triggerLogicExpression)
	{
		this.triggerLogicExpression = triggerLogicExpression;
	}

}
