package com.synotor.trafficsim.simulation.documentation;

/**
 * Titled text inside a DocumentationCategory. The text starts empty.
 */
public class DocumentationEntry {

    private String title;
    private String text = "";

    public DocumentationEntry(String title){
        this.title = title;
    }

    public DocumentationEntry copy(){
        return new DocumentationEntry(title).setText(text);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns this, so an entry can be built and filled in one expression.
     */
    public DocumentationEntry setText(String text) {
        this.text = text;
        return this;
    }
}
