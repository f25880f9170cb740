/*
 * Describes one light quad: its color, flashing interval, the triggers that switch it on, and four
 * corner locations. A light is either parsed from pack-line tokens or built directly, and the
 * constructor precomputes four render vertices with fixed texture coordinates.
 * ClientLightController reads the triggers to decide when the light is on.
 */
package com.synotor.trafficsim.simulation.vehicles.lighting;

import com.synotor.cmf.client.render.Vertex;
import com.synotor.cmf.util.Color4f;
import com.synotor.cmf.util.Vector3d;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Light {

    private final Color4f color;

    private final int flashingInterval;

    private final List<Vector3d> locations;
    private final List<Vertex> vertices;

    private final Set<LightTrigger> lightTriggers;

    // Tokens from index 1: red, green, blue, alpha, flashing interval, then any mix of
    // light trigger names (e.g. indicator_left, braking) and exactly four x,y,z vertex locations.
    public static Light fromPackLine(String[] split) throws IllegalArgumentException {
        // Token 0 is not read. A bad number throws NumberFormatException, which is itself an
        // IllegalArgumentException.
        Color4f color = new Color4f(Float.parseFloat(split[1]), Float.parseFloat(split[2]), Float.parseFloat(split[3]), Float.parseFloat(split[4]));
        int flashingInterval = Integer.parseInt(split[5]);

        List<Vector3d> locations = new ArrayList<>();
        // Stored as a set, so a repeated trigger name counts once.
        Set<LightTrigger> lightTriggers = new HashSet<>();
        // Each token is first tried as a trigger name in any case, so "braking" gives BRAKING.
        // Otherwise it is read as a vector after removing spaces, so "0.5, 1, -2" gives (0.5, 1,
        // -2).
        for (int i = 6; i < split.length; i++) {
            try {
                lightTriggers.add(LightTrigger.valueOf(split[i].toUpperCase()));
            } catch (IllegalArgumentException iae) {
                String[] vecString = split[i].replace(" ", "").split(",");
                locations.add(new Vector3d(Double.parseDouble(vecString[0]), Double.parseDouble(vecString[1]),
                        Double.parseDouble(vecString[2])));
            }
        }

        // Checked only after all tokens have been read, so both fewer and more than four positions
        // are refused.
        if (locations.size() != 4) throw new IllegalArgumentException("There must be exactly four vertices");

        return new Light(color, flashingInterval, locations, lightTriggers);
    }

    public Light(Color4f color, int flashingInterval, List<Vector3d> locations, Set<LightTrigger> lightTriggers) {
        this.color = color;
        this.flashingInterval = flashingInterval;
        this.locations = locations;
        this.lightTriggers = lightTriggers;

        // The first four locations become vertices in list order, with texture coordinates (1,1),
        // (1,0), (0,0) and (0,1) running round the quad; any further locations get no vertex.
        List<Vertex> vertices = new ArrayList<>();
        vertices.add(new Vertex(locations.get(0).x, locations.get(0).y, locations.get(0).z).uv(1, 1));
        vertices.add(new Vertex(locations.get(1).x, locations.get(1).y, locations.get(1).z).uv(1, 0));
        vertices.add(new Vertex(locations.get(2).x, locations.get(2).y, locations.get(2).z).uv(0, 0));
        vertices.add(new Vertex(locations.get(3).x, locations.get(3).y, locations.get(3).z).uv(0, 1));
        this.vertices = vertices;
    }

    public Color4f getColor() {
        return color;
    }

    public int getFlashingInterval() {
        return flashingInterval;
    }

    public List<Vector3d> getLocations() {
        return locations;
    }

    /**
     * Valid indices are 0 to 3.
     */
    public Vertex getVertex(int no) {
        return vertices.get(no);
    }

    public Set<LightTrigger> getLightTriggers() {
        return lightTriggers;
    }

}
