/*
 * Draws a vehicle entity with its wheels, seated passengers, lights, displays and its chain of
 * trailers, using the matrix stack of the given Renderer. render checks the fade state and builds
 * the colour and light, then renderVehicle applies the vehicle's model offset and rotation and
 * draws body groups, wheels (with a steerable fork when the model has a group named "fork"),
 * passengers, lights and displays. It then pops the rotation and hands off to renderTrailers while
 * the offset is still applied. Trailers are placed relative to the vehicle's interpolated
 * location, and a joint mesh is built between consecutive bodies when both declare articulated
 * joints. Texture locations go through a static cache keyed by pack and path, and shouldRender
 * keeps the whole chain drawn while any one body's box is in view.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.ObjectRenderer;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.render.WrapperEntityRenderer;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.client.animation.AnimState;
import com.synotor.trafficsim.client.model.ModelGroup;
import com.synotor.trafficsim.client.model.Models;
import com.synotor.trafficsim.entity.Passenger;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.simulation.canvas.CanvasRenderProperties;
import com.synotor.trafficsim.simulation.pathing.Location;
import com.synotor.trafficsim.simulation.vehicles.Movable;
import com.synotor.trafficsim.simulation.vehicles.Trailer;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.simulation.vehicles.WalkableArea;
import com.synotor.trafficsim.simulation.vehicles.WheelType;
import com.synotor.trafficsim.simulation.vehicles.lighting.Light;
import com.synotor.trafficsim.simulation.vehicles.parts.ArticulatedJoint;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartConfiguration;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartDisplay;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartSeat;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartWheel;
import com.synotor.trafficsim.util.math.MathUtil;
import com.synotor.trafficsim.util.math.Transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Entity renderer for VehicleEntity whose drawing is done in static methods that take the Renderer
 * as a parameter, so renderVehicle and renderTrailers can be driven by callers other than render
 * with their own properties and partial ticks.
 */
public class VehicleRenderer extends WrapperEntityRenderer
{
	
	/**
	 * Shared by every renderer and vehicle. Entries are added and never removed, and the key is
	 * the pack id together with the texture path.
	 */
	private static HashMap<String, WrapperResourceLocation> textures = new HashMap<>();
	
	public VehicleRenderer()
	{
		super(null);
	}
	
	@Override
    public void render(WrapperEntity entity)
	{
        // Only VehicleEntity instances are drawn; any other entity passed here produces nothing.
        if (!(entity instanceof VehicleEntity vehicle))
        {
            return;
        }
        
        // A fading vehicle whose alpha has not risen above zero is fully invisible, so nothing is
        // drawn for it, its passengers or its trailers.
        if (vehicle.canFade && vehicle.fadeInAlpha <= 0.0F)
        {
        	return;
        }

        // The tint is always white and only the alpha varies: a fading vehicle with fadeInAlpha
        // 0.4 gets alpha 0.4, and a vehicle that cannot fade always gets 1.0.
        Color4f renderColor = new Color4f(1.0F, 1.0F, 1.0F, vehicle.canFade ? vehicle.fadeInAlpha : 1.0F);

        // The packed light comes from this entity renderer and the partial ticks from
        // ClientHelper, and both flow down to every wheel, passenger and trailer drawn below.
        renderVehicle(this, RenderProperties.of(renderColor).packedLight(getPackedLight()), vehicle, ClientHelper.getPartialTicks());
    }

    public static void renderVehicle(Renderer renderer, RenderProperties renderProperties, VehicleEntity vehicle, float partialTicks)
    {
        VehicleType vehicleType = vehicle.getVehicleType();

        // Without a type there is no model, wheel or seat data; returning here happens before any
        // push, so the matrix stack is left untouched.
        if (vehicleType == null)
        {
            return;
        }

        // This interpolated location supplies the yaw and pitch for the body, and it is the origin
        // that renderTrailers measures every trailer position from.
        Location vehicleRenderLoc = getRenderLoc(vehicle, partialTicks);

        // Outer push that holds the model offset translation for both the vehicle and its
        // trailers; it is popped as the very last step of this method.
        RenderSystem.push(renderer);

        // Pre-render transformations
        Transform offset = vehicleType.model.getOffset(ModelGroup.NON_SPECIAL_FILTER);
        Vector3d modelTranslate = new Vector3d(offset.xOffset, offset.yOffset, offset.zOffset);
        Vector3d modelRotTranslate = new Vector3d(offset.xRotation, offset.yRotation, offset.zRotation);
        RenderSystem.translate(renderer, modelTranslate.x, modelTranslate.y, modelTranslate.z);
        // Inner push that holds only rotations, so popping it before the trailers leaves them
        // translated by the vehicle's model offset but free of the vehicle's yaw and pitch, since
        // each trailer applies its own.
        RenderSystem.push(renderer);
        // The model's own Y then X rotation come first, then the vehicle's yaw is applied negated
        // while its pitch is applied as it is.
        RenderSystem.rotateDegreesY(renderer, (float) modelRotTranslate.y);
        RenderSystem.rotateDegreesX(renderer, (float) modelRotTranslate.x);
        RenderSystem.rotateDegreesY(renderer, -vehicleRenderLoc.getYaw());
        RenderSystem.rotateDegreesX(renderer, vehicleRenderLoc.getPitch());
        
        // Render model
        for (ModelGroup modelPart : vehicleType.model.getModelGroups(ModelGroup.NON_SPECIAL_FILTER))
        {
            if (modelPart == null) { continue; }
            
            // Each group gets its own push so an animation transform affects only that group and
            // not the groups drawn after it.
            RenderSystem.push(renderer);
            
            // Animation states are looked up by group name; a group with no state is drawn in
            // place with no extra transform.
            AnimState animState = vehicle.getAnimState(modelPart.getName());
            if (animState != null)
            {
            	// The stack is moved by the negated group origin before RenderUtil.applyAnimState
            	// runs, all inside this group's push.
            	RenderSystem.translate(renderer, vehicleType.model.getGroupOrigin(modelPart.getName()).multiply(-1));
	            RenderUtil.applyAnimState(renderer, animState, partialTicks);
            }
            
     		// Render model
            ObjectRenderer.renderRawModel(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, 
            		renderProperties.texture(getTextureLocation(vehicle)), modelPart.getRenderableObjects());
            
            RenderSystem.pop(renderer);
        }
        
        // Reversing flips the sign of the steering angle used for the turning wheels and the fork.
        float wheelYaw = vehicle.wheelYaw * (vehicle.reversing ? -1 : 1);
        // The wheel spin is interpolated between ticks; with prevWheelRotation 30, wheelRotation
        // 40 and partialTicks 0.25 the angle used is 32.5.
        float wheelRotation = vehicle.prevWheelRotation + (vehicle.wheelRotation - vehicle.prevWheelRotation) * partialTicks;
        
        // Render wheels
        List<ModelGroup> forks = vehicleType.model.getModelGroups(g -> g.getName().equals("fork"));
        // Any model group named "fork" marks the vehicle as a motorcycle, which changes how
        // steerable wheels and every passenger are drawn.
        boolean isMotorcycle = forks.size() > 0;
        
        for (int i = 0; i < vehicleType.wheelPositions.length; i++)
        {
        	VehiclePartWheel wheelPosition = vehicleType.wheelPositions[i];
        
            // On a motorcycle, only wheels that can turn are drawn with the fork; the first fork
            // group is used and it pivots about the "fork" group offset.
            if (isMotorcycle && wheelPosition.isCanTurn())
            {
            	// Renders the fork and the wheel (Special case for motorcycles)
            	Transform forkOffset = vehicleType.model.getGroupOffset("fork");
            	
                renderMotorcycleFork(renderer, forks.get(0), new Vector3d(forkOffset.xOffset, forkOffset.yOffset, forkOffset.zOffset), wheelPosition.getWheelType(), vehicle, 
                		wheelPosition, wheelYaw, wheelRotation, renderProperties.getColor(), renderProperties.getPackedLight());
            }
            else
            {
                // Wheels that cannot turn always get a yaw of 0, so only steerable wheels follow
                // wheelYaw.
                renderWheel(renderer, wheelPosition.getWheelType(), wheelPosition, wheelPosition.isCanTurn() ? wheelYaw : 0.0F, wheelRotation, renderProperties.getColor(), renderProperties.getPackedLight());
            }
        }
        
        // Debugging
        renderWalkableArea(renderer, vehicle);
        
        // Render passengers
        if (!vehicle.isCompletelyParked())
        {
            // Passenger i is placed on seatPositions[i], so the passenger list and the seat array
            // are matched by index; null entries leave their seat empty.
            for (int i = 0; i < vehicle.getVehiclePassengers().size(); i++)
            {
                Passenger passenger = vehicle.getVehiclePassengers().get(i);

                if (passenger == null) { continue; }
                // Passengers flagged as entity passengers are skipped here, and no passengers at
                // all are drawn while the vehicle is completely parked.
                if (passenger.isEntityPassenger()) { continue; }

                VehiclePartSeat seatPosition = vehicleType.seatPositions[i];

                if (isMotorcycle)
                {
                    renderMotorcyclePerson(renderer, vehicle, seatPosition, passenger.getPassengerSkin(), renderProperties.getColor(), renderProperties.getPackedLight());
                }
                else
                {
                    renderPerson(renderer, vehicle, seatPosition, passenger.getPassengerSkin(), renderProperties.getColor(), renderProperties.getPackedLight());
                }
            }
        }

        // Render Displays and Lighting
        if (renderProperties.getColor().getAlpha() > 0.5f)
        {
            // Lights and displays only appear once the alpha exceeds 0.5, so during a fade-in the
            // body shows translucent first and these are added halfway through the fade.
            renderLightsForMovable(renderer, vehicle, vehicle);
            renderDisplays(renderer, vehicle, vehicle, partialTicks);
        }

        // End vehicle rendering
        RenderSystem.pop(renderer);
        
        // Render trailers
        renderTrailers(renderer, renderProperties, vehicle, vehicleRenderLoc, wheelRotation, partialTicks);
        
        // Matches the outer push, removing the model offset translation so the caller's stack is
        // restored.
        RenderSystem.pop(renderer);
    }
    
    private static void renderWalkableArea(Renderer renderer, Movable movable)
    {
    	// The walkable area is only drawn while hitbox rendering is enabled on the client, as a
    	// debugging view.
    	if (ClientHelper.shouldRenderHitBoxes())
    	{
    		RenderSystem.QUADS.begin(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR);
    		
	    	for (WalkableArea.Section section : movable.getVehicleType().walkableArea.getSections())
	    	{
				// Each section quad is drawn once in each winding order (points 0 to 3, then 3 to
				// 0) so both faces of the area have a front-facing copy.
				RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(section.getSectionType().getColor()),
                        new Vertex(section.getPoint(0)), new Vertex(section.getPoint(1)), new Vertex(section.getPoint(2)), new Vertex(section.getPoint(3)));
                
                RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(section.getSectionType().getColor()),
                        new Vertex(section.getPoint(3)), new Vertex(section.getPoint(2)), new Vertex(section.getPoint(1)), new Vertex(section.getPoint(0)));
	    	}
	    	
	    	RenderSystem.QUADS.end(renderer, RenderMode.TRANSPARENT_DEPTH_COLOR);
    	}
    }
    
    private static Location getRenderLoc(Movable movable, float partialTicks)
    {
        Location vehicleLoc = movable.getLocation();
        Location vehicleLocOld = movable.getOldPosition();
        
        // Position is interpolated linearly per axis: with old x 10, new x 12 and partialTicks 0.5
        // the result is 11. Yaw and pitch instead add a fraction of
        // findSmallestAngleDifferenceDegrees applied to both angles mapped by yawTo360, rather
        // than a plain subtraction.
        return new Location(vehicleLocOld.x + (vehicleLoc.x - vehicleLocOld.x) * partialTicks, 
        		vehicleLocOld.y + (vehicleLoc.y - vehicleLocOld.y) * partialTicks, 
        		vehicleLocOld.z + (vehicleLoc.z - vehicleLocOld.z) * partialTicks, 
        		vehicleLocOld.getYaw() + MathUtil.findSmallestAngleDifferenceDegrees(
                        MathUtil.yawTo360(vehicleLoc.getYaw()), MathUtil.yawTo360(vehicleLocOld.getYaw())) * partialTicks, 
                vehicleLocOld.getPitch() + MathUtil.findSmallestAngleDifferenceDegrees(
                        MathUtil.yawTo360(vehicleLoc.getPitch()), MathUtil.yawTo360(vehicleLocOld.getPitch())) * partialTicks);
    }
    
    private static void renderDisplays(Renderer renderer, VehicleEntity vehicle, Movable movable, float partialTicks)
    {
        // The part configuration list holds one map per body: index 0 for the vehicle itself and n
        // + 1 for trailer n in the vehicle's trailer list.
        int indexInList = (movable == vehicle) ? 0 : (vehicle.getTrailers().indexOf(movable) + 1);

        // An index past the end of the configuration list means that body has no configuration, so
        // none of its displays are drawn.
        if (indexInList < 0 || indexInList >= vehicle.getPartConfigurationMapList().size())
        {
            return;
        }

        Map<String, VehiclePartConfiguration> partConfigurationMap = vehicle.getPartConfigurationMapList().get(indexInList);

        for (VehiclePartDisplay displayPart : movable.getVehicleType().displays)
        {
            VehiclePartConfiguration configuration = partConfigurationMap.get(displayPart.id);

            // A display slot is only drawn when its configuration exists for that id and has a
            // canvas.
            if (configuration != null && configuration.getCanvas() != null)
            {
                // Elements are cropped to the screen so canvas content does not spill past the
                // display's edges.
                RenderUtil.renderDisplay(renderer, displayPart.getDisplay(), configuration.getCanvas(), new CanvasRenderProperties().setCropElementsToScreen(true), partialTicks);
            }
        }
    }
    
    private static void renderLightsForMovable(Renderer renderer, VehicleEntity vehicle, Movable movable)
    {
        List<Light> onLights = new ArrayList<>();

        for (Light light : movable.getVehicleType().lights)
        {
            // A light is on if the controller says so and, when it flashes, the tick count over a
            // 40-tick cycle divided by the interval is even. With integer values and interval 10,
            // ticks 0 to 9 and 20 to 29 of each cycle are on, 10 to 19 and 30 to 39 off. An
            // interval of 0 or less means steady light.
            if (vehicle.getLightController().isLightOn(light) && (light.getFlashingInterval() <= 0 || ((vehicle.getTicker() % 40) / light.getFlashingInterval() % 2) == 0))
            {
                onLights.add(light);
            }
        }

        // Lights are only drawn while the vehicle's engine runs; the check uses the pulling
        // vehicle, so trailer lights follow its engine, controller and ticker too.
        if (!onLights.isEmpty() && vehicle.isEngineRunning())
        {
        	RenderSystem.QUADS.begin(renderer, RenderMode.LIGHT_SOURCE);
        	
            WrapperResourceLocation lightTexture = new WrapperResourceLocation("trafficsim", "textures/entity/light.png");
            
	        for (Light light : onLights)
        	{
        		// Each light supplies its own four corner vertices, drawn as one quad tinted with
        		// the light's colour over the shared light texture.
        		RenderSystem.QUADS.draw(renderer, RenderMode.LIGHT_SOURCE, RenderProperties.of(light.getColor(), lightTexture),
                        light.getVertex(0), light.getVertex(1), light.getVertex(2), light.getVertex(3));
        	}
	        
	        RenderSystem.QUADS.end(renderer, RenderMode.LIGHT_SOURCE);
        }
    }
    
    public static void renderTrailers(Renderer renderer, RenderProperties properties, VehicleEntity vehicle, 
			Location vehicleRenderLoc, float wheelRotation, float partialTicks)
    {
    	// Trailers reuse the vehicle's colour, so they fade with it and share the 0.5 alpha gate
    	// on lights and displays.
    	Color4f renderColor = properties.getColor();
    	// Tracks the body the current trailer hangs from, starting with the vehicle and moving
    	// down the chain after each drawn trailer.
    	Movable attachedTo = vehicle;
    	
    	for (Trailer trailer : vehicle.getTrailers())
        {
            VehicleType trailerType = trailer.getTrailerType();
            VehicleType typeAttachedTo = attachedTo.getVehicleType();

            // Trailers with missing coupler, model or location data are skipped without becoming
            // the next trailer's attachment point, so the next trailer's joint is measured from
            // the last one drawn.
            if (trailerType.couplerPosition == null || trailerType.model == null || trailer.getLocation() == null || trailer.getOldPosition() == null)
            {
            	continue;
            }
            
            // If the body being pulled from has no hitch, this trailer and every trailer after it
            // are left undrawn.
            if (typeAttachedTo.trailerHitchPosition == null)
            {
                break;
            }

            // Trailer positions are interpolated the same way as the vehicle's so both move
            // smoothly between ticks.
            Location trailerRenderLoc = getRenderLoc(trailer, partialTicks);
            
            // Trailer location relative to the main vehicle
            trailerRenderLoc = new Location(trailerRenderLoc.subtract(vehicleRenderLoc), trailerRenderLoc.getYaw(), trailerRenderLoc.getPitch());
            Location attachedToLoc;
            
            // Location of attached 'vehicle' ('vehicle' can be either the original vehicle or previous trailer)
            if (attachedTo == vehicle)
            {
            	// The vehicle sits at the origin of the relative frame, keeping only its
            	// interpolated yaw and pitch.
            	attachedToLoc = new Location(0, 0, 0, vehicleRenderLoc.getYaw(), vehicleRenderLoc.getPitch());
            }
            else
            {
            	// A previous trailer's location is interpolated and made relative to the vehicle,
            	// matching how the current trailer's location is expressed.
            	attachedToLoc = getRenderLoc(attachedTo, partialTicks);
            	attachedToLoc = new Location(attachedToLoc.subtract(vehicleRenderLoc), attachedToLoc.getYaw(), attachedToLoc.getPitch());
            }
            
            float trailerYRotation = -trailerRenderLoc.getYaw();
            float trailerXRotation = trailerRenderLoc.getPitch();
            
            // This push scopes the trailer's translation and rotations and is popped before the
            // joint is drawn.
            RenderSystem.push(renderer);
            
            // Translate to the trailer's position and rotations
            RenderSystem.translate(renderer, trailerRenderLoc.x, trailerRenderLoc.y, trailerRenderLoc.z);
            Transform trailerOffset = trailerType.model.getOffset(ModelGroup.NON_SPECIAL_FILTER);
            Vector3d modelTranslate = new Vector3d(trailerOffset.xOffset, trailerOffset.yOffset, trailerOffset.zOffset);
            Vector3d modelRotTranslate = new Vector3d(trailerOffset.xRotation, trailerOffset.yRotation, trailerOffset.zRotation);

            // The trailer model's own offset is added after moving to the trailer, then its model
            // Y rotation, the trailer's negated yaw and its pitch follow.
            RenderSystem.translate(renderer, modelTranslate.x, modelTranslate.y, modelTranslate.z);
            RenderSystem.rotateDegreesY(renderer, (float) modelRotTranslate.y);
            RenderSystem.rotateDegreesY(renderer, trailerYRotation);
            RenderSystem.rotateDegreesX(renderer, trailerXRotation);

            // Render model
            for (ModelGroup modelPart : trailerType.model.getModelGroups(ModelGroup.NON_SPECIAL_FILTER))
            {
                if (modelPart == null) { continue; }
                
                // The trailer's own texture is the default and is picked again for every model
                // group.
                TSTexture trailerTexture = trailer.getTexture();

                // Color Match
                if (trailerType.parents.contains(vehicle.getVehicleType().identifier))
                {
                    // Colour matching applies when the trailer type lists the vehicle type as a
                    // parent: if the vehicle uses its texture at index 2 and the trailer type has
                    // at least three textures, the trailer uses its index 2 too; otherwise it
                    // keeps its own texture.
                    int textureIndex = vehicle.getVehicleType().textureLocations.indexOf(vehicle.getTexture());
                
                    if (textureIndex < trailerType.textureLocations.size() && textureIndex != -1)
                    {
                        trailerTexture = trailerType.textureLocations.get(textureIndex);
                    }
                }
                
                RenderSystem.push(renderer);
                
                // Render model
                AnimState animState = vehicle.getAnimState(modelPart.getName());
                // Animation states come from the pulling vehicle by group name, so a trailer group
                // that shares a name with an animated vehicle group moves with it.
                if (animState != null)
                {
                	RenderSystem.translate(renderer, trailerType.model.getGroupOrigin(modelPart.getName()).multiply(-1));
	                RenderUtil.applyAnimState(renderer, animState, partialTicks);
                }
                
                ObjectRenderer.renderRawModel(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, 
                		RenderProperties.of(renderColor, getTextureLocation(trailerTexture.getPack(), "textures/vehicle/" + trailerTexture.getLocation()))
            			.packedLight(properties.getPackedLight()), modelPart.getRenderableObjects());
                
                RenderSystem.pop(renderer);
            }
            
            for (int i = 0; i < trailerType.wheelPositions.length; i++)
            {
                // Trailer wheels never steer (yaw 0) and spin with the vehicle's interpolated
                // wheel rotation.
                renderWheel(renderer, trailerType.wheelPositions[i].getWheelType(), trailerType.wheelPositions[i], 0.0F, wheelRotation, renderColor, properties.getPackedLight());
            }

            // Render Displays and Lighting
            if (renderColor.getAlpha() > 0.5f)
            {
                renderLightsForMovable(renderer, vehicle, trailer);
                renderDisplays(renderer, vehicle, trailer, partialTicks);
            }
            
            // Render walkable area
            renderWalkableArea(renderer, trailer);
            
            // After this pop the stack is back at the vehicle frame, which is where the joint
            // corners, given in vehicle-relative coordinates, must be drawn.
            RenderSystem.pop(renderer);
            
            // A joint is built only when the pulling body has a front-side joint and the trailer
            // has a back-side joint, as selected by the boolean argument.
            if (typeAttachedTo.getArticulatedJoint(true) != null && trailerType.getArticulatedJoint(false) != null)
            {
            	renderArticulatedJoint(renderer, attachedTo, attachedToLoc, trailer, trailerRenderLoc, renderColor);
            }
            
            // The trailer becomes the attachment point only after it is fully drawn, so the next
            // iteration links its joint and hitch check to this trailer.
            attachedTo = trailer;
        }
    }
    
    private static void renderArticulatedJoint(Renderer renderer,
            Movable pullingVehicle, Location pullingRenderLoc, 
            Movable trailer, Location trailerRenderLoc,
			Color4f renderColor) 
    {
        // Width, height, floor height, floor colour and texture all come from the pulling body's
        // joint; the trailer's joint supplies only its position.
        ArticulatedJoint pullingJoint = pullingVehicle.getVehicleType().getArticulatedJoint(true);
        ArticulatedJoint trailerJoint = trailer.getVehicleType().getArticulatedJoint(false);
        
        // The horizontal heading of each body is taken from its view vector with y zeroed, then
        // turned 90 degrees about Y and scaled to half the joint width, giving a sideways offset
        // to each side of the joint centre.
        Vector3d lookAngleTrailer = MathUtil.calculateViewVector(trailerRenderLoc.getPitch(), trailerRenderLoc.getYaw());
        lookAngleTrailer.y = 0;
        Vector3d perpVecTrailer = lookAngleTrailer.rotateY((float) Math.toRadians(90)).normalize().multiply(pullingJoint.getWidth() / 2f);
        // Each joint point is the joint offset turned by the body's pitch and then by its negated
        // yaw in radians, added to the body's relative location; the upper point is first raised
        // by the joint height.
        Vector3d jointPosTrailerDown = trailerRenderLoc.add(trailerJoint.rotateXOrigin(0, 0, 0, trailerRenderLoc.getPitch()).rotateY((float) Math.toRadians(-trailerRenderLoc.getYaw())));
        Vector3d jointPosTrailerUp = trailerRenderLoc.add(trailerJoint.add(new Vector3d(0, pullingJoint.getHeight(), 0)).rotateXOrigin(0, 0, 0, trailerRenderLoc.getPitch()).rotateY((float) Math.toRadians(-trailerRenderLoc.getYaw())));

        Vector3d lookAnglePulling = MathUtil.calculateViewVector(pullingRenderLoc.getPitch(), pullingRenderLoc.getYaw());
        lookAnglePulling.y = 0;
        Vector3d perpVecPulling = lookAnglePulling.rotateY((float) Math.toRadians(90)).normalize().multiply(pullingJoint.getWidth() / 2F);
        Vector3d jointPosPullingDown = pullingRenderLoc.add(pullingJoint.rotateX((float) -Math.toRadians(pullingRenderLoc.getPitch())).rotateY((float) Math.toRadians(-pullingRenderLoc.getYaw())));
        Vector3d jointPosPullingUp = pullingRenderLoc.add(pullingJoint.add(new Vector3d(0, pullingJoint.getHeight(), 0)).rotateX((float) -Math.toRadians(pullingRenderLoc.getPitch())).rotateY((float) Math.toRadians(-pullingRenderLoc.getYaw())));

        // Corners p1 to p4 form the rectangle at the trailer end and p5 to p8 the one at the
        // pulling end, ordered lower right, upper right, upper left, lower left relative to the
        // sideways vector.
        Vector3d p1 = jointPosTrailerDown.add(perpVecTrailer);
        Vector3d p2 = jointPosTrailerUp.add(perpVecTrailer);
        Vector3d p3 = jointPosTrailerUp.add(perpVecTrailer.multiply(-1));
        Vector3d p4 = jointPosTrailerDown.add(perpVecTrailer.multiply(-1));

        Vector3d p5 = jointPosPullingDown.add(perpVecPulling);
        Vector3d p6 = jointPosPullingUp.add(perpVecPulling);
        Vector3d p7 = jointPosPullingUp.add(perpVecPulling.multiply(-1));
        Vector3d p8 = jointPosPullingDown.add(perpVecPulling.multiply(-1));
        
        // The floor is lifted by floorHeight along each end's own up direction, so it tilts with
        // the bodies when they pitch.
        double floorHeight = pullingJoint.getFloorHeight();
        Vector3d floorHeightVecTrailer = jointPosTrailerUp.subtract(jointPosTrailerDown).normalize().multiply(floorHeight);
        Vector3d floorHeightVecPulling = jointPosPullingUp.subtract(jointPosPullingDown).normalize().multiply(floorHeight);
        
        RenderSystem.QUADS.begin(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF);
        
        // The floor quad spans the two lower edges, raised by the floor height; below 0.5 alpha it
        // is left out while the begin and end calls still run.
        if (renderColor.getAlpha() > 0.5)
        {
            RenderSystem.QUADS.draw(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF, RenderProperties.of(pullingJoint.getFloorColor()), 
                    new Vertex(p8.add(floorHeightVecPulling)), new Vertex(p5.add(floorHeightVecPulling)), 
                    new Vertex(p1.add(floorHeightVecTrailer)), new Vertex(p4.add(floorHeightVecTrailer)));
        }
        
        RenderSystem.QUADS.end(renderer, RenderMode.DEPTH_COLOR_LIGHTAFF);
        
        // The joint covering is textured from the pulling body's pack, with the joint texture path
        // under textures/vehicle/.
        renderArticulatedJointPart(renderer, p1, p2, p3, p4, p5, p6, p7, p8, renderColor, 
        		getTextureLocation(pullingVehicle.getVehicleType().pack, "textures/vehicle/" + pullingJoint.getTexture()));
    }
    
    private static void renderArticulatedJointPart(Renderer renderer, 
    		Vector3d p1, Vector3d p2, Vector3d p3, Vector3d p4, 
    		Vector3d p5, Vector3d p6, Vector3d p7, Vector3d p8, Color4f color, WrapperResourceLocation texture)
    {
		RenderSystem.QUADS.begin(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF);
    	
		// The four faces join the two end rectangles: the top face (p3, p2, p6, p7), the side at
		// the positive sideways offset (p1, p5, p6, p2), the side at the negative offset (p8, p4,
		// p3, p7) and the bottom face (p4, p8, p5, p1). Each face maps the full 0 to 1 texture
		// range.
		RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF, RenderProperties.of(color, texture),
                new Vertex(p3.x, p3.y, p3.z).uv(0, 1), new Vertex(p2.x, p2.y, p2.z).uv(1, 1),
                new Vertex(p6.x, p6.y, p6.z).uv(1, 0), new Vertex(p7.x, p7.y, p7.z).uv(0, 0));
        
		RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF, RenderProperties.of(color, texture),
                new Vertex(p1.x, p1.y, p1.z).uv(1, 1), new Vertex(p5.x, p5.y, p5.z).uv(1, 0),
                new Vertex(p6.x, p6.y, p6.z).uv(0, 0), new Vertex(p2.x, p2.y, p2.z).uv(0, 1));
        
		RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF, RenderProperties.of(color, texture),
                new Vertex(p8.x, p8.y, p8.z).uv(0, 0), new Vertex(p4.x, p4.y, p4.z).uv(0, 1),
                new Vertex(p3.x, p3.y, p3.z).uv(1, 1), new Vertex(p7.x, p7.y, p7.z).uv(1, 0));
        
		RenderSystem.QUADS.draw(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF, RenderProperties.of(color, texture),
                new Vertex(p4.x, p4.y, p4.z).uv(1, 1), new Vertex(p8.x, p8.y, p8.z).uv(1, 0),
                new Vertex(p5.x, p5.y, p5.z).uv(0, 0), new Vertex(p1.x, p1.y, p1.z).uv(0, 1));
        
		RenderSystem.QUADS.end(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF);
    }
    
    private static void renderWheel(Renderer renderer, 
			WheelType wheelType, VehiclePartWheel wheelPosition, float wheelYaw, 
			float wheelRotation, Color4f renderColor, int packedLight)
    {
        // Left-side wheels are turned 180 degrees so their model faces outward, and the spin is
        // negated to match: a rotation of minus r about the reversed axis is the same motion as r
        // about the original axis, so both sides roll the same way.
        if (wheelPosition.isLeft())
        {
            wheelYaw += 180;
            wheelRotation *= -1.0F;
        }

        RenderSystem.push(renderer);
        
        RenderSystem.translate(renderer, wheelPosition.x, wheelPosition.y, wheelPosition.z);
        // The spin axis is horizontal and set by the yaw: at yaw 0 it is (1, 0, 0), at yaw 90 it
        // is (0, 0, -1), so the wheel rolls about its own axle as it steers.
        RenderSystem.rotateDegrees(renderer, (float) Math.cos(Math.toRadians(wheelYaw)), 0.0F, (float) -Math.sin(Math.toRadians(wheelYaw)), wheelRotation);
        RenderSystem.translate(renderer, -wheelPosition.x, -wheelPosition.y, -wheelPosition.z);
        RenderSystem.translate(renderer, wheelPosition.x, wheelPosition.y, wheelPosition.z);
        // The yaw turn is applied after the spin, at the wheel position, so the wheel model is
        // drawn around that point.
        RenderSystem.rotateDegreesY(renderer, wheelYaw);
        
        for (ModelGroup modelPart : wheelType.model.getModelGroups(ModelGroup.NON_SPECIAL_FILTER))
        {
            if (modelPart == null) { continue; }

            // Every group of the wheel model uses the same texture from getWheelTexture, without
            // back-face culling, unlike the body.
            ObjectRenderer.renderRawModel(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF, RenderProperties.of(renderColor, getWheelTexture(wheelType)).packedLight(packedLight),
            		modelPart.getRenderableObjects());
        }
        
        RenderSystem.pop(renderer);
    }
    
    private static void renderMotorcycleFork(Renderer renderer, ModelGroup fork, Vector3d forkOffset, WheelType wheelType, VehicleEntity vehicle, VehiclePartWheel wheelPosition, float wheelYaw, float wheelRotation, Color4f renderColor, int packedLight)
    {
    	// The fork turns about its offset point: move there, rotate by the steering angle, move
    	// back. This does not push, so the same steps are reversed at the end to restore the
    	// caller's stack.
    	RenderSystem.translate(renderer, forkOffset.x, forkOffset.y, forkOffset.z);
    	RenderSystem.rotateDegreesY(renderer, wheelYaw);
    	RenderSystem.translate(renderer, -forkOffset.x, -forkOffset.y, -forkOffset.z);
    	
    	ObjectRenderer.renderRawModel(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF, RenderProperties.of(renderColor, getTextureLocation(vehicle)).packedLight(packedLight),
        		fork.getRenderableObjects());
        
        // The wheel gets yaw 0 because the fork rotation already on the stack steers it.
        renderWheel(renderer, wheelType, wheelPosition, 0.0F, wheelRotation, renderColor, packedLight);
        
        // Undoes the fork rotation so the wheels drawn afterwards see the original matrix.
        RenderSystem.translate(renderer, forkOffset.x, forkOffset.y, forkOffset.z);
    	RenderSystem.rotateDegreesY(renderer, -wheelYaw);
    	RenderSystem.translate(renderer, -forkOffset.x, -forkOffset.y, -forkOffset.z);
    }
    
    public static void renderPerson(Renderer renderer, VehicleEntity vehicle, 
    		VehiclePartSeat seatPosition, TSTexture skinPath, Color4f renderColor, int packedLight)
    {
		RenderSystem.push(renderer);
    	
        // Positions are scaled along with the model, so with scale 0.5 and seat x 0.5 the
        // translate is 1.0 in scaled space, which lands at 0.5 in vehicle space.
        float scale = seatPosition.getScale();
        RenderSystem.scale(renderer, scale, scale, scale);
        // x, y and z are divided by the scale so they land exactly on the seat position.
        RenderSystem.translate(renderer, seatPosition.x / scale, seatPosition.y / scale, seatPosition.z / scale);
        RenderSystem.rotateDegreesY(renderer, 180 - seatPosition.getRotation());
        
        // The head sways over a 200-tick loop by up to 5 degrees of yaw: at progress 0 the sine of
        // -4.57 is about 0.99, giving about 4.95 degrees, and at progress 199 it is about 4.93, so
        // the wrap back to 0 barely jumps.
        int animProgress = vehicle.getTickCount() % 200;
        float headYRotation = (float) Math.sin(-4.57 + animProgress * 0.03F) * 5.0F;
        // The head's nod is a fifteenth of its yaw, so it never exceeds a third of a degree.
        float headXRotation = headYRotation / 15.0F;
        
        // The head rotation is pushed on its own so the body and limbs stay unrotated.
        RenderSystem.push(renderer);
        
        RenderSystem.rotateDegreesY(renderer, headYRotation);
        RenderSystem.rotateDegreesX(renderer, headXRotation);
        ObjectRenderer.renderRenderableObject(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, 
        		RenderProperties.of(renderColor, getSkinTexture(skinPath)).packedLight(packedLight), Models.PERSON.head);
        
        RenderSystem.pop(renderer);
        
        ObjectRenderer.renderRenderableObject(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
        		RenderProperties.of(renderColor, getSkinTexture(skinPath)).packedLight(packedLight), Models.PERSON.body);
        
        RenderSystem.push(renderer);
        
        // Driver arms are raised 80 degrees about a pivot 1.375 units up, inside their own push so
        // the legs are unaffected.
        if (seatPosition.isDriver())
        {
            RenderSystem.translate(renderer, 0, 1.375F, 0);
            RenderSystem.rotateDegreesX(renderer, 80.0F);
            RenderSystem.translate(renderer, 0, -1.375F, 0);
        }
        
        ObjectRenderer.renderRenderableObject(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
        		RenderProperties.of(renderColor, getSkinTexture(skinPath)).packedLight(packedLight), Models.PERSON.rightArm);
        ObjectRenderer.renderRenderableObject(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, 
        		RenderProperties.of(renderColor, getSkinTexture(skinPath)).packedLight(packedLight), Models.PERSON.leftArm);
        RenderSystem.pop(renderer);
        
        RenderSystem.push(renderer);        
        // Each leg is lifted 80 degrees about a pivot 0.75 units up and splayed 5 degrees outward,
        // right and left mirrored, within its own push.
        RenderSystem.translate(renderer, 0, 0.75F, 0);
        RenderSystem.rotateDegreesX(renderer, 80.0F);
        RenderSystem.rotateDegreesZ(renderer, 5.0F);
        RenderSystem.translate(renderer, 0, -0.75F, 0);
        ObjectRenderer.renderRenderableObject(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
        		RenderProperties.of(renderColor, getSkinTexture(skinPath)).packedLight(packedLight), Models.PERSON.rightLeg);
        RenderSystem.pop(renderer);
        

        RenderSystem.push(renderer);
        RenderSystem.translate(renderer, 0, 0.75F, 0);
        RenderSystem.rotateDegreesX(renderer, 80.0F);
        RenderSystem.rotateDegreesZ(renderer, -5.0F);
        RenderSystem.translate(renderer, 0, -0.75F, 0);
        ObjectRenderer.renderRenderableObject(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
        		RenderProperties.of(renderColor, getSkinTexture(skinPath)).packedLight(packedLight), Models.PERSON.leftLeg);
        RenderSystem.pop(renderer);
        
        RenderSystem.pop(renderer);
    }
    
    public static void renderMotorcyclePerson(Renderer renderer, VehicleEntity vehicle, 
    		VehiclePartSeat seatPosition, TSTexture skinPath, Color4f renderColor, int packedLight)
    {
        RenderSystem.push(renderer);
        
        // The motorcycle pose uses the same seat scale and placement as renderPerson but then
        // applies and reverses its transforms step by step instead of nesting pushes.
        RenderSystem.scale(renderer, seatPosition.getScale(), seatPosition.getScale(), seatPosition.getScale());
        RenderSystem.translate(renderer, seatPosition.x / seatPosition.getScale(), seatPosition.y / seatPosition.getScale(), seatPosition.z / seatPosition.getScale());
        RenderSystem.rotateDegreesY(renderer, 180 - seatPosition.getRotation());

        int animProgress = vehicle.getTickCount() % 200;
        float headRotation = (float) Math.sin(-4.57 + animProgress * 0.03F) * 5.0F;
        float headXRotation = headRotation / 15F;
        float armRotation = headRotation / 2F;
        float legRotationX = 75;
        float legRotationY = 5;
        float legRotationZ = -15;

        // Drivers lean 10 degrees forward about a pivot 1.5 units up; this lean affects only the
        // head and is undone right after it.
        if (seatPosition.isDriver()) 
        {
            RenderSystem.translate(renderer, 0, 1.5F, 0);
            RenderSystem.rotateDegreesX(renderer, -10.0F);
            RenderSystem.translate(renderer, 0, -1.5F, 0);
        }
        
        // The head is moved forward and down, swayed by the negated sway angles, drawn, then every
        // step is reversed in the opposite order.
        RenderSystem.translate(renderer, 0, -0.05, -0.4);
        RenderSystem.rotateDegreesY(renderer, -headRotation);
        RenderSystem.rotateDegreesX(renderer, -headXRotation);
        ObjectRenderer.renderRenderableObject(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, RenderProperties.of(renderColor, getSkinTexture(skinPath)).packedLight(packedLight), Models.PERSON.head);
        RenderSystem.rotateDegreesX(renderer, headXRotation);
        RenderSystem.rotateDegreesY(renderer, headRotation);
        RenderSystem.translate(renderer, 0, 0.05, 0.4);

        if (seatPosition.isDriver()) 
        {
            RenderSystem.translate(renderer, 0, 1.5F, 0);
            RenderSystem.rotateDegreesX(renderer, 10.0F);
            RenderSystem.translate(renderer, 0, -1.5F, 0);
        }

        // The body is bent 30 degrees about the 0.75 pivot, drawn, and straightened again before
        // the arms.
        RenderSystem.translate(renderer, 0, 0.75F, 0);
        RenderSystem.rotateDegreesX(renderer, -30);
        RenderSystem.translate(renderer, 0, -0.75F, 0);
        ObjectRenderer.renderRenderableObject(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, RenderProperties.of(renderColor, getSkinTexture(skinPath)).packedLight(packedLight), Models.PERSON.body);
        RenderSystem.translate(renderer, 0, 0.75F, 0);
        RenderSystem.rotateDegreesX(renderer, 30);
        RenderSystem.translate(renderer, 0, -0.75F, 0);

        // Both arms are raised 60 degrees about the 1.375 pivot; this stays applied for both arms
        // and is reversed before the legs.
        RenderSystem.translate(renderer, 0, 1.375F, 0);
        RenderSystem.rotateDegreesX(renderer, 60);
        RenderSystem.translate(renderer, 0, -1.375F, 0);

        // Each arm gets its own yaw and small shift that are reversed after drawing; the left arm
        // turns 3 degrees further than the right.
        RenderSystem.rotateDegreesY(renderer, -armRotation);
        RenderSystem.translate(renderer, 0, -0.35, -0.075);
        ObjectRenderer.renderRenderableObject(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, RenderProperties.of(renderColor, getSkinTexture(skinPath)).packedLight(packedLight), Models.PERSON.rightArm);
        RenderSystem.translate(renderer, 0, 0.35, 0.075);
        RenderSystem.rotateDegreesY(renderer, armRotation);
        RenderSystem.rotateDegreesY(renderer, -(armRotation + 3));
        RenderSystem.translate(renderer, 0, -0.35, -0.075);
        ObjectRenderer.renderRenderableObject(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, RenderProperties.of(renderColor, getSkinTexture(skinPath)).packedLight(packedLight), Models.PERSON.leftArm);
        RenderSystem.translate(renderer, 0, 0.35, 0.075);
        RenderSystem.rotateDegreesY(renderer, armRotation + 3);

        RenderSystem.translate(renderer, 0, 1.375F, 0);
        RenderSystem.rotateDegreesX(renderer, -60);
        RenderSystem.translate(renderer, 0, -1.375F, 0);

        // The right leg pivots about a point 0.125 to the side and 0.75 up, lifted 75 degrees,
        // turned -5 about Y and tilted 15 about Z; all three are reversed in opposite order
        // afterward.
        RenderSystem.translate(renderer, 0.125F, 0.75F, 0);
        RenderSystem.rotateDegreesX(renderer, legRotationX);
        RenderSystem.rotateDegreesY(renderer, -legRotationY);
        RenderSystem.rotateDegreesZ(renderer, -legRotationZ);
        RenderSystem.translate(renderer, -0.125F, -0.75F, 0);
        ObjectRenderer.renderRenderableObject(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, RenderProperties.of(renderColor, getSkinTexture(skinPath)).packedLight(packedLight), Models.PERSON.rightLeg);
        RenderSystem.translate(renderer, 0.125F, 0.75F, 0);
        RenderSystem.rotateDegreesZ(renderer, legRotationZ);
        RenderSystem.rotateDegreesY(renderer, legRotationY);
        RenderSystem.rotateDegreesX(renderer, -legRotationX);
        RenderSystem.translate(renderer, -0.125F, -0.75F, 0);

        // The left leg mirrors the right: its pivot is 0.125 to the other side, and its Y and Z
        // turns have the opposite sign.
        RenderSystem.translate(renderer, -0.125F, 0.75F, 0);
        RenderSystem.rotateDegreesX(renderer, legRotationX);
        RenderSystem.rotateDegreesY(renderer, legRotationY);
        RenderSystem.rotateDegreesZ(renderer, legRotationZ);
        RenderSystem.translate(renderer, 0.125F, -0.75F, 0);
        ObjectRenderer.renderRenderableObject(renderer, RenderMode.TRANSPARENT_DEPTH_TEXTURE_NORM_LIGHTAFF_CULL, RenderProperties.of(renderColor, getSkinTexture(skinPath)).packedLight(packedLight), Models.PERSON.leftLeg);
        RenderSystem.translate(renderer, -0.125F, 0.75F, 0);
        RenderSystem.rotateDegreesZ(renderer, -legRotationZ);
        RenderSystem.rotateDegreesY(renderer, -legRotationY);
        RenderSystem.rotateDegreesX(renderer, -legRotationX);
        RenderSystem.translate(renderer, 0.125F, -0.75F, 0);

        RenderSystem.pop(renderer);
    }
    
    private static WrapperResourceLocation getWheelTexture(WheelType wheelType)
    {
    	// Only the first texture in the wheel type's collection is used; an empty collection
    	// leaves just the "textures/vehicle/" folder path.
    	String textureLocation = wheelType.textureLocations.isEmpty() ? "" : wheelType.textureLocations.iterator().next().getLocation();
    			
    	return getTextureLocation(wheelType.pack, "textures/vehicle/" + textureLocation);
    }
	
    private static WrapperResourceLocation getTextureLocation(VehicleEntity vehicle)
    {
    	// The vehicle's current texture is resolved under textures/vehicle/ in the texture's own
    	// pack.
    	return getTextureLocation(vehicle.getTexture().getPack(), "textures/vehicle/" + vehicle.getTexture().getLocation());
    }
    
    private static WrapperResourceLocation getSkinTexture(TSTexture skin)
    {
		// Skins are resolved under textures/skin/ rather than the vehicle folder.
		return getTextureLocation(skin.getPack(), "textures/skin/" + skin.getLocation());
    }
    
	/**
	 * Cached by pack id and path, so the same path in different packs gets separate locations.
	 */
	private static WrapperResourceLocation getTextureLocation(String packId, String path)
    {
    	// The key joins pack id and path with a colon, so the same path under two packs yields two
    	// entries.
    	String key = packId + ":" + path;
    	WrapperResourceLocation rl = textures.get(key);
    	
    	// A missing key creates one location and stores it, so every later call with the same pack
    	// and path returns that same instance.
    	if (!textures.containsKey(key))
    	{
    		rl = new WrapperResourceLocation(packId, path);
    		textures.put(key, rl);
    	}
    	
    	return rl;
    }

	/**
	 * Returns a radius of 0 for this renderer.
	 */
	@Override
	@Nullable public Integer getShadowRadius(){ return 0; }
	
	@Override
	public Boolean shouldRender(WrapperEntity entity, double eyeX, double eyeY, double eyeZ)
	{
		// The entity is cast straight to VehicleEntity, so this check assumes it is only ever
		// asked about vehicles.
		VehicleEntity vehicle = (VehicleEntity) entity;
		
		// Each body in the chain is checked; one visible trailer keeps the whole vehicle and its
		// trailers rendering even if the vehicle itself is out of view.
		for (Movable movable : vehicle.getWithTrailers())
		{
			if (movable.getVehicleType() == null) { continue; }
			
			// Each box is built from the body's type, location, look angle and Y rotation; types
			// that are null are skipped, and false comes back only when no box is in the field of
			// view.
			if (ClientHelper.isInFieldOfView(Movable.getBoundingBox(movable.getVehicleType(), movable.getLocation(), movable.getLookAngle(), movable.getYRotation(), true)))
			{
				return true;
			}
		}
		
		return false;
	}
}
