/*
 * Names the value types a program's cached data may hold, each with a numeric id and a text key,
 * and converts values to and from their stored form. wrapData picks the type from the value's
 * runtime class. It stores primitives and strings directly, a program interpreter as a
 * ProgramInterpreterDataObject and a vehicle by its id. unwrap reverses this, looking up
 * interpreters' programs in GlobalSimulationData and vehicles in the simulation of the given
 * context. byId, getId and getKey map between constants and their id and key.
 */
package com.synotor.trafficsim.util.worldSavedData.dataobjects.programs;

import com.synotor.trafficsim.simulation.data.global.GlobalDataType;
import com.synotor.trafficsim.simulation.data.global.GlobalSimulationData;
import com.synotor.trafficsim.simulation.program.ContextProvider;
import com.synotor.trafficsim.simulation.program.Program;
import com.synotor.trafficsim.simulation.program.ProgramInterpreter;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.util.exceptions.ProgramCacheEntryWrappingException;

public enum ProgramCacheDataType {

    BOOLEAN(0, "bool"), BYTE(1, "byte"), SHORT(2, "short"), INT(3, "int"), LONG(4, "long"), FLOAT(5, "float"),
    DOUBLE(6, "double"), STRING(7, "string"), PROGRAM_INTERPRETER(8, "program_interpreter"),
    VEHICLE(9, "vehicle");

    private final int id;
    private final String key;

    ProgramCacheDataType(int id, String key) {
        this.id = id;
        this.key = key;
    }

    /**
     * Matches boxed primitives, String, ProgramInterpreter and Vehicle by instanceof. Any other
     * class, and null, yields null.
     */
    private static ProgramCacheDataType fromData(Object data) {
        if (data instanceof Boolean) {
            return BOOLEAN;
        } else if (data instanceof Byte) {
            return BYTE;
        } else if (data instanceof Short) {
            return SHORT;
        } else if (data instanceof Integer) {
            return INT;
        } else if (data instanceof Long) {
            return LONG;
        } else if (data instanceof Float) {
            return FLOAT;
        } else if (data instanceof Double) {
            return DOUBLE;
        } else if (data instanceof String) {
            return STRING;
        } else if (data instanceof ProgramInterpreter) {
            return PROGRAM_INTERPRETER;
        } else if (data instanceof Vehicle) {
            return VEHICLE;
        }
        return null;
    }

    public static ProgramCacheEntryDataObject wrapData(Object data) throws ProgramCacheEntryWrappingException {
        ProgramCacheDataType dataType = fromData(data);
        // A value with no matching type, such as a List or null, fails here, and the exception
        // carries the value.
        if (dataType == null) {
            throw new ProgramCacheEntryWrappingException(data);
        }
        if (data instanceof ProgramInterpreter) {
            return new ProgramCacheEntryDataObject(new ProgramInterpreterDataObject((ProgramInterpreter) data), dataType);
        } else if (data instanceof Vehicle) {
            // Only the vehicle id is stored, so on restore the vehicle must still exist in the
            // simulation under that id.
            return new ProgramCacheEntryDataObject(((Vehicle) data).getId(), dataType);
        }
        // Boxed primitives and strings are stored as the same object, with no conversion.
        return new ProgramCacheEntryDataObject(data, dataType);
    }

    public Object unwrap(Object data, ContextProvider context) throws ProgramCacheEntryWrappingException {
        if (this == ProgramCacheDataType.PROGRAM_INTERPRETER) {
            if (!(data instanceof ProgramInterpreterDataObject)) {
                throw new ProgramCacheEntryWrappingException(data);
            }
            // The program is looked up by the id held in the interpreter data object. A missing
            // program, or a stored value of the wrong class, raises the wrapping exception instead
            // of producing an interpreter.
            Program program = (Program) GlobalSimulationData.getEntry(null, GlobalDataType.PROGRAM,
                    ((ProgramInterpreterDataObject) data).programId);
            if (program == null) {
                throw new ProgramCacheEntryWrappingException(data);
            }
            return ((ProgramInterpreterDataObject) data).toProgramInterpreter(program, context);
        } else if (this == ProgramCacheDataType.VEHICLE) {
            if (!(data instanceof Long)) {
                throw new ProgramCacheEntryWrappingException(data);
            }
            // The stored value must be a Long id. For example, a stored 42L yields the
            // simulation's vehicle with id 42, or the exception if no vehicle has that id.
            Vehicle vehicle = context.getSimulation().getVehicleById((Long) data);
            if (vehicle == null) {
                throw new ProgramCacheEntryWrappingException(data);
            }
            return vehicle;
        }
        // Every other type is returned unchanged, because it was stored as is.
        return data;
    }

    /**
     * Scans the constants linearly; an id outside 0 to 9 gives null rather than an exception.
     */
    public static ProgramCacheDataType byId(int id) {
        for (ProgramCacheDataType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    public String getKey() {
        return this.key;
    }

    public int getId() {
        return this.id;
    }
}
