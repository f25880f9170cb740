/*
 * Builds one set of sound playback properties per file. beginRead creates it and tags it with the
 * pack id, each line sets one number or flag, and endRead adds it to the pack only if it is valid.
 * Each line goes to the synced base reader before it is parsed.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.trafficsim.client.sound.TSSoundProperties;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.util.exceptions.PackArgumentLoadingException;

public class TSSoundPropertiesConfigReader extends SyncedPackReader {

    private TSSoundProperties soundProperties;
    private Pack pack;

    public TSSoundPropertiesConfigReader(Pack pack) {
        this.pack = pack;
    }

    @Override
    public void readLine(String fileName, String line) {
        super.readLine(fileName, line);
        String[] split = PackLineReader.splitLine(line);
        if (split == null)
            return;
        String property = split[0];
        String rest = PackLineReader.valueAfterKey(line, property);
        try {
            // Keys match case-sensitively, unknown keys are ignored, and a repeated key overwrites
            // the earlier value.
            switch (property) {
                case "id":
                    soundProperties.setIdentifier(split[1]);
                    break;
                case "minSpeedValue":
                    // Float.parseFloat accepts "1.5", "2" or "1e2"; a non-number throws, the line
                    // is skipped, and the field keeps its earlier value.
                    soundProperties.minSpeedValue = Float.parseFloat(split[1]);
                    break;
                case "maxSpeedValue":
                    soundProperties.maxSpeedValue = Float.parseFloat(split[1]);
                    break;
                case "playingChance":
                    soundProperties.playingChance = Float.parseFloat(split[1]);
                    break;
                case "maxVolume":
                    soundProperties.maxVolume = Float.parseFloat(split[1]);
                    break;
                case "minVolume":
                    soundProperties.minVolume = Float.parseFloat(split[1]);
                    break;
                case "volume":
                    soundProperties.volume = Float.parseFloat(split[1]);
                    break;
                case "maxDistanceFullVolume":
                    soundProperties.maxDistanceFullVolume = Float.parseFloat(split[1]);
                    break;
                case "maxDistance":
                    soundProperties.maxDistance = Float.parseFloat(split[1]);
                    break;
                case "canPlayInside":
                    // Boolean.parseBoolean never throws: only "true", in any letter case, gives
                    // true, so "yes" quietly sets false.
                    soundProperties.canPlayInside = Boolean.parseBoolean(split[1]);
                    break;
                case "canPlayOutside":
                    soundProperties.canPlayOutside = Boolean.parseBoolean(split[1]);
                    break;
                case "priority":
                    // priority must be a whole number; "1.0" throws NumberFormatException and the
                    // line is skipped.
                    soundProperties.priority = Integer.parseInt(split[1]);
                    break;
            }
        } catch (Exception e) {//TODO don't catch base exception
            new PackArgumentLoadingException(pack, fileName, line).printStackTrace();
        }
    }

    @Override
    public void beginRead() {
        soundProperties = new TSSoundProperties();
        // The constructor takes no pack id, so the pack is set here before any line is read.
        soundProperties.setPack(pack.getId());
    }

    @Override
    public void endRead() {
        if (soundProperties.isValid()) {
            pack.addSoundProperties(soundProperties);
        }
    }

    @Override
    public boolean isFinished() {
        return false;
    }

}
