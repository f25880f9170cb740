/*
 * Pack-defined speaker description with display name, model, texture and sound; it counts as valid
 * once an identifier is set.
 */
package com.synotor.trafficsim.tileentity.speaker;

import com.synotor.trafficsim.client.model.ModelStack;

public class SpeakerType
{
    public String pack;
    public String identifier;
    public String name = "Speaker";
    public ModelStack model = new ModelStack();
    public String textureLocation = "";

    public String sound = "";

    public SpeakerType(String pack)
    {
        this.pack = pack;
    }

    public boolean isValid()
    {
        return identifier != null;
    }
}
