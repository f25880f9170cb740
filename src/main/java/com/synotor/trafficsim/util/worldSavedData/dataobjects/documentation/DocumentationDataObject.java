package com.synotor.trafficsim.util.worldSavedData.dataobjects.documentation;

import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.documentation.Documentation;
import com.synotor.trafficsim.simulation.documentation.DocumentationCategory;
import com.synotor.trafficsim.util.worldSavedData.TSDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DocumentationDataObject implements TSDataObject {

    @JsonValue(name = "title")
    public String title;

    @JsonValue(name = "categories")
    public List<DocumentationCategoryDataObject> categories = new ArrayList<>();

    public DocumentationDataObject() {
    }

    public DocumentationDataObject(Documentation documentation) {
        this.title = documentation.getTitle();
        for (DocumentationCategory category : documentation.getCategories()) {
            this.categories.add(new DocumentationCategoryDataObject(category));
        }
    }

    public DocumentationDataObject(DataCoder dataIn) throws IOException {
        this.decode(dataIn);
    }

    @Override
    public void encode(DataCoder dataOut) throws IOException {
        dataOut.writeUTF(this.title);
        // The count must precede the categories so that decode knows how many nested category
        // records to read; list order is the order on the wire.
        dataOut.writeInt(this.categories.size());
        for (DocumentationCategoryDataObject dO : this.categories) {
            dO.encode(dataOut);
        }
    }

    @Override
    public void decode(DataCoder dataIn) throws IOException {
        this.title = dataIn.readUTF();
        int categoriesSize = dataIn.readInt();
        for (int i = 0; i < categoriesSize; i++) {
            this.categories.add(new DocumentationCategoryDataObject(dataIn));
        }
    }

    public Documentation toDocumentation() {
        // Categories are added in list order, so the rebuilt documentation keeps the order they
        // had when encoded or loaded from JSON.
        Documentation documentation = new Documentation(this.title);
        for (DocumentationCategoryDataObject dO : this.categories) {
            documentation.addCategory(dO.toDocumentationCategory());
        }
        return documentation;
    }
}
