package com.synotor.trafficsim.pack.configreaders;

import com.synotor.trafficsim.pack.PackSync;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Base of the line readers whose files must match between client and server. A subclass passes
 * each line on with super.readLine; super.endRead then hands the hash of the file's name and lines
 * to {@link PackSync} and starts over for the next file. A reader that never calls super.endRead
 * adds nothing to the unified hash.
 */
public abstract class SyncedPackReader implements PackLineReader {

    private final MessageDigest fileDigest = PackSync.newDigest();

    public SyncedPackReader() {}

    @Override
    public void readLine(String fileName, String line) {
        fileDigest.update(fileName.getBytes(StandardCharsets.UTF_8));
        fileDigest.update((byte) '\n');
        fileDigest.update(line.getBytes(StandardCharsets.UTF_8));
        fileDigest.update((byte) '\n');
    }

    @Override
    public void endRead() {
        // digest() also resets, so the next file starts from nothing.
        PackSync.addSyncedFile(fileDigest.digest());
    }
}
