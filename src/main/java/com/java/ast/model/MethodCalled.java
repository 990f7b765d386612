package com.java.ast.model;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import org.immutables.value.Value;

import java.util.List;

/**
 * One call made inside a method or constructor, with the callee's definition when it is declared
 * in the same file.
 */
@Value.Immutable
@JsonSerialize(as = ImmutableMethodCalled.class)
public interface MethodCalled {

    String name();

    List<String> arguments();

    String body();
}
