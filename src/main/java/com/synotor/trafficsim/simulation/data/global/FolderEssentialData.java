/*
 * Adds a title and a folder to the base id, so folder-organized global data is sent as id, title,
 * folder, in that fixed order. encode and decode call the base class first, so both sides keep the
 * id in front, and any field added here must be written and read at the same position.
 */
package com.synotor.trafficsim.simulation.data.global;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.util.SimpleFolderItem;

import java.io.IOException;

public class FolderEssentialData extends BasicEssentialData implements SimpleFolderItem
{

    public String title;

    public String folder;

    public FolderEssentialData(String id, String title, String folder)
    {
        super(id);
        this.title = title;
        this.folder = folder;
    }

    public FolderEssentialData(DataCoder dataIn) throws IOException
    {
        // The empty id is overwritten at once by decode, which reads the id before the title and
        // folder.
        super("");
        decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException
    {
        super.encode(dataOut);
        dataOut.writeUTF(this.title);
        dataOut.writeUTF(this.folder);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException
    {
        super.decode(dataIn);
        this.title = dataIn.readUTF();
        this.folder = dataIn.readUTF();
    }

    @Override
    public String getEntirePath()
    {
        // Concatenates with no separator added; for example, folder "a/" and title "b" give "a/b".
        return this.folder + this.title;
    }

    @Override
    public void setEntirePath(String entireString)
    {
    }
}
