/*
 * Lists vehicle spawn entries from a supplier, filtered by search text when a non-empty one is
 * supplied. Each row shows the vehicle name, a trailer count, an optional quantifier and a
 * rendered vehicle entity. refreshList pulls fresh data from the supplier on every call. Each
 * entry builds its entity once, when the entry is constructed. Clicking marks the row selected and
 * passes its VehicleSpawnData to the receiver, and additionalEntryRenderer is called for every
 * drawn row so subclasses can add output.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSpecific;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.simulation.vehicles.VehicleSpawnData;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class VehicleList extends FilterableList {
    private final WrapperScreen screen;
    private final Supplier<Collection<VehicleSpawnData>> vehicleSupplier;
    private final Consumer<VehicleSpawnData> vehicleReceiver;
    /**
     * When this is null the list is never filtered.
     */
    @Nullable
    private final Supplier<String> searchTextSupplier;

    /**
     * Off until setRenderQuantifier is called; when on, each row draws a second line with the
     * quantifier.
     */
    private boolean renderQuantifier = false;

    public VehicleList(WrapperScreen screen, Supplier<Collection<VehicleSpawnData>> vehicleSupplier, Consumer<VehicleSpawnData> vehicleReceiver, @Nullable Supplier<String> searchTextSupplier) {
        super(screen);
        this.screen = screen;
        this.vehicleSupplier = vehicleSupplier;
        this.vehicleReceiver = vehicleReceiver;
        this.searchTextSupplier = searchTextSupplier;
    }

    @Override
    public void construct() {
        setRenderBackground(false);
        setRenderTopAndBottom(false);
    }

    @Override
    public void refreshList() {
        clearEntries();

        List<VehicleSpawnData> vehicleTypes = filteredVehicleTypes();
        for(VehicleSpawnData vsd : vehicleTypes)
            addEntry(new VehicleListEntry(vsd));
    }

    private List<VehicleSpawnData> filteredVehicleTypes() {
        // Filtering only happens when a supplier exists and its text is non-empty; otherwise the
        // whole supplied collection is copied unchanged.
        if(searchTextSupplier != null && !searchTextSupplier.get().isEmpty()) {
            List<VehicleSpawnData> list = new ArrayList<>();
            for(VehicleSpawnData vsd : vehicleSupplier.get()) {
                VehicleType vehicleType = vsd.getVehicleType();
                // When filtering, entries without a vehicle type are dropped, but they are kept
                // when nothing is filtered.
                if(vehicleType != null)
                    if(doPrefixesApply(breakApartRawText(searchTextSupplier.get()), vehicleType))
                        list.add(vsd);
            }
            return list;
        }

        return new ArrayList<>(vehicleSupplier.get());
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        RenderSystem.QUADS.begin(screen, RenderMode.TRANSPARENT_COLOR);
        // Draws a white quad at 5% alpha over the list bounds, before super.render so the rows
        // appear on top of it.
        RenderSystem.QUADS.draw(screen, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(new Color4f(1, 1, 1, 0.05f)), new Vertex(getX1(), getY1(), 0), new Vertex(getX1(), getY0(), 0), new Vertex(getX0(), getY0(), 0), new Vertex(getX0(), getY1(), 0));
        RenderSystem.QUADS.end(screen, RenderMode.TRANSPARENT_COLOR);
        super.render(mouseX, mouseY, partialTicks);
        // The heading is centered 8 pixels above the list's top edge.
        FontSystem.drawString(screen, TextBuilder.of("Vehicles"), TextProperties.of().centered(true), getX0() + getWidth() / 2, getY0() - 8);
    }

    @Override
    protected int getScrollbarPosition() {
        return getX1() - 6;
    }

    @Override
    public int getRowWidth() {
        return getWidth() - 12;
    }

    /**
     * An empty hook, called from each visible entry's render with the row's x and y before the
     * vehicle is drawn.
     */
    public void additionalEntryRenderer(VehicleSpawnData vehicleSpawnData, int x, int y) {

    }

    public VehicleList setRenderQuantifier() {
        this.renderQuantifier = true;
        return this;
    }

    public final class VehicleListEntry extends WrapperScreenListEntry {
        private VehicleType vehicleType;
        /**
         * This stays null when the spawn data has no vehicle type, and renderVehicle then draws
         * nothing.
         */
        private VehicleEntity vehicleToRender;
        private final VehicleSpawnData vehicleSpawnData;

        /**
         * Records whether the last render pass drew this row; it can be read through isCanRender.
         */
        private boolean canRender;

        public VehicleListEntry(VehicleSpawnData vehicleSpawnData) {
            this.vehicleSpawnData = vehicleSpawnData;
            this.vehicleType = vehicleSpawnData.getVehicleType();
            if(vehicleType != null) {
                // The entity is created once in the client world, with fading off and the spawn
                // data applied, so later frames reuse it.
                this.vehicleToRender = vehicleType.createEntity(ClientHelper.getWorld(), vehicleType);
                this.vehicleToRender.canFade = false;
                this.vehicleToRender.applyVehicleSpawnData(vehicleSpawnData);
                updateVehicleToRender();
            }
        }

        private void updateVehicleToRender() {
            if(vehicleToRender == null) return;
        }

        @Override
        public void render(int yIn, int xIn) {
            // A clipped row sets canRender to false before returning.
            if(getY0() + getHeight() < yIn + getItemHeight() || yIn < getY0()) {
                canRender = false;
                return;
            }

            canRender = true;

            if(vehicleType != null) {
                // The count is one less than the size of getWithTrailers: size 3 gives " (2
                // trailers)", size 2 gives " (1 trailer)", and size 1 gives no suffix.
                int trailerCount = vehicleSpawnData.getWithTrailers().size() - 1;
                String trailerText = trailerCount > 0 ? " (" + trailerCount + " trailer" + (trailerCount == 1 ? "" : "s") + ")" : "";

                // The width limit leaves room on the right for the vehicle icon.
                FontSystem.drawString(screen, TextBuilder.of(vehicleType.name + trailerText), TextProperties.of().maxWidth(getRowWidth() - (15 + getItemHeight())), xIn, yIn + 2);

                if(renderQuantifier)
                    FontSystem.drawString(screen, TextBuilder.of("Quantifier: " + vehicleSpawnData.getQuantifier()), TextProperties.of().maxWidth(getRowWidth() - (15 + getItemHeight())), xIn, yIn + 13);
            }

            additionalEntryRenderer(vehicleSpawnData, xIn, yIn);

            renderVehicle(xIn, yIn);
        }

        private void renderVehicle(int x, int y) {
            if(vehicleToRender == null) return;
            float iconSize = getItemHeight() - 4;
            // The scale fits the bounding box's longest edge to the icon; item height 34 gives an
            // icon of 30, and a longest edge of 5 gives scale 6.
            float scale = (float)(iconSize / vehicleToRender.getBoundingBox().getLongestEdge());
            float xRot = 5f;
            float yRot = 150f;

            // The entity is drawn near the right end of the row, inset by half the icon size plus
            // 10.
            RenderSpecific.renderEntityInInventory(parent, x + getRowWidth() - iconSize / 2.0f - 10, y + getItemHeight() - 10, 1050, scale, xRot, yRot, vehicleToRender, 1.0f);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // The row is selected before the receiver runs, so the highlight is set even if the
            // receiver refreshes other state.
            setSelected(this);

            vehicleReceiver.accept(vehicleSpawnData);
            return true;
        }

        public boolean isCanRender() {
            return canRender;
        }

        public VehicleEntity getVehicleToRender() {
            return vehicleToRender;
        }
    }
}
