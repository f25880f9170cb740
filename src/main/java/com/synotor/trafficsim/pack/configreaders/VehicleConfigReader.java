/*
 * Builds one vehicle type per file from property lines. beginRead makes an empty type for the
 * pack, readLine passes each line to the synced base reader and then sets the field, list or part
 * its key names, and endRead adds the type to the pack only if it is valid. Wheels, seats,
 * hitches, couplers and displays take ids from the vehicle type as they are read. Wheel lines look
 * up wheel types already registered in this or another pack, and a line that fails is reported and
 * skipped.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.animation.DefaultAnimationType;
import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.client.sound.SoundType;
import com.synotor.trafficsim.client.sound.TSSound;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.canvas.display.Display;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.simulation.vehicles.WalkableArea;
import com.synotor.trafficsim.simulation.vehicles.WheelType;
import com.synotor.trafficsim.simulation.vehicles.lighting.Light;
import com.synotor.trafficsim.simulation.vehicles.parts.ArticulatedJoint;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePart;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartDisplay;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartSeat;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartType;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartWheel;
import com.synotor.trafficsim.util.exceptions.PackArgumentLoadingException;
import com.synotor.trafficsim.util.math.Transform;

import java.util.ArrayList;

public class VehicleConfigReader extends SyncedPackReader {

	private VehicleType vehicleType;
	private Pack pack;

	public VehicleConfigReader(Pack pack) {
		this.pack = pack;
	}

	@Override
	public void readLine(String fileName, String line) {
		super.readLine(fileName, line);
		String[] split = PackLineReader.splitLine(line);
		// An empty split array is skipped too, because split[0] is read outside the try.
		if (split == null || split.length == 0)
			return;
		String property = split[0];
		String rest = PackLineReader.valueAfterKey(line, property);
		try {
			// Keys match case-sensitively and unknown keys are ignored.
			switch (property) {
				case "name":
					vehicleType.name = rest;
					break;
				case "id":
					vehicleType.identifier = split[1];
					break;
				case "textures":
					// Each word after the key adds one texture in order; "texture" adds a single
					// one to the same list, so the two can be mixed.
					for (int i = 1; i < split.length; i++)
						vehicleType.textureLocations.add(TSTexture.build(pack.getId(), split[i]));
					break;
				case "texture":
					vehicleType.textureLocations.add(TSTexture.build(pack.getId(), split[1]));
					break;
				case "model":
					vehicleType.model = ModelStack.createIfAbsent(vehicleType.model);
					vehicleType.model.setModelName(split[1]);
					break;
				case "offset":
					vehicleType.model = ModelStack.createIfAbsent(vehicleType.model);
					// split[1..6] form the Transform and split[7] names the model group, so an
					// offset line needs at least eight words or it is skipped.
					String groupName = split[7];
					vehicleType.model.setGroupOffset(groupName, new Transform(
							Float.parseFloat(split[1]), Float.parseFloat(split[2]), Float.parseFloat(split[3]),
							Float.parseFloat(split[4]), Float.parseFloat(split[5]), Float.parseFloat(split[6])));
					break;
				case "wheel":
					WheelType wheelType = pack.getWheelType(split[1]);
					// "pack:wheel" looks the wheel up in the named pack, and a bare name uses this
					// pack; "a:b:c" uses only wheel b of pack a.
					if (split[1].contains(":")) {
						wheelType = PackLoader.getPack(split[1].split(":")[0]).getWheelType(split[1].split(":")[1]);
					}
					// An unknown wheel becomes an exception so the catch reports the line; the
					// wheel must be registered before this vehicle file is read.
					if (wheelType == null) {
						throw new NullPointerException();
					}
					// split[5] and split[6] are optional flags that default to false, so "wheel w
					// 1 0 2 true" sets only the first.
					vehicleType.addWheelPosition(new VehiclePartWheel(vehicleType.generateNewPartId(VehiclePartType.WHEEL), wheelType, Double.parseDouble(split[2]), Double.parseDouble(split[3]), Double.parseDouble(split[4]), split.length > 5 ? Boolean.parseBoolean(split[5]) : false, split.length > 6 ? Boolean.parseBoolean(split[6]) : false));
					break;
				case "seat":
					// After the three coordinates come an optional flag, scale and rotation, each
					// read only if the line is long enough, so a rotation needs the flag and scale
					// before it.
					VehiclePartSeat seatPosition = new VehiclePartSeat(vehicleType.generateNewPartId(VehiclePartType.SEAT), Double.parseDouble(split[1]), Double.parseDouble(split[2]), Double.parseDouble(split[3]), split.length > 4 ? Boolean.parseBoolean(split[4]) : false);
					if (split.length > 5) {
						seatPosition.setScale(Float.parseFloat(split[5]));
					}
					if (split.length > 6) {
						seatPosition.setRotation(Float.parseFloat(split[6]));
					}
					vehicleType.addSeatPosition(seatPosition);
					break;
				case "health":
					vehicleType.maxHealth = Double.parseDouble(split[1]);
					break;
				case "inventorySize":
					vehicleType.inventorySize = Integer.parseInt(split[1]);
					break;
				case "maxSpeed":
					vehicleType.maxSpeed = Double.parseDouble(split[1]);
					break;
				case "acceleration":
					vehicleType.acceleration = Double.parseDouble(split[1]);
					break;
				case "deceleration":
					vehicleType.deceleration = Double.parseDouble(split[1]);
					break;
				case "width":
					vehicleType.width = Double.parseDouble(split[1]);
					break;
				case "length":
					vehicleType.length = Double.parseDouble(split[1]);
					break;
				case "height":
					vehicleType.height = Double.parseDouble(split[1]);
					break;
				case "rideable":
					vehicleType.rideable = Boolean.parseBoolean(split[1]);
					break;
				case "craftingRecipeEntry":
					// Each entry line adds one item name with an integer count; repeated lines
					// call addItem again.
					vehicleType.recipe.addItem(split[1], Integer.parseInt(split[2]));
					break;
				case "trailer":
					vehicleType.isTrailer = Boolean.parseBoolean(split[1]);
					break;
				case "parents":
					for (int i = 1; i < split.length; i++) vehicleType.parents.add(split[i]);
					break;
				case "trailerHitchPosition":
					// Each hitch or coupler line makes a new part with a fresh id, and a second
					// line replaces the first.
					vehicleType.trailerHitchPosition = new VehiclePart(vehicleType.generateNewPartId(VehiclePartType.TRAILER_HITCH), VehiclePartType.TRAILER_HITCH, Double.parseDouble(split[1]), Double.parseDouble(split[2]), Double.parseDouble(split[3]));
					break;
				case "couplerPosition":
					vehicleType.couplerPosition = new VehiclePart(vehicleType.generateNewPartId(VehiclePartType.COUPLER), VehiclePartType.COUPLER, Double.parseDouble(split[1]), Double.parseDouble(split[2]), Double.parseDouble(split[3]));
					break;
				case "rotationPoint":
					vehicleType.rotationPoint = new Vector3d(Double.parseDouble(split[1]), Double.parseDouble(split[2]), Double.parseDouble(split[3]));
					break;
				case "articulatedJoint":
					// Joints, lights, displays and walk areas pass the whole split array to their
					// own fromPackLine, which reads the columns.
					vehicleType.addArticulatedJoint(ArticulatedJoint.fromPackLine(vehicleType, split));
					break;
				case "light":
					vehicleType.lights.add(Light.fromPackLine(split));
					break;
				case "harvestableBlocks":
					// rest is split on single spaces, so two spaces in a row add an empty block
					// name.
					for (String block : rest.split(" ")) {
						vehicleType.harvestableBlocks.add(block);
					}
					break;
				case "display":
					vehicleType.addDisplay(new VehiclePartDisplay(vehicleType.generateNewPartId(VehiclePartType.DISPLAY), Display.fromPackLine(split)));
					break;
				case "walkArea":
					WalkableArea.Section section = WalkableArea.Section.fromPackLine(split);
					vehicleType.walkableArea.getSections().add(section);
					break;
				case "origin":
					vehicleType.model = ModelStack.createIfAbsent(vehicleType.model);
					vehicleType.model.setGroupOrigin(split[1], new Vector3d(Double.parseDouble(split[2]), Double.parseDouble(split[3]), Double.parseDouble(split[4])));
					break;
				case "sound":
					// The sound kind is upper-cased before lookup, so "engine" is looked up as
					// ENGINE; an unknown kind throws and skips the line. Each line adds to that
					// kind's list, which is created on first use.
					vehicleType.soundMap.computeIfAbsent(SoundType.valueOf(split[1].toUpperCase()), k -> new ArrayList<>()).add(TSSound.fromPackLine(split, pack));
					break;
				case "defaultAnimation":
					DefaultAnimationType animType = DefaultAnimationType.valueOf(split[1].toUpperCase());
					// A later line for the same animation kind replaces the earlier animation
					// name.
					vehicleType.defaultAnimationMap.put(animType, split[2]);
					break;
				case "automaticTransmission":
					vehicleType.hasAutomaticTransmission = Boolean.parseBoolean(split[1]);
					break;
			}
		} catch (Exception e) {//TODO don't catch base exception
			new PackArgumentLoadingException(pack, fileName, line).printStackTrace();
		}
	}

	@Override
	public void beginRead() {
		vehicleType = new VehicleType(pack.getId());
	}

	@Override
	public void endRead() {
		// The base reader finishes before validation, even when an invalid vehicle is then
		// dropped.
		super.endRead();
		if (vehicleType.isValid())
			pack.addVehicleType(vehicleType);
	}

	@Override
	public boolean isFinished() {
		return false;
	}

}
