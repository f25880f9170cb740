/*
 * Reads one JSON animation file from a pack stream into an AnimationDataObject and adds the built
 * animation to the pack under a unified id made of the pack id, a colon and the file's id. The
 * whole file is handled in read, so the line hooks keep their empty defaults from PackFileReader.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.cmf.json.CMFJsonMapper;
import com.synotor.trafficsim.json.JsonObjectTranslator;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.animations.AnimationDataObject;

import java.io.IOException;
import java.io.InputStream;

public class AnimationConfigReader implements PackFileReader {

    private Pack pack;
    public AnimationConfigReader(Pack pack) {this.pack = pack;}

    @Override
    public void read(String fileName, InputStream inputStream) throws IOException {
        CMFJsonMapper jsonMapper = new CMFJsonMapper();
        try {
            // Any parse or build failure is printed and swallowed, so a bad file leaves the pack
            // without that animation while loading goes on.
            AnimationDataObject aDO = jsonMapper.readObject(
                    JsonObjectTranslator.get(), inputStream, AnimationDataObject.class
            );
            // For pack id 'base' and animation id 'flash' the animation is stored as 'base:flash'.
            pack.addAnimation(aDO.toAnimation(
                    pack.getId() + ":" + aDO.id
            ));
        } catch (Exception e) {e.printStackTrace();}
    }
}
