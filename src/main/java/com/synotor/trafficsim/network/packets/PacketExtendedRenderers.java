/*
 * Sends a list of ExtendedRenderer objects from server to client to replace the placement helper's
 * renderers. The count is written first and then each renderer in turn. A failed decode marks the
 * packet, and handle then drops it.
 */
package com.synotor.trafficsim.network.packets;

import com.synotor.cmf.entity.WrapperPlayer;
import com.synotor.cmf.network.IPacket;
import com.synotor.cmf.network.PacketBuffer;
import com.synotor.trafficsim.client.ClientData;
import com.synotor.trafficsim.client.render.ExtendedRenderer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public class PacketExtendedRenderers
{
    public static class Set implements IPacket
    {
        /**
         * Decode appends to this list, so a packet starts with it empty.
         */
        public List<ExtendedRenderer> extendedRenderers = new ArrayList<>();
        private boolean decodeFailed = false;

        public Set()
        {
        }

        public Set(Collection<ExtendedRenderer> renderers)
        {
            extendedRenderers.addAll(renderers);
        }

        @Override
        public void encode(PacketBuffer buffer)
        {
            // Decode uses this count to know how many renderers to read, so it must precede them.
            buffer.writeInt(extendedRenderers.size());
            try
            {
                for(ExtendedRenderer er : extendedRenderers)
                    er.encode(buffer);
            } catch(IOException ioe)
            {
                // Rethrown unchecked so an encoding failure leaves encode instead of sending a
                // truncated list.
                throw new UncheckedIOException(ioe);
            }
        }

        @Override
        public void decode(PacketBuffer buffer)
        {
            int extendedRenderersSize = buffer.readInt();
            try
            {
                for(int i = 0; i < extendedRenderersSize; i++)
                    extendedRenderers.add(ExtendedRenderer.decode(buffer));
            } catch(IOException ioe)
            {
                ioe.printStackTrace();
                // Renderers read before the failure stay in the list, but the flag stops handle
                // from installing any of them.
                decodeFailed = true;
            }
        }

        @Override
        public void handle(@Nullable WrapperPlayer sender, boolean toServer)
        {
            // Applied only on the client, and never from a partly decoded list.
            if(toServer || decodeFailed)
                return;

            ClientData.getPlacementHelper().setExtendedRenderers(extendedRenderers);
        }
    }
}
