/*
 * Test data object whose annotated fields cover the shapes the JSON translation must handle: a
 * string, a nested plain object, a vector, a list, a nested list, nested maps with integer keys, a
 * DateType and an item stack. JsonTypeTranslators registers it with a FastTypeTranslator. Its
 * identifier, folder and file names are fixed constants, and it is not saved per dimension.
 */
package com.synotor.trafficsim.json;

import com.synotor.cmf.item.WrapperItemStack;
import com.synotor.cmf.network.DataCoder;
import com.synotor.trafficsim.json.annotation.JsonValue;
import com.synotor.trafficsim.simulation.pathing.nodes.intervals.DateType;
import com.synotor.trafficsim.util.worldSavedData.TSDataFileObject;
import com.synotor.trafficsim.util.worldSavedData.dataobjects.Vector3dDataObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Used for testing JSON reading/writing.
 */
public class TESTDataFile implements TSDataFileObject
{

    @JsonValue(name = "test_string")
    public String testString;

    @JsonValue(name = "test_data_file_b")
    public TESTDataFileB testDataFileB;

    @JsonValue(name = "position")
    public Vector3dDataObject position;

    @JsonValue(name = "positions")
    public List<Vector3dDataObject> positions;

    @JsonValue(name = "nested_list")
    public List<List<Integer>> nestedList;

    @JsonValue(name = "cache")
    public Map<Integer, Map<Integer, String>> cache;

    @JsonValue(name = "my_time_span")
    public DateType myTimeSpan;

    @JsonValue(name = "itemstack")
    public WrapperItemStack itemStack;

    public TESTDataFile() {}

    @Override
    public String getIdentifier() {return "TEST";}

    @Override
    public String getFolderName() {return "test";}

    @Override
    public String getFileName() {return "test";}

    @Override
    public boolean isSavedInDimension() {return false;}

    /**
     * Binary encoding and decoding do nothing, so only the JSON path carries this object's fields.
     */
    @Override
    public void encode(DataCoder dataOut) throws IOException {}

    @Override
    public void decode(DataCoder dataIn) throws IOException {}
}
