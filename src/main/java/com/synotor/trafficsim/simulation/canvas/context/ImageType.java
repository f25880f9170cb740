/*
 * Enumerates image kinds with a numeric id and a display title. Values can be parsed from pack
 * file lines by name or by id, and next cycles through them in declaration order.
 */
package com.synotor.trafficsim.simulation.canvas.context;

public enum ImageType {

    DEFAULT(0, "Default"), COVER(1, "Cover");

    private final int id;
    private final String title;

    ImageType(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public static ImageType byId(int id) {
        for (ImageType it : values()) {
            if (it.id == id) {
                return it;
            }
        }
        // Unknown ids fall back to DEFAULT instead of failing.
        return DEFAULT;
    }

    public static ImageType fromPackLine(String[] split) throws Exception {
        // The type token is the second entry of the split line; a missing token becomes "", which
        // neither parse path accepts, so it ends in the exception below.
        String s = split.length > 1 ? split[1] : "";

        try {
            return valueOf(s);
        } catch (IllegalArgumentException e) {
            try {
                // Tried as a name first ("COVER"), then as an id ("1" gives COVER). An unknown
                // number such as "7" still yields DEFAULT through byId.
                return byId(Integer.parseInt(s));
            } catch (NumberFormatException e1) {
                throw new IllegalArgumentException(s + " is not a valid image type.");
            }
        }
    }

    public ImageType next() {
        for (int i = 0; i < values().length - 1; i++) {
            if (values()[i] == this) {
                return values()[i + 1];
            }
        }
        // Reached only for the last constant, so COVER.next() wraps around to DEFAULT.
        return values()[0];
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

}
