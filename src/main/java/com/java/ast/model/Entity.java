/*
 * Immutable value type that the processor fills through the generated ImmutableEntity builder and
 * that Jackson writes out through that generated class.
 */
package com.java.ast.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import org.immutables.value.Value;

import javax.annotation.Nullable;
import java.util.List;

/**
 * One class, interface or record. Records have no constructors.
 */
@Value.Immutable
@JsonSerialize(as = ImmutableEntity.class)
public interface Entity {

    String name();

    String accessModifier();

    @Nullable
    String description();

    List<String> annotations();

    /**
     * For a record, these are its components.
     */
    List<Field> fields();

    List<Constructor> constructors();

    List<Method> methods();
}
