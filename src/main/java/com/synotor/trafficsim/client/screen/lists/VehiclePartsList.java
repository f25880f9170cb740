/*
 * Lists vehicle parts from a supplier in the order supplied. Each row is labeled with its part
 * type's name, or with the display identifier for display parts. refreshList takes a snapshot of
 * the supplier into vehicleParts and gives each entry its index. A click selects the row and hands
 * the receiver a fresh copy of that snapshot together with the index. The heading is the first
 * part's type name with "s" added, or "Vehicle Parts" when the list is empty.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.RenderMode;
import com.synotor.cmf.client.render.RenderProperties;
import com.synotor.cmf.client.render.RenderSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.client.screen.WrapperScreen;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.util.Color4f;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePart;
import com.synotor.trafficsim.simulation.vehicles.parts.VehiclePartDisplay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public class VehiclePartsList extends TSScreenList {
    private Supplier<Collection<VehiclePart>> vehiclePartSupplier;
    private BiConsumer<List<VehiclePart>, Integer> partReceiver;

    /**
     * The list starts empty, so rendering before the first refresh shows the default heading.
     */
    private List<VehiclePart> vehicleParts = new ArrayList<>();

    public VehiclePartsList(WrapperScreen parent, Supplier<Collection<VehiclePart>> vehiclePartSupplier, BiConsumer<List<VehiclePart>, Integer> partReceiver) {
        super(parent);
        this.vehiclePartSupplier = vehiclePartSupplier;
        this.partReceiver = partReceiver;
    }

    @Override
    public void construct() {
        setRenderBackground(false);
        setRenderTopAndBottom(false);
    }

    @Override
    public void refreshList() {
        clearEntries();

        // The snapshot is replaced on every refresh, and each entry's index is its position in
        // this snapshot.
        vehicleParts = new ArrayList<>(vehiclePartSupplier.get());
        for(int i = 0; i < vehicleParts.size(); i++)
            addEntry(new VehiclePartsListEntry(vehicleParts.get(i), i));
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        RenderSystem.QUADS.begin(parent, RenderMode.TRANSPARENT_COLOR);
        RenderSystem.QUADS.draw(parent, RenderMode.TRANSPARENT_COLOR, RenderProperties.of(new Color4f(1, 1, 1, 0.05f)), new Vertex(getX1(), getY1(), 0), new Vertex(getX1(), getY0(), 0), new Vertex(getX0(), getY0(), 0), new Vertex(getX0(), getY1(), 0));
        RenderSystem.QUADS.end(parent, RenderMode.TRANSPARENT_COLOR);
        super.render(mouseX, mouseY, partialTicks);
        // Only the first part's type names the heading, so "Wheel" becomes "Wheels"; the heading
        // is shifted 13 pixels left of center and sits 10 pixels above the top.
        FontSystem.drawString(parent, TextBuilder.of(!vehicleParts.isEmpty() ? vehicleParts.get(0).type.name + "s" : "Vehicle Parts"), TextProperties.of().centered(true).maxWidth(getWidth() - 25), getX0() + getWidth() / 2 - 13, getY0() - 10);
    }

    @Override
    protected int getScrollbarPosition() {
        return getX1() - 5;
    }

    @Override
    public int getRowWidth() {
        return getWidth() - 5;
    }

    public final class VehiclePartsListEntry extends WrapperScreenListEntry {
        private final VehiclePart part;
        private final int index;

        public VehiclePartsListEntry(VehiclePart part, int index) {
            this.part = part;
            this.index = index;
        }

        @Override
        public void render(int y, int x) {
            String text = part.type.name;
            // Display parts are labeled by their display identifier instead of the shared type
            // name.
            if(part instanceof VehiclePartDisplay)
                text = ((VehiclePartDisplay)part).getDisplay().getIdentifier();

            FontSystem.drawString(parent, TextBuilder.of(text), TextProperties.of().maxWidth(getRowWidth()), x + 3, y + 3);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            setSelected(this);

            // The receiver gets a copy, so changes it makes do not alter this list's snapshot; the
            // index points into that copy.
            partReceiver.accept(new ArrayList<>(vehicleParts), index);
            return true;
        }
    }
}
