/*
 * Sign item that keeps a canvas in its NBT under the sign key and previews its placement as the
 * sign block. getCanvasFromItemStack and saveCanvasInItemStack convert between the tag and a
 * TSCanvas through TSCanvasDataObject. The hover text reads that canvas to show its background
 * image title, and all preview queries are handed to TSBlocks.SIGN.
 */
package com.synotor.trafficsim.item;

import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.item.WrapperItem;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.item.WrapperItemUseContext;
import com.synotor.cmf.nbt.WrapperCompountNBT;
import com.synotor.cmf.util.TextColor;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.trafficsim.block.TSBlocks;
import com.synotor.trafficsim.client.preview.PlaceState;
import com.synotor.trafficsim.client.preview.Previewable;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.TSImage;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas.TSCanvasDataObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ItemSign extends WrapperItem implements Previewable {

	public static final String TAG_SIGN = "sign";
	
	public ItemSign() {
		super(null);
	}
	
	@Override
	public WrapperActionResult useOn(WrapperItemUseContext context) {
		// Returns SUCCESS for every block use without acting on the context.
		return WrapperActionResult.SUCCESS;
	}
	
	@Nullable
	public static TSCanvas getCanvasFromItemStack(WrapperItemStack itemStack) {
		
		// Returns null when the stack has no tag or no sign entry; otherwise the compound is
		// decoded into a new canvas.
		if (itemStack.getTag() != null && itemStack.getTag().contains(TAG_SIGN)) {
			
			TSCanvasDataObject dO = new TSCanvasDataObject();
			dO.readFromNBT(itemStack.getTag().getCompound(TAG_SIGN));
			return dO.toCanvas();
		}
		return null;
	}
	
	public static void saveCanvasInItemStack(WrapperItemStack itemStack, @Nullable TSCanvas canvas) {
		
		WrapperCompountNBT nbt = itemStack.getOrCreateTag();
		// A null canvas removes the sign entry but leaves the tag itself in place, possibly empty.
		if (canvas != null)
			nbt.put(TAG_SIGN, new TSCanvasDataObject(canvas).createNBT());
		else
			nbt.remove(TAG_SIGN);
		
		itemStack.setTag(nbt);
	}

	@Override
	public List<String> getHoverText(WrapperItemStack itemStack) {
		
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("How to use:");
		lore.add(TextBuilder.of(TextColor.GREEN).text(" > ").color(TextColor.WHITE).text(
				"Shift + Right-Click to select sign.").toMCString());
		lore.add(" ");
		
		TSCanvas canvas = getCanvasFromItemStack(itemStack);
		// The title line appears only when the canvas, its background image and the TSImage that
		// image resolves to are all present.
		if (canvas != null && canvas.getBackgroundImage() != null &&
				canvas.getBackgroundImage().findTSImage(true) != null) {
			TSImage img = canvas.getBackgroundImage().findTSImage(true);
			lore.add(TextBuilder.of(TextColor.WHITE).text("Image: ").color(TextColor.GREEN)
					.text(img.getTitle()).toMCString());
		}
		
		return lore;
	}

	@Override
	public void renderPlacementPreview(Renderer renderer, TSDataObject copyData) {
		// Preview, place state and registry name all come from the sign block, so the held item
		// previews as that block does.
		TSBlocks.SIGN.renderPlacementPreview(renderer, copyData);
	}

	@Override
	public PlaceState getPlaceState() {
		return TSBlocks.SIGN.getPlaceState();
	}

	@Override
	@Nullable
	public String getPreviewBlockRegistryName() {
		return TSBlocks.SIGN.getRegistryName();
	}
}
