/*
 * Fixed set of category kinds, each carrying the display title shown for it, covering a
 * description, program arguments, return values, fail reasons and traffic light cycle
 * requirements.
 */
package com.synotor.trafficsim.simulation.documentation;

public enum DocumentationCategoryType {

    DESCRIPTION("Description"),
    PROGRAM_ARGUMENTS("Arguments"),
    PROGRAM_RETURN_VALUES("Return values"),
    PROGRAM_FAIL_REASONS("Fail reasons"),
    TRAFFIC_LIGHT_CYCLE_NEEDED_CONTROLLABLES("Required controllables"),
    TRAFFIC_LIGHT_CYCLE_MATCHING_PROGRAM("Programs to use");

    private String title;

    DocumentationCategoryType(String title){
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
