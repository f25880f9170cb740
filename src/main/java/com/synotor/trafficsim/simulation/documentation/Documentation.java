/*
 * Holds a titled, ordered list of documentation categories plus a list of other documentation
 * objects linked to this one. Categories are found by exact title match, and getOrCreateCategory
 * appends a new one when none matches, so callers can fill categories step by step. copy
 * deep-copies the categories but shares the linked objects, while apply replaces this object's two
 * lists with copies of another's lists and leaves the title as it was.
 */
package com.synotor.trafficsim.simulation.documentation;

import java.util.ArrayList;
import java.util.List;

public class Documentation {

    private String title;
    private List<DocumentationCategory> categories = new ArrayList<>();
    private final List<Documentation> linkedDocumentations = new ArrayList<>();

    public Documentation(String title){
        this.title = title;
    }

    /**
     * Each category goes through its own copy, so changes to the copy's categories do not reach
     * this object; linked documentations are added as the same references.
     */
    public Documentation copy(){
        Documentation copy = new Documentation(new String(title));
        for(DocumentationCategory category : categories)
            copy.categories.add(category.copy());
        copy.linkedDocumentations.addAll(linkedDocumentations);
        return copy;
    }

    /**
     * The new category list holds the same category objects as the source, so later edits to one
     * of those categories show up in both objects.
     */
    public void apply(Documentation documentation){
        this.categories = new ArrayList<>(documentation.categories);
        this.linkedDocumentations.clear();
        this.linkedDocumentations.addAll(documentation.linkedDocumentations);
    }

    public void clear(){
        this.categories.clear();
        this.linkedDocumentations.clear();
    }

    /**
     * Returns the first category whose title equals the given one; if two share a title, the later
     * one is never returned here or by getCategory.
     */
    public DocumentationCategory getOrCreateCategory(String title){
        for(DocumentationCategory c : categories){
            if(c.getTitle().equals(title)){
                return c;
            }
        }
        DocumentationCategory c = new DocumentationCategory(title);
        this.categories.add(c);
        return c;
    }

    public DocumentationCategory getCategory(String title){
        for(DocumentationCategory c : categories){
            if(c.getTitle().equals(title)){
                return c;
            }
        }
        return null;
    }

    public final Documentation linkDocumentation(Documentation documentation){
        this.linkedDocumentations.add(documentation);
        return this;
    }

    public List<Documentation> getLinkedDocumentations() {
        return linkedDocumentations;
    }

    public void addCategory(DocumentationCategory category){
        categories.add(category);
    }

    public void addCategory(int index, DocumentationCategory category){
        categories.add(index, category);
    }

    /**
     * Out-of-range indices are ignored instead of throwing, unlike addCategory(int, ...), which
     * passes the index straight to the list.
     */
    public void removeCategory(int index){
        if(index < 0 || index >= categories.size())
            return;
        categories.remove(index);
    }

    /**
     * Returns a new list each call, so adding to it or removing from it leaves this object
     * unchanged; the category objects inside are shared.
     */
    public List<DocumentationCategory> getCategories() {
        return new ArrayList<>(categories);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
