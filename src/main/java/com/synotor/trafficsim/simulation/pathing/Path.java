/*
 * Holds an ordered list of pathing instructions, each with its own gear and progress, and computes
 * their sampled GLocations and total length once in the constructor. moveBy advances instruction
 * progress in place, marks instructions completed and stops at a gear change. getProgress,
 * distanceLeft and distanceToNextGearChange read that same mutable state, so they reflect earlier
 * moveBy calls. encode writes the instruction count and then each instruction, and decode reads
 * them back in that order and rebuilds through the constructor.
 */
package com.synotor.trafficsim.simulation.pathing;

import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.simulation.collision.CollisionPath;
import com.synotor.trafficsim.simulation.collision.MovingObstacle;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class Path {

	/**
	 * The result shares the instruction objects themselves, so moving along the merged path also
	 * advances them in the source paths. Only path1 drops its completed instructions; path2 and
	 * the additional paths are appended in full.
	 */
	public static Path merge(Path path1, Path path2, Path... additionalPaths) {
		List<PathingInstruction> pathingInstructions = new ArrayList<>();
		for (PathingInstruction pi : path1.pathingInstructions) {
			if (pi.isCompleted()) {
				continue;
			}
			pathingInstructions.add(pi);
		}

		// add instructions from path 2
		pathingInstructions.addAll(path2.getInstructions());

		// add instructions from each path
		for (Path path : additionalPaths) {
			pathingInstructions.addAll(path.getInstructions());
		}

		return new Path(pathingInstructions);
	}

	/**
	 * Filled only by the constructor from each instruction's interval samples, so later changes to
	 * the instruction list leave it and length unchanged.
	 */
	private List<GLocation> locations = new ArrayList<>();

	private List<PathingInstruction> pathingInstructions;
	private CollisionPath collisionPath;
	/**
	 * When set, this path is returned by createCollisionPathIfAbsent instead of building or
	 * trimming the cached one.
	 */
	private CollisionPath fixedCollisionPath;
	private final double length;

	public Path() {
		this(new ArrayList<>());
	}

	public Path(List<PathingInstruction> pathingInstructions) {
		this.pathingInstructions = pathingInstructions;

		double length = 0;

		for (PathingInstruction pi : pathingInstructions) {
			length += pi.length();
			locations.addAll(pi.locationsAtInterval());
		}
		this.length = length;
	}

	/**
	 * Encodes this Path into a PacketBuffer
	 */
	public void encode(PacketBuffer buffer) {
		buffer.writeInt(pathingInstructions.size());
		for (PathingInstruction pi : pathingInstructions) {
			PathingInstruction.encode(pi, buffer);
		}
	}

	/**
	 * Decodes a PacketBuffer into a Path
	 */
	public static Path decode(PacketBuffer buffer) {
		List<PathingInstruction> pathingInstructions = new ArrayList<>();

		int numberInstructions = buffer.readInt();
		for (int i = 0; i < numberInstructions; i++) {
			pathingInstructions.add(PathingInstruction.decode(buffer));
		}

		return new Path(pathingInstructions);
	}

	/**
	 * Moves along the Path. If the currentGear is not equal to the gear of the
	 * location the method has moved to, it will terminate and return this location
	 * with a boolean of true.
	 */
	public Tuple2d<GLocation, Boolean> moveBy(byte currentGear, double meters) {
		double metersLeft = meters;

		for (int i = 0; i < pathingInstructions.size(); i++) {
			PathingInstruction pi = pathingInstructions.get(i);

			if (pi.isCompleted()) {
				continue;
			}

			// A gear mismatch stops movement at the start of that instruction, with true telling
			// the caller to change gear first.
			if (pi.getGear() != currentGear) {
				return new Tuple2d<>(pi.locationAtProgress(0), true);
			}

			double progressToAdd = metersLeft / pi.length();

			// For example, with an instruction of length 10 at progress 0.8 and 5 meters to move,
			// 0.8 + 0.5 exceeds 1, so 2 meters finish it, it is marked completed and the remaining
			// 3 meters carry into the next instruction.
			if (pi.getProgress() + progressToAdd > 1) {
				// add distance to reach 1 and remove that from metersLeft.
				// Set the PathingInstruction to complete
				metersLeft -= (1.0 - pi.getProgress()) * pi.length();
				pi.setCompleted();
				continue;
			}

			// The remaining distance fits inside this instruction, so the instruction advances
			// itself and reports the new location.
			return new Tuple2d<>(pi.moveBy(metersLeft), false);
		}

		// Every instruction is completed, so the end of the last one is returned without a
		// gear-change signal.
		return new Tuple2d<>(pathingInstructions.get(pathingInstructions.size() - 1).locationAtProgress(1), false);
	}

	// return the location on the path given the progress (a fraction between 0 and
	// 1)
	public Location locationAtProgress(float progress) {
		progress = MathUtil.clamp(progress, 0, 1);

		double distanceTravelled = length * MathUtil.clamp(progress, 0, 1);
		Location locationAtProgress = locations.get(0);

		double currentDistance = 0;
		for (PathingInstruction pi : pathingInstructions) {
			// Whole instructions are skipped while the target distance lies beyond them, and the
			// first instruction that contains it is sampled at the local fraction. MathUtil.divide
			// is given 1 as its third argument when dividing by the instruction length.
			if (distanceTravelled > currentDistance + pi.length()) {
				locationAtProgress = pi.locationAtProgress(1);
				currentDistance += pi.length();
			} else {
				double progressOnPathingInstruction = MathUtil.divide(distanceTravelled - currentDistance, pi.length(),
						1);
				locationAtProgress = pi.locationAtProgress(progressOnPathingInstruction);
				break;
			}
		}

		return locationAtProgress;
	}

	public Path cutAt(float progress) {
		// ensure the progress value is between zero and one
		progress = MathUtil.clamp(progress, 0, 1);

		List<PathingInstruction> newInstructions = new ArrayList<>();
		double maxDistance = length * progress;
		double distanceTravelled = 0;

		for (PathingInstruction pi : pathingInstructions) {
			distanceTravelled += pi.length();
			if (distanceTravelled > maxDistance) {
				// For example, with instructions of length 4 and 6 and progress 0.5, maxDistance
				// is 5: the first is kept whole, and the second is cut at (6 - (10 - 5)) / 6 =
				// 1/6.
				double progressOnPI = (pi.length() - (distanceTravelled - maxDistance)) / pi.length();
				newInstructions.add(pi.cutAt(progressOnPI));
				break;
			}
			newInstructions.add(pi);
			// An exact hit on an instruction boundary keeps that instruction whole and adds
			// nothing after it.
			if (distanceTravelled == maxDistance) {
				break;
			}
		}

		return new Path(newInstructions);
	}

	public double distanceTravelled() {
		return length * getProgress();
	}

	public double distanceLeft() {
		return length - distanceTravelled();
	}
	
	public GLocation getLocation(int index) {
		return locations.get(index);
	}
	
	public List<GLocation> getLocations() {
		return locations;
	}

	public double length() {
		return length;
	}

	public boolean isEmpty() {
		return locations.isEmpty() || pathingInstructions.isEmpty();
	}

	public GLocation getEnd() {
		return locations.get(locations.size() - 1);
	}

	/**
	 * An empty or zero-length path counts as fully progressed, which makes isCompleted true and
	 * distanceLeft 0.
	 */
	public double getProgress() {

		if (pathingInstructions.isEmpty() || length() == 0) {
			return 1;
		}

		double progress = 0;

		// Each instruction adds its progress weighted by its share of the length, and the loop
		// stops after the first incomplete one. For example, with lengths 4 and 6, a first
		// instruction reporting progress 1 and a second at 0.5 give 0.4 + 0.3 = 0.7.
		for (PathingInstruction pi : pathingInstructions) {
			double relativeSize = pi.length() / length;

			progress += pi.getProgress() * relativeSize;

			if (!pi.isCompleted()) {
				break;
			}
		}

		return progress;
	}

	public double distanceToNextGearChange() {
		if (pathingInstructions.isEmpty() || length() == 0) {
			return 0;
		}

		double distanceToNextGearChange = 0;

		for (int i = 0; i < pathingInstructions.size(); i++) {
			PathingInstruction pi = pathingInstructions.get(i);
			if (pi.isCompleted()) {
				continue;
			}

			// relativeSize * length equals the instruction's own length, so each step adds the
			// meters left in that instruction.
			double relativeSize = pi.length() / length;

			distanceToNextGearChange += ((1.0 - pi.getProgress()) * relativeSize * length);
			// The sum stops at the last instruction before the next instruction has a different
			// gear; without any gear change it covers the rest of the path.
			if (i + 1 < pathingInstructions.size()
					&& pathingInstructions.get(i + 1).getGear() != pi.getGear()) {
				break;
			}
		}

		return distanceToNextGearChange;
	}

	/**
	 * The collision path is built from the obstacle on the first call only; later calls trim the
	 * cached one against this path.
	 */
	public CollisionPath createCollisionPathIfAbsent(MovingObstacle pathingMO) {
		if (fixedCollisionPath != null) {
			return fixedCollisionPath;
		}

		if (collisionPath == null) {
			collisionPath = CollisionPath.fromObstacle(pathingMO, this);
		} else {
			collisionPath.trim(this);
		}

		return collisionPath;
	}

	public boolean isCompleted() {
		return getProgress() >= 1.0;
	}

	public List<PathingInstruction> getInstructions() {
		return pathingInstructions;
	}

	public CollisionPath getFixedCollisionPath() {
		return fixedCollisionPath;
	}

	public void setFixedCollisionPath(CollisionPath fixedCollisionPath) {
		this.fixedCollisionPath = fixedCollisionPath;
	}
}
