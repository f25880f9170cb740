package com.synotor.trafficsim.json;

import com.synotor.trafficsim.json.annotation.JsonValue;

/**
 * Used for testing the JSON reading/writing.
 */
public class TESTDataFileB
{

    /**
     * Nested object with a primitive and a String, written inside TESTDataFile.
     */
    @JsonValue(name = "age")
    public int age;

    @JsonValue(name = "city")
    public String city;
}
