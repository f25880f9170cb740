/*
 * Holds one documentation entry's title and text, writes and reads them through DataCoder as two
 * UTF strings in a fixed order, and turns them back into a DocumentationEntry.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.documentation;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.documentation.DocumentationEntry;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;

public class DocumentationEntryDataObject implements TSDataObject {

    @JsonValue(name = "title")
    public String title;
    @JsonValue(name = "text")
    public String text;

    public DocumentationEntryDataObject() {
    }

    public DocumentationEntryDataObject(DocumentationEntry entry) {
        this.title = entry.getTitle();
        this.text = entry.getText();
    }

    public DocumentationEntryDataObject(DataCoder dataIn) throws IOException {
        this.decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        // The title must come before the text because decode reads the two strings back by
        // position, with no field tags.
        dataOut.writeUTF(this.title);
        dataOut.writeUTF(this.text);
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.title = dataIn.readUTF();
        this.text = dataIn.readUTF();
    }

    public DocumentationEntry toDocumentationEntry() {
        // The entry is built from its title only, and the text is set afterwards through setText.
        DocumentationEntry entry = new DocumentationEntry(this.title);
        entry.setText(this.text);
        return entry;
    }
}
