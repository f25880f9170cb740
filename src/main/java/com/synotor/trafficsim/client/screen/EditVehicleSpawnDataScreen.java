/*
 * Builds a screen for editing a vehicle spawn entry and its chain of trailers, where index 0 of
 * getWithTrailers() is the main vehicle and each later entry is the trailer of the one before it.
 * Choosing an entry in the trailer list sets selectedVehicleIndex and creates a preview entity,
 * which is drawn in the middle and can be rotated, scaled and clicked. That index drives the paged
 * parts list, where each page holds the parts of one VehiclePartType, and the part hit boxes drawn
 * over the preview. Trailer add, remove and move operations relink the trailer chain, then refresh
 * the list and reselect a vehicle so every widget's state is recomputed.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.WrapperScreenList;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.tuples.Tuple2d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.model.ModelGroup;
import com.synotor.trafficsim.client.render.RenderUtil;
import com.synotor.trafficsim.client.screen.lists.VehicleList;
import com.synotor.trafficsim.client.screen.lists.VehiclePartsList;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.simulation.vehicles.VehicleSpawnData;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;
import com.synotor.trafficsim.simulation.vehicles.lighting.Light;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePart;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartConfiguration;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartType;
import com.synotor.trafficsim.util.math.MathUtil;

import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class EditVehicleSpawnDataScreen extends WrapperScreen
{

	/**
	 * Closes the screen via onClose, which cleans the spawn data before returning to the parent.
	 */
	private WrapperButton doneButton;
	private WrapperButton infoButton;
	
	/**
	 * Screen shown again by onClose.
	 */
	private WrapperScreen parent;
	
	//The trailer list
	private VehicleList trailerList;
	private WrapperButton addTrailerButton;
	private WrapperButton removeTrailerButton;
	private WrapperButton moveTrailerUpButton;
	private WrapperButton moveTrailerDownButton;
	private WrapperButton animateButton;
	
	//The list of all parts on each part page on the vehicle the user is editing
	private VehiclePartsList partsList;
	private WrapperButton partsListPageRightButton;
	private WrapperButton partsListPageLeftButton;
	private WrapperButton partsListEditButton;
	private WrapperButton togglePartTypeVisibilityButton;
	/**
	 * One-based page number into getAllPartsPages; reset to 1 whenever the selected vehicle
	 * changes.
	 */
	private int partsListPage = 1;
	/**
	 * Index within the current page only, not within all parts; -1 means no part is selected.
	 */
	private int selectedVehiclePartIndex = -1;
	/**
	 * Starts empty, so no hit boxes are drawn until a part type's checkbox is toggled on.
	 */
	private Set<VehiclePartType> visiblePartTypes = new HashSet<>();
	private WrapperButton editVehicleButton;
	
	//The vehicle being edited and rendered
	private VehicleSpawnData vehicleSpawnData;
	/**
	 * Preview entity built fresh from the selected entry's VehicleType; null when nothing is
	 * selected.
	 */
	private VehicleEntity vehicleToRender;
	
	//Whether dragging with the mouse rotates the model
	private boolean canDragRotate = false;
	//Where the mouse was clicked
	private double mouseClickX;
	private double mouseClickY;
	//The index of the selected vehicle in the vehicleSpawnData. 0 is main vehicle, vehicleSpawnData.getWithTrailers().size()-1 is the most far back trailer
	private int selectedVehicleIndex = -1;
	/**
	 * Defaults of 0 and 90 are the same values the Enter key restores.
	 */
	private float selectedVehicleXRot = 0;
	private float selectedVehicleYRot = 90;
	/**
	 * Overwritten on every frame by renderSelectedVehicle, and hit-box picking reuses the last
	 * drawn value.
	 */
	private float selectedVehicleScale =  15;
	/**
	 * Zoom factor from the scroll wheel, kept between 1 and 3.
	 */
	private float selectedVehicleScaleMultiplier = 1F;
	
	/**
	 * Screen-space anchor of the preview, which is also the pivot for rotating the hit boxes.
	 */
	private int selectedVehicleX;
	private int selectedVehicleY;
	
	public EditVehicleSpawnDataScreen(WrapperScreen parent, VehicleSpawnData vehicleSpawnData)
	{
		super("Edit Vehicle Spawn Data");
		
		this.parent = parent;
		this.vehicleSpawnData = vehicleSpawnData;
	}
	
	@Override
	public void initialize()
	{
		// Preview anchor is horizontally centred, 80 pixels above the bottom edge.
		selectedVehicleX = getWidth()/2;
		selectedVehicleY = getHeight() - 80;
		
		// The list pulls getWithTrailers() each time it refreshes, so relinking the chain shows up
		// after refreshList.
		this.trailerList = addList(15, getHeight() - 30, 10, 110, 30, new VehicleList(this, () -> {
			return vehicleSpawnData.getWithTrailers();
		}, vehicleSpawnData -> {
			this.setSelectedVehicle(vehicleSpawnData);
		}, null));

		this.removeTrailerButton = this.addButton(trailerList.getX1()-20, trailerList.getY1()+2, 20, 20, "-", new WrapperButton(), () -> {
			VehicleSpawnData selected = getSelectedVehicle();
			if(selected == null)
			{
				return;
			}
			// Removal goes through a confirmation screen, and the index is read only when the user
			// confirms.
			ClientHelper.setScreen(new ConfirmationScreen(this, () -> this.removeTrailer(this.selectedVehicleIndex), TextBuilder.of(TextColor.RED).text("Do you want to remove the trailer \"" + selected.getVehicleType().name + "\"?")).setConfirmTitle(TextBuilder.of(TextColor.RED).text("Remove")));
		});
		this.addTrailerButton = this.addButton(removeTrailerButton.getX() - 22, removeTrailerButton.getY(), 20, 20, "+", new WrapperButton(), () ->
		{
			// Only vehicle types flagged as trailers are offered.
			List<VehicleType> trailers = new ArrayList<>();
			for(VehicleType type : PackLoader.getAllVehicleTypes())
			{
				if(type.isTrailer)
				{
					trailers.add(type);
				}
			}
			// With no selection the index is -1, which addTrailer treats as appending to the end
			// of the chain.
			ClientHelper.setScreen(new AddVehicleSpawnDataScreen(this, trailer -> this.addTrailer(trailer, this.selectedVehicleIndex), () -> trailers, t -> false));
		});
		this.moveTrailerUpButton = this.addButton(trailerList.getX0(), removeTrailerButton.getY(), 20, 20, "/\\", new WrapperButton(), () -> {
			this.moveTrailer(this.selectedVehicleIndex, -1);
		});
		this.moveTrailerDownButton = this.addButton(moveTrailerUpButton.getX2()+2, removeTrailerButton.getY(), 20, 20, "\\/", new WrapperButton(), () -> {
			this.moveTrailer(this.selectedVehicleIndex, 1);
		});
		// The parts list spans the same rows as the trailer list and mirrors its horizontal
		// margins from the right edge.
		this.partsList = addList(trailerList.getY0(), trailerList.getY1(), this.getWidth() - trailerList.getX1(), this.getWidth() - trailerList.getX0(), 30, new VehiclePartsList(this, () -> {
			if(getSelectedVehicle() == null)
			{
				return new ArrayList<>();
			}
			List<List<VehiclePart>> allPartsByPage = getAllPartsPages(getSelectedVehicle());
			// A page past the end, for example when the vehicle has no parts, yields an empty list
			// instead of an exception.
			return partsListPage  > allPartsByPage.size() ? new ArrayList<>() : allPartsByPage.get(partsListPage-1);
		}, (parts, index) -> {
			this.selectedVehiclePartIndex = index;
			updateWidgetStatus();
		}));
		this.partsListPageLeftButton = addButton(this.partsList.getX0(), this.partsList.getY1() + 2, 20, 20, "<", new WrapperButton(), () -> {
			this.turnPagePartsList(-1);
		});
		this.partsListPageRightButton = addButton(this.partsList.getX1()-20, this.partsListPageLeftButton.getY(), 20, 20, ">", new WrapperButton(), () -> {
			this.turnPagePartsList(1);
		});
		this.partsListEditButton = addButton(this.partsListPageLeftButton.getX2()+2, this.partsListPageLeftButton.getY(), this.partsListPageRightButton.getX()-this.partsListPageLeftButton.getX2()-4, this.partsListPageLeftButton.getHeight(), "Edit Part", new WrapperButton(), () -> {
			this.editSelectedPart();
		});
		this.togglePartTypeVisibilityButton = addButton(this.partsList.getX1()-15, this.partsList.getY0()-12, 10, 10, "", new WrapperButton(), () -> {
			this.toggleCurrentPartTypeVisibility();
		});
		this.doneButton = addButton(getWidth()/2-50, getHeight()-50, 100, 20, "Done", new WrapperButton(), () -> this.onClose());
		this.infoButton = addButton(this.doneButton.getX2()+2, this.doneButton.getY(), 20, 20, "ⓘ", new WrapperButton(), () -> {
			
		});
		this.editVehicleButton = addButton(this.doneButton.getX()-22, this.doneButton.getY(), 20, 20, "✎", new WrapperButton(), () -> {
			VehicleSpawnData selectedVehicle = getSelectedVehicle();
			if(selectedVehicle == null || vehicleToRender == null)
			{
				return;
			}
			ClientHelper.setScreen(new EditVehicleMainPartScreen(this, selectedVehicle, vehicleToRender));
		});
		
		// When initialize runs again while a selection is set, the list selection is restored and
		// the entity is refreshed from the spawn data, so it shows changes made since it was
		// built.
		if(this.selectedVehicleIndex != -1)
		{
			this.trailerList.setSelected(trailerList.getEntry(selectedVehicleIndex));
			if(this.vehicleToRender != null)
			{
				this.vehicleToRender.applyVehicleSpawnData(this.getSelectedVehicle());
			}
		}
		this.animateButton = addButton(this.editVehicleButton.getX(), this.addTrailerButton.getY(), this.infoButton.getX2() - this.editVehicleButton.getX(), 20, "Animate", new WrapperButton(), () -> {
			this.openAnimationEditor();
		});
		// Clears animations on the preview, so it is shown without any playing.
		if(this.vehicleToRender != null)
		{
			this.vehicleToRender.getAnimationPlayer().clearAnimations();
		}
		
		// Must run after every button exists, because it touches all of them.
		updateWidgetStatus();
	}
	
	private void updateWidgetStatus()
	{
		// Index 0 is the main vehicle, so it can be neither removed nor moved.
		this.removeTrailerButton.setActive(this.selectedVehicleIndex > 0);
		// Index 1 is already directly behind the main vehicle, so it cannot move up.
		this.moveTrailerUpButton.setActive(this.selectedVehicleIndex > 1);
		// The last trailer cannot move further down.
		this.moveTrailerDownButton.setActive(this.selectedVehicleIndex > 0 && this.selectedVehicleIndex < this.vehicleSpawnData.getWithTrailers().size() - 1);
		this.partsListPageLeftButton.setActive(this.getSelectedVehicle() != null && this.partsListPage > 1);
		this.partsListPageRightButton.setActive(this.getSelectedVehicle() != null && this.partsListPage < this.getAllPartsPages(this.getSelectedVehicle()).size());
		this.partsListEditButton.setActive(this.getSelectedVehicle() != null && this.selectedVehiclePartIndex != -1);
		VehiclePartType currentPageType = this.getCurrentPagePartType();
		this.togglePartTypeVisibilityButton.setActive(currentPageType != null);
		// The box shows as ticked only while the current page's part type is in visiblePartTypes.
		this.togglePartTypeVisibilityButton.setMessage(currentPageType != null ? (this.visiblePartTypes.contains(currentPageType) ? "☑" : "☐") : "☐");
		this.animateButton.setActive(this.getSelectedVehicle() != null);
	}
	
	@Override
	public void tick()
	{
		// Every tick sets all lights on while Alt is held and off otherwise, so the lighting
		// follows the key without any stored state.
		if(vehicleToRender != null)
		{
			for(Light light : this.vehicleToRender.getLightController().getLights())
			{
				if(this.isAltKeyPressed())
				{
					this.vehicleToRender.getLightController().turnLightOn(light);
				}
				else
				{
					this.vehicleToRender.getLightController().turnLightOff(light);
				}
			}
		}
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks)
	{
		// Draws back to front: backgrounds, lists, preview entity, hit boxes, then the superclass
		// widgets on top.
		renderBackground();
		
		this.trailerList.render(mouseX, mouseY, partialTicks);
		this.partsList.render(mouseX, mouseY, partialTicks);
		
		this.renderSelectedVehicle(partialTicks);
		this.renderVehiclePartHitBoxes();
		
		super.render(mouseX, mouseY, partialTicks);
	}
	
	//Render the hit boxes of all parts on the vehicle
	private void renderVehiclePartHitBoxes()
	{
		// Draws only the part types toggled visible, using the same screen-space vertices that
		// getPartAt picks against.
		if(this.getSelectedVehicle() == null || this.getSelectedVehicle().getVehicleType() == null)
		{
			return;
		}
		
		VehiclePart selectedVehiclePart = this.getSelectedVehiclePart();
		RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_DEPTH_COLOR);
		for(VehiclePart wp : this.getSelectedVehicle().getVehicleType().allParts())
		{
			if(!this.visiblePartTypes.contains(wp.type))
			{
				continue;
			}
			
			// The selected part is drawn at alpha 0.6 and every other visible part at 0.2, so the
			// selection stands out.
			Color4f color = wp.color().withAlpha(wp == selectedVehiclePart ? 0.6F : 0.2F);
			Vector3d[] cubeVertices = this.getVehiclePartHitBoxVertices(wp);
			
			Vertex[] v = new Vertex[8];
			for(int i = 0; i < 8; i++)
			{
				Vector3d vec = cubeVertices[i];
				v[i] = new Vertex(vec.x, vec.y, vec.z);
			}
			
			// The first four vertices are named as the top face and the last four as the bottom
			// face, and the six quads below follow the same face order as doesIntersectCube.
			Vertex t0 = v[0];
			Vertex t1 = v[1];
			Vertex t2 = v[2];
			Vertex t3 = v[3];
			Vertex b0 = v[4];
			Vertex b1 = v[5];
			Vertex b2 = v[6];
			Vertex b3 = v[7];
			
			RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color), t0, t1, t2, t3);
			RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color), b3, b2, b1, b0);
			RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color), b0, t0, t3, b3);
			RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color), b1, t1, t0, b0);
			RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color), b2, t2, t1, b1);
			RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_DEPTH_COLOR, RenderProperties.of(color), b3, t3, t2, b2);
		}
		RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_DEPTH_COLOR);
	}
	
	private Vector3d[] getVehiclePartHitBoxVertices(VehiclePart wp)
	{
		// Turns a part's model offset into a screen position: the anchor minus the offset times
		// the current scale. For example, with scale 15 and wp.x of 2, the box starts 30 pixels
		// left of the anchor.
		Vector3d loc = new Vector3d(selectedVehicleX, selectedVehicleY, 0).add(-wp.x*selectedVehicleScale, -wp.y*selectedVehicleScale, -wp.z*selectedVehicleScale);
		
		// Dimensions are passed in x, z, y order.
		Vertex[] unmodifiedVertices = RenderUtil.genCubeVertices(loc, wp.hitBoxDimensions().x*selectedVehicleScale, wp.hitBoxDimensions().z*selectedVehicleScale, wp.hitBoxDimensions().y*selectedVehicleScale);
		Vector3d[] cubeVertices = new Vector3d[8];
		for(int i = 0; i < 8; i++)
		{
			Vertex ogVertex = unmodifiedVertices[i];
			// Each corner is rotated about the anchor, first around X and then around Y, by the
			// same angles used to draw the entity. This gives vertices in screen space whose x and
			// y can be tested against the mouse directly.
			Vector3d newVertex = new Vector3d(ogVertex.getX(), ogVertex.getY(), ogVertex.getZ())
					.rotateXOrigin(selectedVehicleX, selectedVehicleY, 0, this.selectedVehicleXRot)
					.rotateYOrigin(selectedVehicleX, selectedVehicleY, 0, this.selectedVehicleYRot);
			cubeVertices[i] = newVertex;
		}
		return cubeVertices;
	}
	
	@Override
	public void renderBackground()
	{
		super.renderBackground();
		// Only the trailer list gets the translucent backing quad.
		this.renderListBackground(this.trailerList);
	}
	
	private void renderSelectedVehicle(float partialTicks)
	{
		if(this.vehicleToRender == null)
		{
			return;
		}
		// Scale is chosen so the longest edge of the bounding box fills the space between the side
		// margins. For example, with a width of 400 and trailerList.getX1() of 110, the space is
		// 400-250=150, and a longest edge of 5 gives scale 30 at multiplier 1.
		float maxVehicleSpace = this.getWidth() - (trailerList.getX1()+15)*2;
		this.selectedVehicleScale = (float)(maxVehicleSpace/vehicleToRender.getBoundingBox().getLongestEdge()) * selectedVehicleScaleMultiplier;
		RenderSpecific.renderEntityInInventory(this, selectedVehicleX, selectedVehicleY, 1000, this.selectedVehicleScale, selectedVehicleXRot, selectedVehicleYRot, vehicleToRender, partialTicks);
	}
	
	private void renderListBackground(WrapperScreenList l)
	{
		RenderSystem.QUADS.begin(this, RenderMode.TRANSPARENT_COLOR);
		// White at alpha 0.11 over the list's bounds.
		RenderSystem.QUADS.draw(this, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(new Color4f(1, 1, 1, 0.11F)),
				new Vertex(l.getX1(), l.getY1(), 0),
				new Vertex(l.getX1(), l.getY0(), 0),
				new Vertex(l.getX0(), l.getY0(), 0),
				new Vertex(l.getX0(), l.getY1(), 0));
		RenderSystem.QUADS.end(this, RenderMode.TRANSPARENT_COLOR);
	}
	
	private void setSelectedVehicle(VehicleSpawnData vehicleSpawnData)
	{
		if(vehicleSpawnData != null)
		{
			// The position is looked up with indexOf, so it uses equals and takes the first match
			// in the chain.
			this.selectedVehicleIndex = this.vehicleSpawnData.getWithTrailers().indexOf(vehicleSpawnData);
			VehicleType vehicleType = vehicleSpawnData.getVehicleType();
			if(vehicleType != null)
			{
				// A new entity is created on every selection, so there is no preview state carried
				// over between vehicles.
				this.vehicleToRender = vehicleType.createEntity(ClientHelper.getWorld(), vehicleType);
				if(this.vehicleToRender != null)
				{
					this.vehicleToRender.canFade = false;
					this.vehicleToRender.applyVehicleSpawnData(vehicleSpawnData);
				}
			}
		}
		else
		{
			this.selectedVehicleIndex = -1;
			this.vehicleToRender = null;
		}
		// Resets the list highlight, the part page and the part selection together, because the
		// part index is only valid for the old vehicle's pages.
		this.trailerList.setSelected(this.selectedVehicleIndex == -1 ? null : trailerList.getEntry(selectedVehicleIndex));
		this.partsListPage = 1;
		this.selectedVehiclePartIndex = -1;
		this.partsList.refreshList();
		this.updateWidgetStatus();
	}
	
	public VehicleSpawnData getSelectedVehicle()
	{
		// Reads the chain again on every call, so the result reflects any relinking done since the
		// index was set.
		return this.selectedVehicleIndex == -1 ? null : this.vehicleSpawnData.getWithTrailers().get(selectedVehicleIndex);
	}
	
	private void openAnimationEditor()
	{
		VehicleSpawnData selectedVehicle = this.getSelectedVehicle();
		// Without a model there are no groups to animate, so the editor is not opened.
		if(selectedVehicle == null || selectedVehicle.getVehicleType().model == null)
		{
			return;
		}
		
		Function<EditAnimationScreen.AnimObjRenderInfo, double[]> xyScaleProvider = renderInfo -> {
			// Returns the x and y of the preview's anchor and its scale inside the editor's render
			// area: horizontally centred, 20 pixels above the bottom, and sized so the longest
			// edge fits the width minus 15.
			return new double[] {renderInfo.x + renderInfo.width/2 + renderInfo.xOffset, renderInfo.y + renderInfo.height - 20 + renderInfo.yOffset, (renderInfo.width-15)/vehicleToRender.getBoundingBox().getLongestEdge() * renderInfo.scale};
		};
		
		List<EditAnimationScreen.AnimObjPart> partList = new ArrayList<>();
		// Each model group becomes an animatable part at that group's origin.
		for(ModelGroup group : selectedVehicle.getVehicleType().model.getModelGroups(g -> true))
		{
			Vector3d origin = selectedVehicle.getVehicleType().model.getGroupOrigin(group.getName());
			EditAnimationScreen.AnimObjPart part = new EditAnimationScreen.AnimObjPart((float)origin.x, (float)origin.y, (float)origin.z, group.getName());
			partList.add(part);
		}
		
		ClientData.SCREEN_MANAGER.openAnimationEditorScreen(this, animation -> {
			// The renderer draws the current preview entity and returns its animation player, so
			// the editor drives the same entity this screen shows.
			ClientHelper.setScreen(new EditAnimationScreen(this, animation).setRenderer((renderInfo, partialTicks) -> {
				double[] xyScale = xyScaleProvider.apply(renderInfo);
				RenderSpecific.renderEntityInInventory(this, (float)xyScale[0], (float)xyScale[1], 500, (float)xyScale[2], renderInfo.xRotation, renderInfo.yRotation, vehicleToRender, partialTicks);
				return vehicleToRender.getAnimationPlayer();
			}, renderInfo -> xyScaleProvider.apply(renderInfo)).setAnimObjParts(partList));
		});
	}
	
	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button)
	{
		this.mouseClickX = mouseX;
		this.mouseClickY = mouseY;
		// Dragging rotates the model only when the press lands in the central region, which starts
		// at the trailer list's right edge and ends above the Done button. Presses on the side
		// lists or the buttons do not rotate it.
		canDragRotate = MathUtil.isPointInRectangle(mouseX, mouseY, this.trailerList.getX1(), 0, getWidth()-trailerList.getX1()*2, doneButton.getY());
		return super.mouseClicked(mouseX, mouseY, button);
	}
	
	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button)
	{
		// A release less than 2 pixels from the press counts as a click, so drags that rotate the
		// model do not also select a part.
		if(MathUtil.distance(this.mouseClickX, this.mouseClickY, mouseX, mouseY) < 2)
		{
			VehiclePart clickedPart = this.getPartAt(mouseX, mouseY);
			if(clickedPart != null)
			{
				List<List<VehiclePart>> allPartsByPage = this.getAllPartsPages(this.getSelectedVehicle());
				for(int page = 0; page < allPartsByPage.size(); page++)
				{
					int index = allPartsByPage.get(page).indexOf(clickedPart);
					if(index != -1)
					{
						// Jumps to the clicked part's page. The list is refreshed before the entry
						// is selected, because getEntry reads the new page's entries.
						this.partsListPage = page + 1;
						this.selectedVehiclePartIndex = index;
						this.partsList.refreshList();
						this.partsList.setSelected(this.partsList.getEntry(index));
						this.updateWidgetStatus();
						break;
					}
				}
			}
		}
		return super.mouseReleased(mouseX, mouseY, button);
	}
	
	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY)
	{
		if(canDragRotate)
		{
			// Horizontal drag turns the model around Y, and vertical drag tilts it around X.
			selectedVehicleYRot -= dragX;
			selectedVehicleXRot += dragY;
		}
		return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}
	
	@Override
	public boolean onKeyPressed(int keyCode, int mouseX, int mouseY)
	{
		// Widgets handle the key first, and rotation keys apply only when they decline it.
		boolean success = super.onKeyPressed(keyCode, mouseX, mouseY);
		if(success)
		{
			return true;
		}
		// Arrow keys rotate in 90-degree steps, and Enter restores the starting view.
		if(keyCode == GLFW.GLFW_KEY_LEFT)
		{
			selectedVehicleYRot = MathUtil.add90Degrees360(selectedVehicleYRot);
		}
		else if(keyCode == GLFW.GLFW_KEY_RIGHT)
		{
			selectedVehicleYRot = MathUtil.subtract90Degrees360(selectedVehicleYRot);
		}
		else if(keyCode == GLFW.GLFW_KEY_DOWN)
		{
			selectedVehicleXRot = MathUtil.add90Degrees360(selectedVehicleXRot);
		}
		else if(keyCode == GLFW.GLFW_KEY_UP)
		{
			selectedVehicleXRot = MathUtil.subtract90Degrees360(selectedVehicleXRot);
		}
		else if(keyCode == GLFW.GLFW_KEY_ENTER)
		{
			selectedVehicleYRot = 90;
			selectedVehicleXRot = 0;
		}
		// Returns true for every key the superclass did not handle, including ones ignored here.
		return true;
	}
	
	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double delta)
	{
		if(super.mouseScrolled(mouseX, mouseY, delta))
		{
			return true;
		}
		// Each scroll unit changes the zoom by a tenth, clamped to 1..3. For example, 1.0 scrolled
		// up by 1 becomes 1.1, and 20 further units reach the cap of 3.
		selectedVehicleScaleMultiplier = (float)MathUtil.clamp(this.selectedVehicleScaleMultiplier + delta/10, 1, 3);
		return true;
	}
	
	private VehiclePart getPartAt(double mouseX, double mouseY)
	{
		VehicleSpawnData selectedVehicle = this.getSelectedVehicle();
		if(selectedVehicle == null || selectedVehicle.getVehicleType() == null)
		{
			return null;
		}
		VehicleType type = selectedVehicle.getVehicleType();
		
		// Unlike rendering, this tests every part, including types whose hit boxes are hidden. The
		// map uses the vertex arrays as identity keys.
		HashMap<Vector3d[], VehiclePart> rotatedBBs = new HashMap<>();
		for(VehiclePart vp : type.allParts())
		{
			rotatedBBs.put(getVehiclePartHitBoxVertices(vp), vp);
		}
		
		double closestZ = 0;
		VehiclePart clickedPart = null;
		for(Vector3d[] vertices : rotatedBBs.keySet())
		{
			Tuple2d<Boolean, Double> intersectionResult = this.doesIntersectCube(mouseX, mouseY, vertices);
			// A hit replaces the current pick when isCloserToScreen(closestZ, z) holds, that is,
			// when its z is greater than the stored one. On equal z the earlier entry stays, and
			// HashMap iteration order is not defined.
			if(intersectionResult.getFirst() && (clickedPart == null || isCloserToScreen(closestZ, intersectionResult.getSecond())))
			{
				closestZ = intersectionResult.getSecond();
				clickedPart = rotatedBBs.get(vertices);
			}
		}
		return clickedPart;
	}
	
	//Is oldZ lower than (closer to) newZ
	private boolean isCloserToScreen(double oldZ, double newZ)
	{
		// True when newZ is greater than oldZ.
		return oldZ < newZ;
	}
	
	private Tuple2d<Boolean, Double> doesIntersectCube(double mouseX, double mouseY, Vector3d[] vertices)
	{
		Vector3d t0 = vertices[0];
		Vector3d t1 = vertices[1];
		Vector3d t2 = vertices[2];
		Vector3d t3 = vertices[3];
		Vector3d b0 = vertices[4];
		Vector3d b1 = vertices[5];
		Vector3d b2 = vertices[6];
		Vector3d b3 = vertices[7];
		
		//All Vector3d rows form a face
		Vector3d[][] vertexPairs = {{t0, t1, t2, t3}, {b3, b2, b1, b0}, {b0, t0, t3, b3}, {b1, t1, t0, b0}, {b2, t2, t1, b1}, {b3, t3, t2, b2}};
		// Starts as no hit, so the first intersecting face is taken and later faces replace it by
		// the same z rule as getPartAt.
		Tuple2d<Boolean, Double> result = new Tuple2d<>(false, 0D);
		for(Vector3d[] pair : vertexPairs)
		{
			Tuple2d<Boolean, Double> intersection = this.doesIntersectFace(mouseX, mouseY, pair[0], pair[1], pair[2], pair[3]);
			if(intersection.getFirst() && (!result.getFirst() || isCloserToScreen(result.getSecond(), intersection.getSecond())))
			{
				result = intersection;
			}
		}
		return result;
	}
	
	private Tuple2d<Boolean, Double> doesIntersectFace(double mouseX, double mouseY, Vector3d v1, Vector3d v2, Vector3d v3, Vector3d v4)
	{
		// Tests a quad in screen x and y only, ignoring depth. It is split into triangles v1-v2-v3
		// and v3-v4-v1. The reported z is the smallest of the four corners, whether or not the
		// face was hit.
		double closestZ = Math.min(Math.min(Math.min(v1.z, v2.z), v3.z), v4.z);
		boolean doesIntersect = MathUtil.isPointInTriangle(mouseX, mouseY, v1.x, v1.y, v2.x, v2.y, v3.x, v3.y) || MathUtil.isPointInTriangle(mouseX, mouseY, v3.x, v3.y, v4.x, v4.y,	v1.x, v1.y);
		return new Tuple2d<Boolean, Double>(doesIntersect, closestZ);
	}
	
	private void addTrailer(VehicleSpawnData newTrailer, int index)
	{
		List<VehicleSpawnData> entireVehicle = this.vehicleSpawnData.getWithTrailers();
		
		// With no selection the trailer is appended after the last vehicle; otherwise it is
		// inserted directly behind the selected one.
		int vehicleToAttachTrailerToIndex = index == -1 ? entireVehicle.size()-1 : index;
		VehicleSpawnData vehicleToAttachTo = entireVehicle.get(vehicleToAttachTrailerToIndex);
		if(vehicleToAttachTo.getTrailer() == null)
		{
			vehicleToAttachTo.setTrailer(newTrailer);
		}
		else
		{
			// Splices into the chain. For example, A-B-C with B selected and D added becomes
			// A-B-D-C, because D takes over B's old trailer.
			VehicleSpawnData oldTrailer = vehicleToAttachTo.getTrailer();
			newTrailer.setTrailer(oldTrailer);
			vehicleToAttachTo.setTrailer(newTrailer);
		}
		this.trailerList.refreshList();
		// Selecting the new trailer rebuilds the preview and the parts list for it.
		this.setSelectedVehicle(newTrailer);
	}
	
	private void removeTrailer(int index)
	{
		// Index 0 is the main vehicle and -1 means no selection, so both are ignored.
		if(index <= 0)
		{
			return;
		}
		
		List<VehicleSpawnData> entireVehicle = this.vehicleSpawnData.getWithTrailers();
		VehicleSpawnData trailerToRemove = entireVehicle.get(index);
		
		// Both branches point the previous vehicle at whatever followed the removed one. For
		// example, A-B-C with B removed becomes A-C.
		if(trailerToRemove.getTrailer() != null)
		{
			entireVehicle.get(index-1).setTrailer(trailerToRemove.getTrailer());
		}
		else
		{
			entireVehicle.get(index-1).setTrailer(null);
		}
		this.trailerList.refreshList();
		// Clears the selection, because the removed entry is no longer in the chain.
		this.setSelectedVehicle(null);
	}
	
	private void moveTrailer(int index, int direction)
	{
		if(index <= 0)
		{
			return;
		}
		
		List<VehicleSpawnData> entireVehicle = this.vehicleSpawnData.getWithTrailers();
		// Clamps to 1..size-1 so a trailer can never move in front of the main vehicle. An
		// unchanged index means it is already at that end.
		int newIndex = MathUtil.clamp(index+direction, 1, entireVehicle.size()-1);
		if(newIndex == index)
		{
			return;
		}
		
		VehicleSpawnData trailerToMove = entireVehicle.get(index);
		// First unlinks the trailer by pointing its predecessor at its successor. The steps below
		// read positions from entireVehicle as fetched at the start.
		entireVehicle.get(index-1).setTrailer(index+1 < entireVehicle.size() ? entireVehicle.get(index+1) : null);
		if(direction == 1)
		{
			// Moving down reinserts it after the vehicle at newIndex. For example, in A-B-C-D
			// moving B gives A-C, then B takes D, then C takes B: A-C-B-D.
			trailerToMove.setTrailer(entireVehicle.get(newIndex).getTrailer());
			entireVehicle.get(newIndex).setTrailer(trailerToMove);
		}
		else
		{
			// Moving up reinserts it after the vehicle at newIndex-1. For example, in A-B-C-D
			// moving C gives B pointing at D, then C takes B, then A takes C: A-C-B-D.
			trailerToMove.setTrailer(entireVehicle.get(newIndex-1).getTrailer());
			entireVehicle.get(newIndex-1).setTrailer(trailerToMove);
		}
		this.trailerList.refreshList();
		this.setSelectedVehicle(trailerToMove);
	}
	
	//A list of all VehicleParts for every page on the vehicle. Each index in first list is a page. Second list is all parts on this page
	private List<List<VehiclePart>> getAllPartsPages(VehicleSpawnData vehicle)
	{
		// Pages follow the enum order of VehiclePartType and skip types with no parts, so page
		// numbers are not fixed per type. The pages are rebuilt on every call.
		List<List<VehiclePart>> allPartsByPage = new ArrayList<>();
		VehicleType vehicleType = vehicle.getVehicleType();
		if(vehicleType == null)
		{
			return allPartsByPage;
		}
		List<VehiclePart> allParts = vehicleType.allParts();
		for(VehiclePartType type : VehiclePartType.values())
		{
			List<VehiclePart> vehicleParts = new ArrayList<>();
			for(VehiclePart part : allParts)
			{
				if(part.type == type)
				{
					vehicleParts.add(part);
				}
			}
			if(!vehicleParts.isEmpty())
			{
				allPartsByPage.add(vehicleParts);
			}
		}
		return allPartsByPage;
	}
	
	//Go to the next or previous page
	private void turnPagePartsList(int direction)
	{
		if(this.getSelectedVehicle() == null)
		{
			return;
		}
		List<List<VehiclePart>> allPartsByPage = this.getAllPartsPages(this.getSelectedVehicle());
		this.selectedVehiclePartIndex = -1;
		// Clamps the page to the existing range and clears the part selection, because the index
		// belongs to the old page.
		this.partsListPage = MathUtil.clamp(this.partsListPage+direction, 1, allPartsByPage.size());
		this.partsList.refreshList();
		this.updateWidgetStatus();
	}
	
	private void editSelectedPart()
	{
		VehiclePart vehiclePart = this.getSelectedVehiclePart();
		VehicleSpawnData selectedVehicle = this.getSelectedVehicle();
		if(vehiclePart == null || selectedVehicle == null)
		{
			return;
		}
		// Gets the configuration for this part, creating it if needed, so the child screen edits
		// data held by the spawn entry.
		VehiclePartConfiguration configuration = selectedVehicle.getOrCreatePartConfiguration(vehiclePart);
		ClientHelper.setScreen(new EditVehiclePartScreen(this, vehiclePart, configuration));
	}
	
	private VehiclePart getSelectedVehiclePart()
	{
		if(this.selectedVehiclePartIndex == -1 || this.getSelectedVehicle() == null)
		{
			return null;
		}
		// Assumes the page and index still fit the current pages. Both are reset whenever the
		// selection or page changes.
		return this.getAllPartsPages(getSelectedVehicle()).get(this.partsListPage-1).get(this.selectedVehiclePartIndex);
	}
	
	private VehiclePartType getCurrentPagePartType()
	{
		if(this.getSelectedVehicle() == null)
		{
			return null;
		}
		List<List<VehiclePart>> allPartsByPage = this.getAllPartsPages(getSelectedVehicle());
		//The vehicle may have no parts at all
		if(this.partsListPage > allPartsByPage.size())
		{
			return null;
		}
		// Every page is non-empty and holds a single type, so the first part's type names the
		// whole page.
		return allPartsByPage.get(this.partsListPage-1).get(0).type;
	}
	
	private void toggleCurrentPartTypeVisibility()
	{
		VehiclePartType currentType = this.getCurrentPagePartType();
		if(currentType == null)
		{
			return;
		}
		// Set.add returns false when the type is already present, so a second toggle removes it.
		if(!this.visiblePartTypes.add(currentType))
		{
			this.visiblePartTypes.remove(currentType);
		}
		this.updateWidgetStatus();
	}
	
	@Override
	public void onClose()
	{
		// The spawn data is cleaned before control returns to the parent screen.
		this.vehicleSpawnData.clean();
		ClientHelper.setScreen(this.parent);
	}
	
	@Override
	public boolean isPauseScreen()
	{
		// Returns false, so this screen does not pause the game.
		return false;
	}
}
