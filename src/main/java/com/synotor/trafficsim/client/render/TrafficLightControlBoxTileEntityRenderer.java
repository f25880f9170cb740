/*
 * Draws orange lines from a traffic light control box to each block it controls. render returns
 * early when the box has no controller data. It draws only when the connection setting is on, the
 * controller has controllables, and nodes are rendering. The lines are built in world coordinates,
 * so render shifts the renderer by the negative block position first and shifts it back
 * afterwards.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.WrapperTileEntityRenderer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.tileentity.TrafficLightControlBoxTileEntity;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.tlccontrollables.TrafficLightControllerDataObject;

import java.util.List;

public class TrafficLightControlBoxTileEntityRenderer extends WrapperTileEntityRenderer
{

	/**
	 * Orange, the colour of the lines from a control box to what it controls.
	 */
	private static final Color4f LINE_COLOR = new Color4f(1.0f, 0.65f, 0.0f, 1.0f);

	public TrafficLightControlBoxTileEntityRenderer()
	{
		super(null);
	}

	@Override
	public void render(WrapperTileEntity tileEntity)
	{
		super.render(tileEntity);
		TrafficLightControlBoxTileEntity controlBoxTileEntity = (TrafficLightControlBoxTileEntity) tileEntity;
		TrafficLightControllerDataObject controller = controlBoxTileEntity.getTrafficLightControllerDataObject();

		if (controller == null)
		{
			return;
		}

		if (ClientData.getRenderSettings().renderTrafficLightControllerConnections && !controller.controllables.isEmpty() && ClientData.shouldNodesRender())
		{
			BlockPos blockPos = controlBoxTileEntity.getPosition();
			RenderSystem.translate(this, -blockPos.getX(), -blockPos.getY(), -blockPos.getZ());
			renderLines(this, blockPos, controller.getAllConnections());
			// This translate must mirror the first one exactly, because no push/pop surrounds the
			// drawing.
			RenderSystem.translate(this, blockPos.getX(), blockPos.getY(), blockPos.getZ());
		}
	}

	/**
	 * Draws the control box's lines in their usual colour.
	 */
	public static void renderLines(Renderer renderer, BlockPos blockPos, List<BlockPos> connectedPositions)
	{
		renderLines(renderer, blockPos, connectedPositions, LINE_COLOR);
	}

	private static void renderLines(Renderer renderer, BlockPos blockPos, List<BlockPos> connectedPositions, Color4f lineColor)
	{
		// Each line runs from centre to centre; for example, a box at (10, 64, -3) starts its
		// lines at (10.5, 64.5, -2.5), and an empty list still opens and closes the batch.
		Vector3d controllerPosition = new Vector3d(blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5);
		RenderSystem.LINES.begin(renderer, RenderMode.DEPTH_COLOR);

		for (BlockPos trafficLight : connectedPositions)
		{
			RenderSystem.LINES.draw(renderer, RenderMode.DEPTH_COLOR, controllerPosition, new Vector3d(trafficLight.getX() + 0.5, trafficLight.getY() + 0.5, trafficLight.getZ() + 0.5), RenderProperties.of(lineColor));
		}

		RenderSystem.LINES.end(renderer, RenderMode.DEPTH_COLOR);
	}

	/**
	 * Returning true asks for drawing even when the box itself is out of view, because its lines
	 * reach other blocks.
	 */
	@Override
	public boolean shouldRenderOffScreen()
	{
		return true;
	}
}
