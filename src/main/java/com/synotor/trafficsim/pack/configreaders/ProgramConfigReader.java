/*
 * Reads one JSON program file from a pack stream into a ProgramDataObject and adds the built
 * program to the pack under a unified id of pack id, colon, file id. The whole file is handled in
 * read, so the line hooks keep their empty defaults.
 */
package com.synotor.trafficsim.pack.configreaders;

import com.synotor.cmf.json.CMFJsonMapper;
import com.synotor.trafficsim.json.JsonObjectTranslator;
import com.synotor.trafficsim.pack.Pack;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.programs.ProgramDataObject;

import java.io.IOException;
import java.io.InputStream;

public class ProgramConfigReader implements PackFileReader {

    private Pack pack;
    public ProgramConfigReader(Pack pack) {this.pack = pack;}

    @Override
    public void read(String fileName, InputStream inputStream) throws IOException {
        CMFJsonMapper jsonMapper = new CMFJsonMapper();
        try {
            // Any parse or build failure is printed and swallowed, so a bad file leaves the pack
            // without that program.
            ProgramDataObject pDO = jsonMapper.readObject(
                    JsonObjectTranslator.get(), inputStream, ProgramDataObject.class
            );
            // For pack id 'base' and program id 'cycle' the program is stored as 'base:cycle'.
            pack.addProgram(pDO.toProgram(
                    pack.getId() + ":" + pDO.id
            ));
        } catch (Exception e) {e.printStackTrace();}
    }
}
