/*
 * Immutable description of one declared method, built by the parsers and serialized through the
 * generated ImmutableMethod class.
 */
package com.java.ast.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import org.immutables.value.Value;

import javax.annotation.Nullable;
import java.util.List;

@Value.Immutable
@JsonSerialize(as = ImmutableMethod.class)
public interface Method {

    String name();

    List<String> arguments();

    List<String> annotations();

    String accessModifier();

    @Nullable
    String description();

    String returnType();

    List<MethodCalled> methodsCalled();

    List<String> usedEntities();

    /**
     * Source of the method with its comments and annotations removed; the annotations are listed
     * separately.
     */
    String methodDefinition();
}
