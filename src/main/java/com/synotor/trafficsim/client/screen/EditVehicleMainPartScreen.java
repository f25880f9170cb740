/*
 * Edits the textures of a vehicle spawn entry and returns to the spawn-data screen on Done or
 * close. The texture button opens SelectTextureScreen over the vehicle type's texture list.
 * Selections change the VehicleSpawnData passed in directly, and each preview draws the supplied
 * entity with the candidate texture.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.trafficsim.client.screen.widget.ScaledTextButton;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.simulation.vehicles.VehicleSpawnData;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;

import java.util.ArrayList;

public class EditVehicleMainPartScreen extends WrapperScreen {

    private EditVehicleSpawnDataScreen parent;
    private ScaledTextButton textureButton;

    private WrapperButton doneButton;

    private VehicleSpawnData vehicleSpawnData;
    private VehicleType vehicleType;

    private VehicleEntity vehicleToRender;


    public EditVehicleMainPartScreen(EditVehicleSpawnDataScreen parent, VehicleSpawnData vehicleSpawnData, VehicleEntity vehicleToRender) {
        super("Edit Vehicle");
        this.parent = parent;
        this.vehicleSpawnData = vehicleSpawnData;
        // Cached once from the spawn data; the textures offered come from this type.
        vehicleType = vehicleSpawnData.getVehicleType();
        this.vehicleToRender = vehicleToRender;
    }

    @Override
    public void initialize() {
        textureButton = addButton(getWidth() / 2 - 50, 80, 100, 20, "Texture(s)", new ScaledTextButton(""), () -> {
            // The type's list is copied before it is handed over. A null pick clears every
            // texture. Any other pick is added, and if addTexture returns false it is removed
            // instead, so a pick either adds or removes an entry.
            SelectTextureScreen screen = new SelectTextureScreen(this, new ArrayList<>(vehicleType.textureLocations), texture -> {
                if (texture == null) {
                    vehicleSpawnData.getTextures().clear();
                    return;
                }
                if (vehicleSpawnData.addTexture(texture)) return;
                vehicleSpawnData.removeTexture(texture);
            }, t -> (t == null && vehicleSpawnData.getTextures().isEmpty()) || vehicleSpawnData.getTextures().contains(t));
            screen.setPreviewRenderer((texture, pos) -> {
                // Fits the entity's longest bounding-box edge into the preview size pos[2] minus a
                // 10-pixel margin, e.g. pos[2] of 60 and a longest edge of 2.5 give scale 20. The
                // single shared entity receives each candidate texture just before it is drawn, so
                // it keeps the last one previewed.
                float scale =  (float) (pos[2]-10)/(float) vehicleToRender.getBoundingBox().getLongestEdge();
                RenderSystem.push(this);
                vehicleToRender.setTexture(texture);
                RenderSpecific.renderEntityInInventory(this, pos[0], pos[1], 1000F, scale, 0F,
                        225F, vehicleToRender, ClientHelper.getPartialTicks());
                RenderSystem.pop(this);
            });
            ClientHelper.setScreen(screen);
        });


        doneButton = addButton(getWidth() / 2 - 50, getHeight() - 35, 100, 20, "Done", new WrapperButton(), () -> {
            onClose();
        });
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // The background is drawn before the widgets so they appear on top of it.
        renderBackground();
        super.render(mouseX, mouseY, partialTicks);

    }

    @Override
    public void onClose() {
        ClientHelper.setScreen(parent);
    }

}
