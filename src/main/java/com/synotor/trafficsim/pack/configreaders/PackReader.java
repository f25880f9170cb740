/*
 * Reads a pack's own description file into a new Pack. beginRead creates the pack, readLine sets
 * its title, id and author, and endRead marks the reader finished once the pack is valid. The pack
 * being read is kept in the public field currentPack.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.trafficsim.pack.Pack;

public class PackReader extends SyncedPackReader {

    public Pack currentPack;
    private boolean isFinished = false;

    @Override
    public void readLine(String fileName, String line) {
        super.readLine(fileName, line);

        readPackLine(currentPack, line);
    }

    @Override
    public void beginRead() {
        currentPack = new Pack();
    }

    @Override
    public void endRead() {
        super.endRead();

        if (currentPack.isValid()) {
            // isFinished turns true only after a file that leaves the pack valid, and it never
            // goes back to false.
            isFinished = true;
        }
    }

    private static void readPackLine(Pack pack, String line) {

        String[] split = PackLineReader.splitLine(line);

        if (split == null) {
            return;
        }

        String property = split[0];
        // Title and author take the rest of the line after the key and before an inline comment,
        // so they keep their spaces.
        String rest = PackLineReader.valueAfterKey(line, property);
        // No try/catch is needed here, because splitLine guarantees at least two tokens and none
        // of these cases parses a number; lines with unknown keys are ignored.
        switch (property) {
            case "title":
                pack.setTitle(rest);
                break;
            case "id":
                pack.setId(split[1]);
                break;
            case "author":
                pack.setAuthor(rest);
        }
    }

    @Override
    public boolean isFinished() {
        return isFinished;
    }
}
