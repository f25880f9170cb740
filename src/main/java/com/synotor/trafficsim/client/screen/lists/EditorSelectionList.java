/*
 * Lists the editable custom tile entities within 20 of the player, nearest first, so one can be
 * picked on the selection screen. refreshList gathers them from the client world, sorts them by
 * squared distance and keeps only the supported types; each row shows a readable type name, the
 * block coordinates and a distance recomputed every frame from the player's position. The
 * selection itself lives on the screen and is matched by block position when the row is
 * highlighted, and clicking a row passes its tile entity back to the screen.
 */
package com.synotor.trafficsim.client.screen.lists;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.client.render.FontSystem;
import com.synotor.cmf.client.render.TextBuilder;
import com.synotor.cmf.client.render.TextProperties;
import com.synotor.cmf.client.screen.WrapperScreenListEntry;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.Vector3d;
import com.synotor.trafficsim.client.screen.EditorSelectionScreen;
import com.synotor.trafficsim.tileentity.DetectorTileEntity;
import com.synotor.trafficsim.tileentity.ModelExhibitTileEntity;
import com.synotor.trafficsim.tileentity.NodeTileEntity;
import com.synotor.trafficsim.tileentity.SignTileEntity;
import com.synotor.trafficsim.tileentity.TrafficLightControlBoxTileEntity;
import com.synotor.trafficsim.tileentity.TrafficLightTileEntity;
import com.synotor.trafficsim.tileentity.display.DisplayTileEntity;
import com.synotor.trafficsim.tileentity.gate.CrossingGateTileEntity;
import com.synotor.trafficsim.tileentity.speaker.SpeakerTileEntity;
import com.synotor.trafficsim.util.math.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * This class will show the user a list of all nearby blocks that can be edited
 */
public class EditorSelectionList extends TSScreenList {

    private final EditorSelectionScreen screen;

    public EditorSelectionList(EditorSelectionScreen screen) {
        super(screen);

        this.screen = screen;
    }

    @Override
    public void refreshList() {
        clearEntries();

        Vector3d playerPos = ClientHelper.getPlayer().position();

        // Copied into a new list so sorting does not reorder the world's own collection.
        List<WrapperTileEntity> nearbyTileEntities = new ArrayList<>(ClientHelper.getWorld().getNearbyCustomTileEntities(playerPos.x, playerPos.y, playerPos.z, 20));

        //Sort so that nearest blocks always appear at the top
        Collections.sort(nearbyTileEntities, (te1, te2) -> {
            // Squared distance orders the same as real distance, so no square root is needed for
            // sorting.
            return Double.valueOf(te1.getPosition().distSqr(playerPos.x, playerPos.y, playerPos.z, true))
                    .compareTo(Double.valueOf(te2.getPosition().distSqr(playerPos.x, playerPos.y, playerPos.z, true)));
        });

        //Create entries for all tileentities that can be modified
        for(WrapperTileEntity tileEntity : nearbyTileEntities) {
            if(!canTileEntityBeEdited(tileEntity)) continue;

            addEntry(new EditorSelectionListEntry(tileEntity));
        }
    }

    private boolean canTileEntityBeEdited(WrapperTileEntity tileEntity) {
        // Nodes pass through instanceof, so their subclasses count too; every other type must
        // match its class exactly, so subclasses of those are left out.
        if(tileEntity instanceof NodeTileEntity) return true;

        Class<?>[] classes = new Class<?>[] {TrafficLightTileEntity.class, TrafficLightControlBoxTileEntity.class,
            DetectorTileEntity.class, CrossingGateTileEntity.class, SpeakerTileEntity.class, SignTileEntity.class,
            DisplayTileEntity.class, ModelExhibitTileEntity.class};

        for(Class<?> clazz : classes) {
            if(tileEntity.getClass() == clazz) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void render(int mouseX, int mouseY, float partialTicks) {
        // Highlight matches by block position rather than object identity; with no selection
        // nothing is highlighted.
        renderSelection((entry, index) -> screen.getSelectedTileEntity() != null && screen.getSelectedTileEntity().getPosition().equals(((EditorSelectionListEntry) entry).tileEntity.getPosition()));

        super.render(mouseX, mouseY, partialTicks);

        //Show the title
        FontSystem.drawString(parent, TextBuilder.of("Nearby Blocks To Edit"), TextProperties.of().centered(true), getX0() + getWidth() / 2, 12);
    }

    public final class EditorSelectionListEntry extends WrapperScreenListEntry {

        private WrapperTileEntity tileEntity;

        public EditorSelectionListEntry(WrapperTileEntity tileEntity) {
            this.tileEntity = tileEntity;
        }

        @Override
        public void render(int y, int x) {
            BlockPos tileEntityPos = tileEntity.getPosition();
            Vector3d playerPos = ClientHelper.getPlayer().position();

            FontSystem.drawString(parent, TextBuilder.of(tileEntityTypeString() + " [x=" + tileEntityPos.getX() + ", y=" + tileEntityPos.getY() + ", z=" + tileEntityPos.getZ() + "]"),
                    TextProperties.of(), x + 3, y + 3);

            // Recomputed every frame, so the shown distance follows the player; MathUtil.round is
            // given precision 1.
            double distance = MathUtil.round(MathUtil.distance(tileEntityPos, playerPos.x, playerPos.y, playerPos.z), 1);
            FontSystem.drawString(parent, TextBuilder.of("Distance: " + distance + "m"),
                    TextProperties.of(), x + 3, y + 12);
        }

        /**
         * Name cache keyed by tile entity; each entry owns its own map and only ever stores its
         * single tile entity.
         */
        private HashMap<WrapperTileEntity, String> tileEntityName = new HashMap<>();

        private String tileEntityTypeString() {
            if(tileEntityName.containsKey(tileEntity)) return tileEntityName.get(tileEntity);

            // The name is the last dot-separated part of the canonical class name with
            // "TileEntity" removed, then a space before each capital except the first:
            // TrafficLightControlBoxTileEntity becomes "Traffic Light Control Box".
            String[] split = tileEntity.getClass().getCanonicalName().split("\\.");
            String tileEntityName = split[split.length - 1].replaceAll("TileEntity", "");

            StringBuilder stringBuilder = new StringBuilder(tileEntityName);

            for(int index = 0; stringBuilder.length() > index; index++) {
                char c = stringBuilder.charAt(index);

                if(Character.isUpperCase(c) && index != 0) {
                    stringBuilder.insert(index, " ");
                    // After inserting the space the capital has moved one place right; this extra
                    // step skips it so no second space is added.
                    index++;
                }
            }

            this.tileEntityName.put(tileEntity, stringBuilder.toString());

            return stringBuilder.toString();
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {

            // A click anywhere on the row selects its tile entity and is always consumed.
            screen.selectTileEntity(tileEntity);

            return true;
        }

    }
}
