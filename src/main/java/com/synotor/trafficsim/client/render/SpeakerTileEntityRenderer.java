/*
 * Draws a speaker block from its speaker type's model, or as the flat speaker item icon while no
 * type is set. Nothing is drawn while the placement helper hides the block, or when the block in
 * the world at this position is not a SpeakerBlock. The model is drawn inside a push/pop with the
 * speaker's SMTransform and the block rotation applied. The controllable id label and the offset
 * line are drawn after the pop, in untransformed block space.
 */
package com.synotor.trafficsim.client.render;

import com.synotor.cmf.block.WrapperBlockState;
import com.synotor.cmf.client.render.ObjectRenderer;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.Renderer;
import com.synotor.cmf.client.render.WrapperTileEntityRenderer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.WrapperResourceLocation;
import com.synotor.trafficsim.block.SpeakerBlock;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.model.ModelGroup;
import com.synotor.trafficsim.tileentity.speaker.SpeakerTileEntity;
import com.synotor.trafficsim.tileentity.speaker.SpeakerType;
import com.synotor.trafficsim.util.math.SMTransform;

public class SpeakerTileEntityRenderer extends WrapperTileEntityRenderer
{
	private static final WrapperResourceLocation SPEAKER_ITEM_TEXTURE = new WrapperResourceLocation("trafficsim", "textures/item/speaker.png");

	public SpeakerTileEntityRenderer()
	{
		super(null);
	}

	@Override
	public void render(WrapperTileEntity tileEntity)
	{
		super.render(tileEntity);

		if (ClientData.getPlacementHelper().shouldBlockHide(tileEntity.getPosition()))
		{
			return;
		}

		SpeakerTileEntity speakerTileEntity = (SpeakerTileEntity) tileEntity;
		SpeakerType speakerType = speakerTileEntity.getOrCreateSpeaker().getSpeakerType();

		if (speakerType == null)
		{
			RenderUtil.renderBlockCenteredPlayerFacingTexturedQuad(this, SPEAKER_ITEM_TEXTURE, 1.0f);
		}
		else
		{
			// The state is read from the world rather than from the tile entity, so a position
			// that now holds another block is skipped before its rotation is read.
			WrapperBlockState blockState = tileEntity.getWorld().getBlockState(tileEntity.getPosition());

			if (!(blockState.getBlock() instanceof SpeakerBlock))
			{
				return;
			}

			float rotation = blockState.getRotation() * -22.5f;
			SMTransform offset = speakerTileEntity.getOrCreateSpeaker().getOffset();
			RenderSystem.push(this);
			RenderUtil.applySMTransformToBlock(this, offset, rotation);
			SpeakerTileEntityRenderer.renderSpeaker(this, speakerType, this.getPackedLight());
			RenderSystem.pop(this);
			TileEntityRenderUtil.tryRenderControllableIdText(this, speakerTileEntity.getOrCreateSpeaker().getControllableId(), offset);
		}
	}

	/**
	 * Each model group that passes NON_SPECIAL_FILTER is drawn with the type's texture, taken from
	 * textures/speaker/ in the type's pack namespace and lit by packedLight.
	 */
	public static void renderSpeaker(Renderer renderer, SpeakerType speakerType, int packedLight)
	{
		for (ModelGroup modelPart : speakerType.model.getModelGroups(ModelGroup.NON_SPECIAL_FILTER))
		{
			ObjectRenderer.renderRawModel(renderer, RenderMode.DEPTH_TEXTURE_NORM_LIGHTAFF_CULL,
					RenderProperties.of()
							.packedLight(packedLight)
							.texture(new WrapperResourceLocation(speakerType.pack, "textures/speaker/" + speakerType.textureLocation)),
					modelPart.getRenderableObjects());
		}
	}
}
