package com.synotor.trafficsim.simulation.vehicles;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>Contains info about the materials a vehicle must be made of.</p>
 *
 */
public class VehicleRecipe {
	
	/* ------------------------------ INNER-RECIPEENTRY ------------------------------ */
	
	/**
	 * One entry in this recipe
	 *
	 */
	public class RecipeEntry {
		
		/**
		 * The item registry name
		 */
		public final String itemRegistryName;
		
		/**
		 * The amount of the item required to make the vehicle
		 */
		public int itemCount;
		
		/**
		 * Constructor
		 * @param itemRegistryName The registry name of the item
		 * @param itemCount The amount of the item required
		 */
		public RecipeEntry(String itemRegistryName, int itemCount) {
			// RecipeEntry is a non-static inner class, so an entry can only be built through a
			// VehicleRecipe instance and keeps a reference to it.
			this.itemRegistryName = itemRegistryName;
			this.itemCount = itemCount;
		}
	}
	
	/* ------------------------------ INSTANCE FIELDS ------------------------------ */
	
	private List<RecipeEntry> recipeEntries = new ArrayList<>();
	
	/* ------------------------------ METHODS ------------------------------ */
	
	/**
	 * Adds an item to this recipe, if this items registry name is already contained in the recipe then that item is
	 * increased by itemCount
	 * @param registryName The items registry name 
	 * @param itemCount The amount of the item to make the vehicle
	 */
	public void addItem(String registryName, int itemCount) {
		// Entries stay unique by registry name, and repeated adds merge; for example, 2 then 3 of
		// one item give a single entry of 5. Counts are summed without bounds.
		RecipeEntry entry = getEntry(registryName);
		if (entry != null) {
			entry.itemCount += itemCount;
		}
		else
			recipeEntries.add(new RecipeEntry(registryName, itemCount));
	}
	
	/**
	 * Gets the entry for that items registry name
	 * @param registryName The items registry name
	 * @return The entry if it exists else null
	 */
	public RecipeEntry getEntry(String registryName) {
		for (RecipeEntry entry : recipeEntries) {
			// Exact, case-sensitive match.
			if (entry.itemRegistryName.equals(registryName)) {
				return entry;
			}
		}
		return null;
	}
	
	/* ------------------------------ GETTERS & SETTERS ------------------------------ */
	
	public List<RecipeEntry> getRecipeEntries() {
		// Returns the list itself, so changes by the caller alter the recipe and skip the merging
		// done in addItem.
		return recipeEntries;
	}
	
}
