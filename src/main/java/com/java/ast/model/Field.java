/*
 * Immutable description of one declared variable or record component, serialized through the
 * generated ImmutableField class.
 */
package com.java.ast.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import org.immutables.value.Value;

import javax.annotation.Nullable;

@Value.Immutable
@JsonSerialize(as = ImmutableField.class)
public interface Field {

    String name();

    String type();

    String accessModifier();

    /**
     * Null for a field without an initializer.
     */
    @Nullable
    String value();

    /**
     * For a record component, this holds the record's own comment text with its spaces kept, e.g.
     * " A point. ".
     */
    @Nullable
    String description();
}
