/*
 * Describes a road type loaded from a pack: its name, pack and identifier, textures looked up by
 * model name, and models chosen by turn angle. addModel keeps a sorted list of minimum angles and
 * the index where they become non-negative. getModel walks outward from that index to pick a
 * model. Equality and hashing use only pack and identifier.
 */
package com.synotor.trafficsim.simulation.roads;

import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.pack.configreaders.PackContent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class RoadType implements PackContent {
	
	public RoadType(String pack) {
		this.pack = pack;
	}
	
	public String name = "Road";
	
	/** A String identifying the pack that this road type originates in. */
	public String pack;
	public String identifier;
	
	// Models keyed by their minimum angle.
	private HashMap<Float, ModelStack> models = new HashMap<Float, ModelStack>();
	private List<Float> allAnglesSorted = new ArrayList<Float>();
	/**
	 * Index in allAnglesSorted where the non-negative angles begin; it is -1 only until the first
	 * model is added.
	 */
	private int indexOf0 = -1;
	
	private HashMap<String, TSTexture> textureLocations = new HashMap<String, TSTexture>();
	
	private TSTexture fallBackTexture = null;
	
	/** The length. */
	public float length;
	
	/**
	 * The first texture added, named or not, becomes the fallback that getTexture returns for
	 * models without their own texture.
	 */
	public void addTexture(@Nullable String modelName, TSTexture texture) {
		if (fallBackTexture == null) {
			fallBackTexture = texture;
		}
		if (modelName != null) {
			textureLocations.put(modelName, texture);
		}
	}
	
	public TSTexture getTexture(ModelStack model) {
		TSTexture toReturn = textureLocations.get(model.getModelName());
		return toReturn != null ? toReturn : fallBackTexture;
	}
	
	public void addModel(ModelStack modelStack, float minAngle) {
		models.put(minAngle, modelStack);
		allAnglesSorted.add(minAngle);
		Collections.sort(allAnglesSorted);
		// Update indexOf0.
		indexOf0 = allAnglesSorted.indexOf(0);
		if (indexOf0 == -1) {
			// Due to the way this is sorted, this will be the item where the angles below 0 switch sign,
			// (such as -45f, 30f).
			for (int i = 0; i < allAnglesSorted.size() - 1; i++) {
				if (allAnglesSorted.get(i) < 0 && allAnglesSorted.get(i + 1) >= 0) {
					indexOf0 = i + 1;
					break;
				}
			}
			// Still didn't find it. If all angles are negative, pick the last index, otherwise 0.
			if (indexOf0 == -1) {
				// For example, [10, 30] gives 0 and [-60, -20] gives 1.
				indexOf0 = allAnglesSorted.get(0) < 0 ? allAnglesSorted.size() - 1 : 0;
			}
			return;
		}
	}
	
	/**
	 * Walks from indexOf0 toward larger angles for a non-negative difference, or toward smaller
	 * ones for a negative difference. It keeps the last model whose angle magnitude the difference
	 * reaches. With angles [-45, 0, 30, 60], 40 returns the 30 model and -50 returns the -45
	 * model.
	 */
	public ModelStack getModel(float angleDifference) {
		
		boolean rightTurn = angleDifference >= 0;
		
		ModelStack toReturn = indexOf0 != -1 ? models.get(allAnglesSorted.get(indexOf0)) : null;
		if (indexOf0 == -1) {
			// No models have been added.
			return toReturn;
		}
		
		for (int i = indexOf0; rightTurn ? (i < allAnglesSorted.size()) : (i >= 0); i += rightTurn ? 1 : -1) {
			float angle = allAnglesSorted.get(i);
			if (Math.abs(angleDifference) >= Math.abs(angle)) {
				toReturn = models.get(angle);
			} else {
				break;
			}
		}
		
		return toReturn;
		
	}
	
	public Collection<ModelStack> getModels() {
		return models.values();
	}
	
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof RoadType) {
			RoadType other = (RoadType) obj;
			return other.pack.equals(pack) && other.identifier.equals(identifier);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(pack, identifier);
	}

	public boolean hasModel() {
		return !models.isEmpty();
	}

	/**
	 * Valid once at least one texture has been added and the identifier is set.
	 */
	public boolean isValid() {
		return fallBackTexture != null && identifier != null;
	}

	@Override
	public String getPack() {
		return pack;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object getIdentifier() {
		return identifier;
	}
}
