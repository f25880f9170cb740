/*
 * Pushes server-side canvas contents for a display provider to clients. The provider is addressed
 * either by block position or by entity id. On the wire come a presence flag and an optional
 * position, then the entity id, then a count followed by name and canvas pairs, then a count
 * followed by the names whose animations should be replaced. The client locates the provider,
 * removes canvases the packet lacks, adds new ones, and merges existing ones in place through
 * updateNecessaryInformation, so canvas objects it already holds are kept. Packets that reach the
 * server are ignored.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.client.ClientHelper;
import com.synotor.cmf.entity.WrapperEntity;
import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.tileentity.WrapperTileEntity;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.client.animation.Animation;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.simulation.canvas.TSCanvas;
import com.synotor.trafficsim.simulation.canvas.TSCanvasElement;
import com.synotor.trafficsim.simulation.canvas.TextCanvasElement;
import com.synotor.trafficsim.simulation.canvas.display.DisplayProvider;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.canvas.TSCanvasDataObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class PacketUpdateDisplayProvider implements IPacket {
    @Nullable
    public BlockPos blockPos;
    /**
     * -1 means no entity; when a block position is present it is used instead.
     */
    public int entityId = -1;
    /**
     * Canvases keyed by name; decode adds to this map, so a packet built with the no-arg
     * constructor starts empty.
     */
    public Map<String, TSCanvas> canvasMap = new HashMap<>();
    /**
     * Names of canvases whose animations are replaced on merge; the main constructor copies the
     * given set.
     */
    public Set<String> displaysToUpdate = new HashSet<>();

    public PacketUpdateDisplayProvider() {}

    public PacketUpdateDisplayProvider(Map<String, TSCanvas> canvasMap, BlockPos blockPos, Set<String> displaysToUpdate) {
        this(canvasMap, blockPos, -1, displaysToUpdate);
    }

    public PacketUpdateDisplayProvider(Map<String, TSCanvas> canvasMap, int entityId, Set<String> displaysToUpdate) {
        this(canvasMap, null, entityId, displaysToUpdate);
    }

    /**
     * The canvas map is stored as given, so encode writes whatever it contains at send time.
     */
    public PacketUpdateDisplayProvider(Map<String, TSCanvas> canvasMap, BlockPos blockPos, int entityId,
                                       Set<String> displaysToUpdate) {
        this.canvasMap = canvasMap;
        this.entityId = entityId;
        this.blockPos = blockPos;
        this.displaysToUpdate = new HashSet<>(displaysToUpdate);
    }

    @Override
    public void encode(PacketBuffer buffer) {
        // The presence flag comes first so decode knows whether a position follows.
        buffer.writeBoolean(blockPos != null);
        if (blockPos != null) buffer.writeBlockPos(blockPos);
        buffer.writeInt(entityId);
        buffer.writeInt(canvasMap.size());
        // Each canvas is written right after its name; decode reads them back in the same
        // interleaved order.
        for (String s : canvasMap.keySet()) {
            buffer.writeUTF(s);
            try {
                new TSCanvasDataObject(canvasMap.get(s)).encode(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        buffer.writeInt(displaysToUpdate.size());
        for (String s : displaysToUpdate) {
            buffer.writeUTF(s);
        }
    }

    @Override
    public void decode(PacketBuffer buffer) {
        // Reads fields in exactly the order encode wrote them.
        if (buffer.readBoolean()) {
            this.blockPos = buffer.readBlockPos();
        }
        this.entityId = buffer.readInt();
        int canvasMapSize = buffer.readInt();
        for (int i = 0; i < canvasMapSize; i++) {
            String key = buffer.readUTF();
            try {
                this.canvasMap.put(key, new TSCanvasDataObject(buffer).toCanvas());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int displaysToUpdateSize = buffer.readInt();
        for (int i = 0; i < displaysToUpdateSize; i++) {
            this.displaysToUpdate.add(buffer.readUTF());
        }
    }

    @Override
    public void handle(@Nullable WrapperPlayer sender, boolean toServer) {
        if (toServer) return;
        DisplayProvider displayProvider = this.getDisplayProvider(ClientHelper.getWorld());
        if (displayProvider == null) return;
        // Iterates over a copy of the keys because entries are removed from the provider's map
        // inside the loop; removing while iterating the live key set could throw
        // ConcurrentModificationException.
        for (String key : new HashSet<>(displayProvider.getCanvasMap().keySet())) {
            if (!this.canvasMap.containsKey(key)) {
                displayProvider.getCanvasMap().remove(key);
            }
        }
        // Example: client holds A and B, packet holds B and C. A was removed above, C is added as
        // the decoded object, and B is merged into the existing canvas.
        for (String key : canvasMap.keySet()) {
            TSCanvas oldCanvas = displayProvider.getCanvasMap().get(key);
            if (oldCanvas == null) {
                displayProvider.getCanvasMap().put(key, canvasMap.get(key));
            } else {
                PacketUpdateDisplayProvider.updateNecessaryInformation(oldCanvas, canvasMap.get(key),
                        displaysToUpdate.contains(key));
            }
        }
    }

    /**
     * Returns the block entity at blockPos when it implements DisplayProvider, otherwise null, in
     * which case handle drops the packet.
     */
    private DisplayProvider getDisplayProvider(WrapperWorld world) {
        if (blockPos != null) {
            WrapperTileEntity tileEntity = ClientHelper.getWorld().getBlockEntity(this.blockPos);
            if (tileEntity != null && tileEntity instanceof DisplayProvider) {
                return (DisplayProvider) tileEntity;
            }
        } else if (this.entityId != -1) {
            WrapperEntity vehicle = world.getEntityById(this.entityId);
            if (vehicle != null && vehicle instanceof VehicleEntity) {
                //TODO get DisplayProvider from Vehicle
            }
        }
        return null;
    }

    /**
     * Merges the new canvas into the old one without replacing the old objects. Animations are
     * replaced wholesale only when asked. Text is copied only when both canvases have the same
     * element count, pairing elements by index and only where both are text elements; no other
     * element change is applied. Example: old and new with 3 elements each get text copied at each
     * index holding two text elements; if new had 4, no text changes.
     */
    public static void updateNecessaryInformation(TSCanvas oldCanvas, TSCanvas newCanvas, boolean replaceAnimations) {
        if (replaceAnimations) {
            oldCanvas.getAnimationPlayer().clearAnimations();
            for (Animation animation : newCanvas.getAnimationPlayer().getAnimations()) {
                oldCanvas.getAnimationPlayer().putAnimation(animation);
            }
        }

        if (oldCanvas.getElements().size() == newCanvas.getElements().size()) {
            for (int i = 0; i < oldCanvas.getElements().size(); i++) {
                TSCanvasElement oldElement = oldCanvas.getElements().get(i);
                TSCanvasElement newElement = newCanvas.getElements().get(i);
                if (oldElement instanceof TextCanvasElement && newElement instanceof TextCanvasElement) {
                    ((TextCanvasElement) oldElement).setRenderText(((TextCanvasElement) newElement).getRenderText());
                }
            }
        }
    }
}
