/*
 * Screen for editing one block obstacle on the client: controllable id, offset, enabled state,
 * collision boxes, obstacle type and the textures for the enabled and disabled states. Each button
 * opens a sub-screen or changes the obstacle directly, and sub-screens come back here when they
 * close. After the enabled toggle and after the type picker closes, updateWidgetStatus refreshes
 * which buttons are active. Closing this screen sends the whole obstacle to the server in one
 * packet, so edits made here and in sub-screens only reach the server at that point.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.trafficsim.client.model.ModelStack;
import com.synotor.trafficsim.client.preview.PlacementHelper;
import com.synotor.trafficsim.client.preview.ScreenModelPreviewRenderInfo;
import com.synotor.trafficsim.client.render.ObstacleTileEntityRenderer;
import com.synotor.trafficsim.event.OnClientTick;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketUpdateBlockObstacle;
import com.synotor.trafficsim.pack.PackLoader;
import com.synotor.trafficsim.pack.TSTexture;
import com.synotor.trafficsim.pack.base.Textured;
import com.synotor.trafficsim.simulation.collision.BlockObstacleType;
import com.synotor.trafficsim.simulation.collision.CollisionHandler;
import com.synotor.trafficsim.simulation.collision.ObstacleBlockObstacle;
import com.synotor.trafficsim.util.Lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The BlockObstacle editor
 * Allows editing of controllable ID, Offset, enabled state, Collision BoundingBoxes, Type and textures
 */
public class EditBlockObstacleScreen extends StackedWidgetScreen {
    private ObstacleBlockObstacle obstacle;
    private Map<BlockObstacleType, ObstacleBlockObstacle> renderPreviewMap = new HashMap<>();
    /**
     * Holds the picker's current choice while the type picker is open; null means nothing is
     * selected.
     */
    private BlockObstacleType selectedObstacleType;
    private WrapperButton changeTextureButton;

    public EditBlockObstacleScreen(ObstacleBlockObstacle obstacle) {
        super("Edit Block Obstacle");
        this.obstacle = obstacle;
    }

    @Override
    public void initialize() {
        super.initialize();
        widgetHeight = 20;

        // An empty text field is ignored, so the obstacle keeps its previous id rather than
        // getting a blank one.
        addTextField(Lang.guiGeneral("controllableid"), obstacle.getControllableId(), 100, (text) -> {
            if (!text.isEmpty()) {
                obstacle.setControllableId(text);
            }
        });
        addButton(null, () -> Lang.guiGeneral("offset"), () -> {
            ClientHelper.setScreen(new EditTransformScreen(this, obstacle.getOffset())
                    .addHalfPixelPrecision().addHalfBlockPrecision().setAllowScaling()
                    .setChangeListener(t -> obstacle.setChanged()));
        });
        addButton(null, () -> Lang.guiGeneral("enabled", Lang.bool(obstacle.getState().isEnabled())), () -> {
            // The label supplier above reads the state each time, so flipping it here is enough
            // for the label to show the new value once widgets refresh.
            obstacle.getState().setEnabled(!obstacle.getState().isEnabled());
            updateWidgetStatus();
        });
        addButton(null, () -> Lang.gui("editobstacle.editboxes"), () -> {
            // New boxes default to 2 wide, 2 high and 2 deep: x and z from -1 to 1, y from 0 to 2,
            // sitting on the origin.
            ClientHelper.setScreen(
                    new EditListScreen<>(this, obstacle.getCollisionBoxes()).setCreator(() -> new AxisAlignedBB(-1.0, 0, -1.0, 1.0, 2.0, 1.0))
                            .setOnEdit((screen, target) -> {
                                // The edited box is checked with BlockObstacleType.isLegalBB
                                // before it can replace the old entry.
                                ClientHelper.setScreen(new EditAxisAlignedBBScreen(screen, target.item,
                                     (newBB) -> target.replaceOldWith(newBB)).setChecker(null,
                                        toTest -> BlockObstacleType.isLegalBB(toTest)));
                            })
                            .setHasRemovePrompt(bb -> true)
                            .setOnComplete((list) -> {
                                // The edited list is applied only when the list editor completes,
                                // and setChanged marks the obstacle as modified.
                                obstacle.setCollisionBoxes(list);
                                obstacle.setChanged();
                            }).setRenderTextSupplier((bb) -> new ArrayList<>(
                                    Arrays.asList(TextBuilder.of(CollisionHandler.aabbToString(bb)))))
            );
        });
        addButton(null, () -> Lang.guiGeneral("changemodel"), () -> {
            // Starting from the current type makes the picker highlight it and lets the close
            // handler spot an unchanged pick.
            selectedObstacleType = obstacle.getType();
            ClientHelper.setScreen(new GenericPickerScreen<>(this, () -> {
                List<BlockObstacleType> list = PackLoader.getAllBlockObstacleTypes();
                // Sorts the list from PackLoader in place by type name.
                Collections.sort(list, (o1, o2) -> o1.getName().compareTo(o2.getName()));
                return list;
            }, (obstacleType, searchText) -> obstacleType.getName().toLowerCase().contains(searchText.toLowerCase()), (obstacleType) -> {
                return Arrays.asList(
                        obstacleType.getName(), Lang.guiGeneral("pack", obstacleType.pack),
                        Lang.guiGeneral("idc", obstacleType.identifier));
            }, (obstacleType) -> {
                return obstacleType.equals(selectedObstacleType);
            }, (obstacleType) -> {
                // Picking the already selected type clears the selection, so closing then sets the
                // obstacle's type to null.
                if (selectedObstacleType == obstacleType) {
                    selectedObstacleType = null;
                    return;
                }
                selectedObstacleType = obstacleType;
            }).setListItemHeight(30)
                    .setPreviewRenderer((type, renderInfo) -> {
                ModelStack model = type.getModel(true);
                // Types with no enabled-state model skip the default transform.
                if (model != null) {
                    renderInfo.applyDefaultTransform(model.getBounds());
                }
            }, (renderInfo, type) -> {
                // packed lightmap value
                ObstacleTileEntityRenderer.renderBlockObstacleModel(renderInfo.renderer, getPreview(type, true), PlacementHelper.MAX_BRIGHTNESS);
            }).setOnClose(() -> {
                // An unchanged type returns early so existing textures and boxes are left alone.
                if (obstacle.getType() == selectedObstacleType) return;
                obstacle.setType(selectedObstacleType);
                // populate default AABB's if collisionBoxes is empty
                if (obstacle.getType() != null && obstacle.getCollisionBoxes().isEmpty()) {
                    for (AxisAlignedBB bb : obstacle.getType().collisionBoxes) {
                        obstacle.addCollisionBox(new AxisAlignedBB(bb));
                    }
                }
                if (obstacle.getType() != null) {
                    // Slot 0 holds the enabled-state texture and slot 1 the disabled one, both
                    // reset to the new type's defaults.
                    obstacle.setTexture(0, Textured.defaultTextureFrom(obstacle.getType().getTextures(true)));
                    obstacle.setTexture(1, Textured.defaultTextureFrom(obstacle.getType().getTextures(false)));
                }
                updateWidgetStatus();
            }));
        });
        changeTextureButton = addButton(null, () -> Lang.guiGeneral("changetexture"), () -> {
            changeTexture();
        });
        // Adds a 10 pixel gap above the Done button.
        curWidgetY += 10;
        addButton(null, () -> Lang.done(), () -> onClose());
        updateWidgetStatus();
    }

    /**
     * Starts the change texture process
     * an option screen appears and lets you choose which side of the type to select a texture for
     * a texture picker screen then appears
     */
    private void changeTexture() {
        // Textures come from the type, so without a type there is nothing to choose.
        if (obstacle.getType() == null) return;
        MultiOptionScreen optionScreen = new MultiOptionScreen(this);

        Consumer<Boolean> openTextureScreen = (enabled) -> {
            // Maps the chosen state to the texture slot: enabled uses 0, disabled uses 1.
            int index = enabled ? 0 : 1;
            List<TSTexture> textures = obstacle.getType().getTextures(enabled);
            ClientHelper.setScreen(new SelectTextureScreen(optionScreen, textures, (texture) -> {
                // A null result leaves the current texture in place.
                if (texture != null)
                    obstacle.setTexture(index, texture);
            }, (t) -> {
                return t != null && t.equals(obstacle.getTexture(index));
            }).setPreviewRenderer((texture, pos) -> {
                // pos holds the preview centre and size; the preview cell is laid around that
                // centre.
                ScreenModelPreviewRenderInfo renderInfo = new ScreenModelPreviewRenderInfo(this, pos[0] - pos[2] / 2.0, pos[1] - pos[2] / 2.0, 100, pos[2], pos[2]);
                // The option for this state is only offered when its model exists, so getModel
                // here has a model to size against.
                renderInfo.applyDefaultTransform(obstacle.getType().getModel(enabled).getBounds());
                // Push and pop bracket the preview transform so it does not carry over into the
                // rest of the screen's rendering.
                RenderSystem.push(this);
                renderInfo.applyTransform();
                ObstacleBlockObstacle preview = getPreview(obstacle.getType(), enabled);
                // Sets the candidate texture in the slot for the previewed state so the preview
                // shows that texture.
                preview.setTexture(enabled ? 0 : 1, texture);
                ObstacleTileEntityRenderer.renderBlockObstacleModel(renderInfo.renderer, preview, PlacementHelper.MAX_BRIGHTNESS);
                RenderSystem.pop(this);
            }).setAllowNullTexture(false));
        };

        // Only states whose model exists get an option, so a type with one model offers one
        // choice.
        if (obstacle.getType().getModel(true) != null) {
            optionScreen.addOption(Lang.gui("editobstacle.textureenabled"), false, () -> {
                openTextureScreen.accept(true);
            });
        }
        if (obstacle.getType().getModel(false) != null) {
            optionScreen.addOption(Lang.gui("editobstacle.texturedisabled"), false, () -> {
                openTextureScreen.accept(false);
            });
        }
        ClientHelper.setScreen(optionScreen);
    }

    @Override
    protected void updateWidgetStatus() {
        super.updateWidgetStatus();
        // The texture button is usable only when a type is set and at least one of its models is
        // present.
        changeTextureButton.setActive(obstacle.getType() != null && !obstacle.getType().multiModel.isAllNull());
    }

    /**
     * Builds a preview obstacle at the edited obstacle's block position with the given type and
     * enabled state, so the picker can draw any type without touching the real obstacle.
     */
    private ObstacleBlockObstacle getPreview(BlockObstacleType type, boolean enabled) {
        ObstacleBlockObstacle preview = renderPreviewMap.get(type);
        if (preview == null) {
            // create new instance of the type with default data
            preview = new ObstacleBlockObstacle(obstacle.getBlockPosition());
            preview.setType(type);
            preview.getState().setEnabled(enabled);
            List<TSTexture> textureList = type.getTextures(enabled);
            // The starting texture comes from OnClientTick.listElementFromInterval over the type's
            // textures for that state, with TSTexture.EMPTY and 30 passed in.
            preview.setTexture(OnClientTick.listElementFromInterval(textureList,
                    TSTexture.EMPTY, 30));
        }
        return preview;
    }


    @Override
    public void onClose() {
        // Every edit is sent to the server before the screen closes, including when Done is
        // pressed.
        TSNetwork.sendToServer(new PacketUpdateBlockObstacle(obstacle));
        super.onClose();
    }
}
