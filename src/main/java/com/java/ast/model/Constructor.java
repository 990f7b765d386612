package com.java.ast.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import org.immutables.value.Value;

import javax.annotation.Nullable;
import java.util.List;

@Value.Immutable
@JsonSerialize(as = ImmutableConstructor.class)
public interface Constructor {

    String name();

    List<String> arguments();

    List<String> annotations();

    String accessModifier();

    @Nullable
    String description();

    List<MethodCalled> methodsCalled();

    List<String> usedEntities();

    /**
     * Null for the default constructor added to a class that declares none.
     */
    @Nullable
    String methodDefinition();
}
