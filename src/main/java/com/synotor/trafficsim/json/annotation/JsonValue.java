package com.synotor.trafficsim.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on fields that should be parsed
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonValue {
    String name();

    /**
     * If readOnly is true, the field will not be updated with the json in the parse method. The field will still be included in the toJson method.
     */
    boolean readOnly() default false;
}
