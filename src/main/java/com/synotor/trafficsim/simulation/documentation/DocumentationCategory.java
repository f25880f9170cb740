/*
 * An ordered, titled list of documentation entries, the unit that Documentation groups. addEntry
 * returns this so calls can be chained. copy duplicates each entry through the entry's own copy,
 * and removeEntry ignores indices outside the list instead of throwing.
 */
package com.synotor.trafficsim.simulation.documentation;

import java.util.ArrayList;
import java.util.List;

public class DocumentationCategory {

    private String title;
    private List<DocumentationEntry> entries = new ArrayList<>();

    public DocumentationCategory(String title){
        this.title = title;
    }

    public DocumentationCategory copy(){
        DocumentationCategory copy = new DocumentationCategory(new String(title));
        for(DocumentationEntry entry : entries)
            copy.entries.add(entry.copy());
        return copy;
    }

    public DocumentationCategory addEntry(DocumentationEntry entry){
        this.entries.add(entry);
        return this;
    }

    public DocumentationCategory addEntry(int index, DocumentationEntry entry){
        this.entries.add(index, entry);
        return this;
    }

    public void removeEntry(int index){
        if(index < 0 || index >= entries.size())
            return;
        entries.remove(index);
    }

    /**
     * A new list each call; changing it leaves the stored entries untouched, though the entry
     * objects are shared.
     */
    public List<DocumentationEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
