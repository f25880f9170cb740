/*
 * Lets the user pick a world coordinate by clicking the simulation map. A release that stays near
 * where the press landed is turned into map x and z. The y value is then taken from a node near
 * that point, otherwise from a road segment passing through it, otherwise from the highest non-air
 * block in the client world. When block positions are requested, all three values are floored. A
 * confirmation screen then gives the result to the receiver only if the user confirms. Scrolling
 * and dragging move the map whenever no widget handles them, any initial coordinates are marked
 * with an icon and a label, and closing the screen returns to the parent.
 */
package com.synotor.trafficsim.client.screen.simulationmap;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.screen.ConfirmationScreen;
import com.synotor.trafficsim.simulation.pathing.PathableLocation;
import com.synotor.trafficsim.simulation.pathing.RoadSegment;
import com.synotor.trafficsim.simulation.pathing.nodes.Node;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.function.Consumer;

import javax.annotation.Nullable;

public class CoordinatePickerScreen extends SimulationMapScreen {

	private final WrapperScreen parent;
	
	private final Vector3d initialCoordinates;
	private final boolean pickBlockPos;
	private final Consumer<Vector3d> coordinateReceiver;
	
	public CoordinatePickerScreen(WrapperScreen parent, @Nullable Vector3d initialCoordinates,
			boolean pickBlockPos, Consumer<Vector3d> coordinateReceiver) {
		// The player's current block position is passed to the map screen base.
		super("Coordinate Picker", ClientHelper.getPlayer().blockPosition());

		this.initialCoordinates = initialCoordinates;
		this.pickBlockPos = pickBlockPos;
		this.coordinateReceiver = coordinateReceiver;
		this.parent = parent;
		// Both inherited flags are set up front, so the screen starts as though its data were
		// already refreshed and the automatic traffic-data request had already been made.
		this.dataRefreshed = true;
		this.hasRequestedTrafficSimulationDataAutomatically = true;
	}

	@Override
	public void initialize() {
		super.initialize();
		updateWidgetStatus();
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		if (super.mouseReleased(mouseX, mouseY, button)) {
			return true;
		}
		
		// If the release lands more than 1 unit from where the press happened, as after a drag,
		// nothing is picked and false is returned.
		if (lastMouseClickLocation != null) {
			if (lastMouseClickLocation.distanceTo(mouseX, mouseY, 0) > 1) {
				return false;
			}	
		}
		
		// Map x and z are rounded to two decimals, and y starts at 0 until one of the searches
		// below fills it in.
		Vector3d coordinates = new Vector3d(MathUtil.round(getMapX(mouseX), 2), 0, MathUtil.round(getMapZ(mouseY), 2));
		
		
		String yCoordInfo1 = "";
		String yCoordInfo2 = "";
		// Uses the first node whose junction, shifted by -0.5 on x and z, lies within 1.5 of the
		// click. For example, a junction at (10, 10) is compared from (9.5, 9.5), so a click at
		// (10.5, 9.5) is 1.0 away and matches.
		for (Node node : ClientData.DATA_MANAGER.sharedSimulationData.getData().getAllNodes().values()) {
			if (MathUtil.distance(node.getJunctionX() - 0.5, node.getJunctionZ() - 0.5, coordinates.x, coordinates.z) > 1.5) {
				continue;
			}
			
			coordinates.y = MathUtil.round(node.getJunctionY(), 2);
			yCoordInfo1 = "There exists a node at the chosen coordinates.";
			yCoordInfo2 = "The y value was set accordingly!";
			break;
		}
		
		if (yCoordInfo1.isEmpty()) {
			// Searched only when no node matched, and the first segment that returns a pathable
			// location supplies y.
			for (RoadSegment rs : ClientData.DATA_MANAGER.sharedSimulationData.getData().getRoadSegments()) {
				PathableLocation pl = rs.getPathableLocation(coordinates.x, coordinates.z);
	
				if (pl != null) {
					coordinates.y = MathUtil.round(pl.y, 2);
					yCoordInfo1 = "There exists a road at the chosen coordinates.";
					yCoordInfo2 = "The y value was set accordingly!";
					break;
				}
			}
			
		}
		
		if (yCoordInfo1.isEmpty()) {
			// No info text is set in this case, so the confirmation shows two empty yellow lines
			// above the question.
			coordinates.y = findYAt(coordinates.x, coordinates.z);
		}

		// Flooring happens after y is chosen, so a road height of 64.75 becomes 64 and an x of
		// -3.2 becomes -4.
		if (pickBlockPos) {
			coordinates.x = MathHelper.floor(coordinates.x);
			coordinates.y = MathHelper.floor(coordinates.y);
			coordinates.z = MathHelper.floor(coordinates.z);
		}
		
		// The lambda captures the coordinates object itself, so the receiver gets exactly the
		// values shown in the question, and it runs only if the user confirms.
		ClientHelper.setScreen(new ConfirmationScreen(this, () -> coordinateReceiver.accept(coordinates),
				TextBuilder.of(TextColor.YELLOW).text(yCoordInfo1),
				TextBuilder.of(TextColor.YELLOW).text(yCoordInfo2),
				TextBuilder.of(TextColor.WHITE).text("Do you want to pick the coordinates x=" + coordinates.x + ", y=" + coordinates.y + ", z=" + coordinates.z + "?")).setConfirmTitle(TextBuilder.of(TextColor.GREEN).text("Confirm"))
				.setConfirmParent(parent));
		
		return true;
	}
	
	/**
	 * Scans the column from BUILD_HEIGHT_LIMIT down to 0 and returns the y of the first non-air
	 * block, or 0 if every block in that range is air.
	 */
	private double findYAt(double x, double z) {
		BlockPos curPos = new BlockPos(MathHelper.floor(x), WrapperWorld.BUILD_HEIGHT_LIMIT, MathHelper.floor(z));
		while (curPos.getY() >= 0) {
			WrapperBlockState blockState = ClientHelper.getWorld().getBlockState(curPos);
			if (!blockState.isAir()) {
				return curPos.getY();
			}
			curPos = curPos.add(0, -1, 0);
		}
		return 0;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
		if (super.mouseScrolled(mouseX, mouseY, delta)) {
			return true;
		}

		// Always returns true once the map has handled the scroll.
		doMapScroll(mouseX, mouseY, delta);
		
		return true;
	}
	
	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (super.mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
			return true;
		}

		doMapDrag(mouseX, mouseY, dragX, dragY);
		
		return true;
	}
	
	@Override
	public void render(int mouseX, int mouseY, float partialTicks) {
		renderBackground();
		renderSimulationMapScreen(mouseX, mouseY, partialTicks);
		
		// Lifts the marker and the widgets 1 unit in z so they draw above the map, and the
		// matching -1 translate afterwards restores the offset for later drawing.
		RenderSystem.translate(this, 0, 0, 1f);
		
		if (showPlayerPosition) {
			renderCoordinatePickerPosition();
		}
		
		super.render(mouseX, mouseY, partialTicks);
		
		RenderSystem.translate(this, 0, 0, -1f);
	}
	
	private void renderCoordinatePickerPosition() {
		// Nothing is marked when the screen was opened without initial coordinates.
		if (initialCoordinates == null) {
			return;
		}

		// The icon is a 10 by 10 pixel box centered on the map position of the initial x and z;
		// the initial y is not used.
		float tX0 = getRenderX(initialCoordinates.x) - 5;
		float tY0 = getRenderY(initialCoordinates.z) - 5;
		float tX1 = getRenderX(initialCoordinates.x) + 5;
		float tY1 = getRenderY(initialCoordinates.z) + 5;

		float textScale = TextProperties.scaleFrom("Current Location", 50);
		float textX = getRenderX(initialCoordinates.x);
		// Puts the bottom of the label 5 pixels above the icon box, using the font height scaled
		// by the same factor the label is drawn with.
		float textY = getRenderY(initialCoordinates.z) - 5 - FontSystem.textHeight() * textScale;

		FontSystem.drawString(this, TextBuilder.of("Current Location"), TextProperties.of().centered(true).color(0xFF0000).scale(textScale), textX, textY);

		RenderSystem.QUADS.begin(this, RenderMode.TEXTURE);
		RenderSystem.QUADS.draw(this, RenderMode.TEXTURE, RenderProperties.of().texture(ICONS_TEXTURE),
				new Vertex(tX1, tY1, 0).uv(0.06640625f, 1 / 32f),
				new Vertex(tX1, tY0, 0).uv(0.06640625f, 0 / 32f),
				new Vertex(tX0, tY0, 0).uv(1 / 32f, 0 / 32f),
				new Vertex(tX0, tY1, 0).uv(1 / 32f, 1 / 32f));

		RenderSystem.QUADS.end(this, RenderMode.TEXTURE);	
	}

	@Override 
	public void onClose() {
		// Closing returns to the parent screen rather than leaving the screen stack empty.
		ClientHelper.setScreen(parent);
	}
	
}
