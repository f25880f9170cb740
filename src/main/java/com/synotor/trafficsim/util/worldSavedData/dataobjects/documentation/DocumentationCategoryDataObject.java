package com.synotor.trafficsim.util.worldSavedData.dataobjects.documentation;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.documentation.DocumentationCategory;
import com.synotor.trafficsim.simulation.documentation.DocumentationEntry;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DocumentationCategoryDataObject implements TSDataObject {

    @JsonValue(name = "title")
    public String title;

    @JsonValue(name = "entries")
    public List<DocumentationEntryDataObject> entries = new ArrayList<>();

    public DocumentationCategoryDataObject() {
    }

    public DocumentationCategoryDataObject(DocumentationCategory category) {
        this.title = category.getTitle();
        for (DocumentationEntry entry : category.getEntries()) {
            this.entries.add(new DocumentationEntryDataObject(entry));
        }
    }

    /**
     * Decodes straight from the stream, so the reader must be positioned at the start of a
     * category record written by encode.
     */
    public DocumentationCategoryDataObject(DataCoder dataIn) throws IOException {
        this.decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeUTF(this.title);
        dataOut.writeInt(this.entries.size());
        for (DocumentationEntryDataObject dO : this.entries) {
            dO.encode(dataOut);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.title = dataIn.readUTF();
        // The count tells how many entry records follow; a count of 0 leaves the list empty.
        // Entries are appended to the list created by the field initializer.
        int entriesSize = dataIn.readInt();
        for (int i = 0; i < entriesSize; i++) {
            this.entries.add(new DocumentationEntryDataObject(dataIn));
        }
    }

    public DocumentationCategory toDocumentationCategory() {
        DocumentationCategory category = new DocumentationCategory(this.title);
        for (DocumentationEntryDataObject dO : this.entries) {
            category.addEntry(dO.toDocumentationEntry());
        }
        return category;
    }
}
