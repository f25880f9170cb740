/*
 * Shows a centred workbench panel where the player picks a vehicle type, sees a rotatable preview,
 * its recipe and its stats, and asks the server to craft a blueprint. initialize lays out three
 * lists and the craft button relative to the panel origin given by getWorkbenchGuiX and
 * getWorkbenchGuiY. selectVehicleType builds the preview entity, and getSelectedVehicleType reads
 * the selection back from it. The button's active state combines canCreateBlueprint with
 * isCrafting, which tryCreateBlueprint sets and only setCrafting clears, so updateWidgetStatus has
 * to run again after either changes.
 */
package com.synotor.trafficsim.client.screen;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.widget.WrapperButton;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.trafficsim.client.screen.lists.VehicleRecipeList;
import com.synotor.trafficsim.client.screen.lists.VehicleTypeSelectionList;
import com.synotor.trafficsim.client.screen.lists.VehicleTypeStatsList;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.network.TSNetwork;
import com.synotor.trafficsim.network.packets.PacketCraftVehicle;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.ResourceLocation;

public class VehicleWorkbenchScreen extends WrapperScreen {

    private static final ResourceLocation WORKBENCH_SURFACE_LOCATION = new ResourceLocation("trafficsim", "textures/gui/vehicle_workbench.png");

    private VehicleEntity vehicleToRender;
    private VehicleTypeSelectionList vehicleTypeList;
    private VehicleTypeStatsList vehicleTypeStatsList;
    private VehicleRecipeList vehicleRecipeList;

    private WrapperButton craftVehicleButton;

    private boolean isCrafting = false;

    /**
     * Divisor applied to every layout size; at 1.0 the numbers below are used as pixels unchanged,
     * giving a 256 by 164 panel.
     */
    private final float scale = 1.0F;

    private final int guiWidth, guiHeight;
    private final int vehicleListWidth, vehicleListHeight;

    // Caches the crafting materials required for each vehicle type.
    private HashMap<VehicleType, List<WrapperItemStack>> craftingMaterialsByVehicleType = new HashMap<>();

    public VehicleWorkbenchScreen()
    {
        super("Vehicle Workbench");

        guiWidth = (int) (256 / scale);
        guiHeight = (int) (164 / scale);
        vehicleListWidth = (int) (114 / scale);
        vehicleListHeight = (int) (62 / scale);
    }

    @Override
    public void initialize()
    {

        // Margin in pixels between the panel edge and the lists.
        int border = (int) (6 / scale);

        // The type list sits in the top right corner with its right edge border pixels inside the
        // panel: at scale 1 it spans x from guiX+136 to guiX+250 and y from guiY+6 to guiY+68, in
        // 18 pixel rows.
        vehicleTypeList = _addList(vehicleListWidth, vehicleListHeight, getWorkbenchGuiY() + border, getWorkbenchGuiY() + border + vehicleListHeight, getWorkbenchGuiX() + guiWidth - vehicleListWidth - border, getWorkbenchGuiX() + guiWidth - border, (int) (18 / scale), new VehicleTypeSelectionList(this));
        // The recipe list hangs 5 pixels below the type list's bottom edge, right-aligned to the
        // same border, 73 by 52 pixels with 16 pixel rows.
        vehicleRecipeList = _addList((int) (73 / scale), (int) (52 / scale), vehicleTypeList.getY1() + 5, vehicleTypeList.getY1() + 5 + (int) (52 / scale), getWorkbenchGuiX() + guiWidth - (int) (73 / scale) - border, getWorkbenchGuiX() + guiWidth - border, (int) (16 / scale), new VehicleRecipeList(this));

        int vehicleTypeStatsListWidth = (int) (110 / scale);
        int vehicleTypeStatsListHeight = (int) (38 / scale);

        // The stats list is anchored bottom left: at scale 1 it spans y from guiY+121 to guiY+159
        // and x from guiX+6 to guiX+116, in 9 pixel rows.
        vehicleTypeStatsList = _addList(vehicleTypeStatsListWidth, vehicleTypeStatsListHeight, getWorkbenchGuiY() + guiHeight - (int)(5 / scale) - vehicleTypeStatsListHeight, getWorkbenchGuiY() + guiHeight - (int)(5 / scale), getWorkbenchGuiX() + (int)(6 / scale), getWorkbenchGuiX() + (int)(6 / scale) + vehicleTypeStatsListWidth, (int)(9 / scale), new VehicleTypeStatsList(this));

        // At scale 1 the button sits at guiX+151, guiY+139; its status is refreshed only when the
        // request was actually sent.
        craftVehicleButton = addButton(getWorkbenchGuiX() + guiWidth - (int)(105 / scale), getWorkbenchGuiY() + guiHeight - (int)(25 / scale), (int)(100 / scale), (int)(20 / scale), "Create Blueprint", new WrapperButton(), () -> {
            if (tryCreateBlueprint()) {
                updateWidgetStatus();
            }
        });

        // Must come after the button is created because updateWidgetStatus dereferences
        // craftVehicleButton; with nothing selected yet the button starts disabled.
        updateWidgetStatus();
    }

    private boolean tryCreateBlueprint()
    {
        if (!canCreateBlueprint()) {
            return false;
        }

        // Set before sending so the button stays disabled until setCrafting(false) is called and
        // updateWidgetStatus runs again, which blocks repeated requests.
        isCrafting = true;

        // We are sending a packet to the server to check if we have the required materials & vehicle to do the craft.
        TSNetwork.sendToServer(new PacketCraftVehicle(vehicleToRender.getVehicleType()));
        // After packet has been sent it's up to the server to determine if the player can create it or not.
        return true;
    }

    private boolean canCreateBlueprint()
    {
        if (vehicleToRender == null) {
            return false;
        }

        // Creative players may always request the craft, skipping canPlayerCraft.
        WrapperPlayer player = ClientHelper.getPlayer();
        if (player.isInCreativeMode()) {
            return true;
        }

        return vehicleToRender.getVehicleType().canPlayerCraft(player);
    }

    public void updateWidgetStatus()
    {
        craftVehicleButton.setActive(canCreateBlueprint() && !isCrafting);
    }

    public void selectVehicleType(VehicleType vehicleType)
    {
        // The previous preview is replaced before the null check, so if createEntity returns null
        // the selection becomes empty and no preview is drawn, while the lists and button keep
        // their last state.
        vehicleToRender = vehicleType.createEntity(ClientHelper.getWorld(), vehicleType);
        if (vehicleToRender == null) {
            return;
        }

        vehicleToRender.fadeInAlpha = 1.0F;

        vehicleRecipeList.refreshList();
        vehicleTypeStatsList.refreshList();
        updateWidgetStatus();
    }

    @Override
    public void renderBackground()
    {
        super.renderBackground();

        RenderSystem.bindTexture(WORKBENCH_SURFACE_LOCATION);

        // The scale is applied and then undone with its reciprocal so later drawing is unaffected;
        // the blit copies the top-left guiWidth by guiHeight region of the texture.
        RenderSystem.scale(this, scale, scale, scale);
        blit(getWorkbenchGuiX(), getWorkbenchGuiY(), 0, 0, (int)(guiWidth / scale), (int)(guiHeight / scale));
        RenderSystem.scale(this, 1 / scale, 1 / scale, 1 / scale);
    }

    private int getWorkbenchGuiX()
    {
        // Centres the panel: on a screen 480 pixels wide, (480 - 256) / 1 / 2 gives x 112.
        return (int)(((getWidth() - guiWidth) / scale) / 2);
    }

    private int getWorkbenchGuiY()
    {
        return (int)(((getHeight() - guiHeight) / scale) / 2);
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks)
    {
        // Drawing order sets the layering: panel, then preview, then the lists, with super.render
        // last so its output lies on top.
        renderBackground();

        renderVehicle(mouseX, mouseY);

        vehicleTypeList.render(mouseX, mouseY, partialTicks);
        vehicleRecipeList.render(mouseX, mouseY, partialTicks);
        vehicleTypeStatsList.render(mouseX, mouseY, partialTicks);

        super.render(mouseX, mouseY, partialTicks);
    }

    private void renderVehicle(int mouseX, int mouseY)
    {
        if (vehicleToRender == null) {
            return;
        }

        // This local shadows the scale field and sets the preview size, 17 when the field is 1.
        int scale = (int)(17 / this.scale);

        int i = getWorkbenchGuiX() + (int)(61 / this.scale);
        // The anchor moves down by the entity height in preview pixels, for example a height of
        // 1.5 adds 25, so taller vehicles still fit above the lists.
        int j = getWorkbenchGuiY() + (int)(61 / this.scale) + (int)(vehicleToRender.getBbHeight() * scale);

        // Fixed viewing angles used when shift is not held.
        float xRot = -0.8550527f;
        float yRot = -0.14888996f;

        if (isShiftKeyPressed()) {
            // While shift is held the preview follows the mouse: each angle is the arctangent of
            // the offset from point (i+51, j+25) divided by 40, so a mouse 40 pixels left of that
            // point gives atan(1), about 0.785.
            xRot = (float)Math.atan(((float)(i + (int)(51 / this.scale)) - mouseX) / 40.0F);
            yRot = (float)Math.atan(((float)(j + (int)(25 / this.scale)) - mouseY) / 40.0F);
        }

        RenderSystem.renderEntityInInventory(i, j, scale, xRot, yRot, vehicleToRender);
    }

    private List<WrapperItemStack> getCraftingMaterialsForSelectedVehicle()
    {
        VehicleType type = getSelectedVehicleType();
        if (type == null) {
            return null;
        }

        // Materials are fetched once per type and kept for the screen's lifetime; containsKey also
        // lets a stored null count as cached.
        if (craftingMaterialsByVehicleType.containsKey(type)) {
            return craftingMaterialsByVehicleType.get(type);
        }

        List<WrapperItemStack> craftingMaterials = type.getCraftingMaterials();
        craftingMaterialsByVehicleType.put(type, craftingMaterials);
        return craftingMaterials;
    }

    @Nullable
    public VehicleType getSelectedVehicleType()
    {
        return vehicleToRender != null ? vehicleToRender.getVehicleType() : null;
    }

    public void setCrafting(boolean crafting)
    {
        this.isCrafting = crafting;
    }

    @Override
    public boolean isPauseScreen()
    {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
