/*
 * Keeps an ordered list of entries, each pairing a lane range with a program matcher group whose
 * program decides whether a vehicle matches. Lane lookups scan the list in order, so where ranges
 * overlap, the earliest entry answers for a lane. Range checks walk each lane from start to end
 * inclusive and need an entry for every one.
 */
package com.synotor.trafficsim.simulation.pathing.nodes;

import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramMatcher;
import com.synotor.trafficsim.simulation.program.ProgramMatcherGroup;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.math.IntRange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public class VehicleBanHandler {
	
	public static class Entry implements ProgramMatcher{
		private IntRange laneRange;
		private ProgramMatcherGroup programMatcherGroup;
		
		
		public Entry(IntRange laneRange) {
			this.laneRange = laneRange;
			programMatcherGroup = new ProgramMatcherGroup();
			programMatcherGroup.setUseCustomProgram(false);
		}
		
		public boolean matches(Vehicle vehicle) {
			// When no program is found there is no match; otherwise the vehicle is tested against
			// it, with a new ContextProvider built from its simulation on each call.
			Program programToRun = programMatcherGroup.tryFindProgram();
			return programToRun != null && vehicle.matchesProgram(new ContextProvider(vehicle.getSimulation()), programToRun);
		}
		
		
		/**
		 * The range and group are duplicated through their own copy methods rather than shared
		 * with this entry.
		 */
		private Entry copy() {
			Entry entry = new Entry(laneRange.copy());
			entry.programMatcherGroup = programMatcherGroup.copy();
			return entry;
		}
		
		@Override
		public ProgramMatcherGroup getProgramMatcherGroup() {
			return programMatcherGroup;
		}

		@Override
		public void setProgramMatcherGroup(ProgramMatcherGroup group) {
			// A null group is ignored and the current one is kept.
			if(group == null) {
				return;
			}
			programMatcherGroup = group;
		}

		public IntRange getLaneRange() {
			return laneRange;
		}

		public void setLaneRange(IntRange laneRange) {
			this.laneRange = laneRange;
		}
		
		
	}
	
	private List<Entry> entries = new ArrayList<>();
	
	public VehicleBanHandler copy() {
		VehicleBanHandler copy = new VehicleBanHandler();
		// Each entry goes through Entry.copy, so the new handler holds none of this handler's
		// Entry objects.
		for(Entry entry:entries) {
			copy.entries.add(entry.copy());
		}
		
		return copy;
	}
	
	/**
	 * One lane with no entry or a non-matching entry gives false; if start exceeds end, the loop
	 * never runs and the result is true.
	 */
	public boolean matchesAllInRange(Vehicle vehicle, IntRange range) {
		for(int i = range.getStart(); i <= range.getEnd(); i++) {
			Entry entry = getEntryAtLane(i);
			if(entry == null || !entry.matches(vehicle)) {
				return false;
			}
		}
		return true;
	}
	
    public boolean matchesInLane(Vehicle vehicle, int lane) {
    	Entry entry = getEntryAtLane(lane);
    	return entry != null && entry.matches(vehicle);
    }
    
	public void addEntry(Entry entry) {
		entries.add(entry);
	}
	
	/**
	 * As in matchesAllInRange, an empty range (start past end) returns true.
	 */
	public boolean containsAllInRange(IntRange range) {
		for(int i = range.getStart(); i <= range.getEnd(); i++) {
			Entry entry = getEntryAtLane(i);
			if(entry == null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the first entry in list order whose range contains the lane, or null if none does.
	 */
	@Nullable
	public Entry getEntryAtLane(int lane) {
		for(Entry e:entries) {
			if(e.laneRange.contains(lane)) {
				return e;
			}
		}
		return null;
	}
	
	public Entry getEntryAtIndex(int index) {
		return entries.get(index);
	}
	
	public void removeEntryAtIndex(int index) {
		entries.remove(index);
	}
	
	/**
	 * Checks if there exists ban entries whose lane range contains this lane
	 */
	public boolean affectsLane(int lane) {
		for(Entry e:entries) {
			if(e.laneRange.contains(lane)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks if there exists ban entries that exists within any part of {@code range}
	 */
	public boolean affectsRange(IntRange range) {
		for(Entry e:entries) {
		    if(e.laneRange.overlaps(range)) {
		        return true;
		    }
		}
		return false;
	}
	
	public Set<IntRange> getAllLaneRanges(){
		Set<IntRange> result = new HashSet<>();
		for(Entry e:entries) {
			result.add(e.laneRange);
		}
		return result;
	}
	
	public int getSize() {
		return entries.size();
	}

	/**
	 * The list itself is new, so adding to or removing from it leaves this handler unchanged, but
	 * it holds the same Entry objects.
	 */
	public List<Entry> getEntries() {
		return new ArrayList<>(entries);
	}

	
}
