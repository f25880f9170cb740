// Stand-in for Forge 47 (net.minecraftforge.network.NetworkRegistry): not the real thing. A plain re-creation of what the project calls.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

/** Creates the mod network channels, one per name. */
public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    /**
     * A channel named name. Both ends of the in-process connection run the same code and so offer
     * the same protocol version; the channel is refused when the version does not pass the client's
     * or the server's acceptance test.
     */
    public static synchronized SimpleChannel newSimpleChannel(final ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        if (CHANNELS.containsKey(name)) {
            throw new IllegalArgumentException("There is a channel called " + name + " already");
        }
        String version = networkProtocolVersion.get();
        boolean accepted = clientAcceptedVersions.test(version) && serverAcceptedVersions.test(version);
        SimpleChannel channel = new SimpleChannel(name, version, accepted);
        CHANNELS.put(name, channel);
        return channel;
    }
}
