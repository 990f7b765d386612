/*
 * Wraps one JavaParser constructor declaration and reads from it the pieces that
 * EntityParser.getConstructor assembles into a constructor model: name, parameters, annotations,
 * modifiers, Javadoc description, simple names used, printed source, and every method call inside
 * it. Each call is paired with the body of a same-named method found in the same compilation unit.
 * Each getter reads the declaration afresh and keeps no other state, so the getters can be called
 * in any order.
 */
package com.java.ast.parser;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.expr.MethodCallExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.java.ast.model.ImmutableMethodCalled;
import com.java.ast.model.MethodCalled;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ConstructorParser {

    private final ConstructorDeclaration constructorDeclaration;

    private ConstructorParser(ConstructorDeclaration constructorDeclaration) {
        this.constructorDeclaration = constructorDeclaration;
    }

    public static ConstructorParser create(ConstructorDeclaration constructorDeclaration) {
        return new ConstructorParser(constructorDeclaration);
    }

    public String getConstructorName()
    {
        return constructorDeclaration.getNameAsString();
    }

    /**
     * Each call expression in the body, in the order findAll visits them, becomes one entry, so a
     * method called twice yields two entries.
     */
    public List<MethodCalled> getMethodCalled(){
        List<MethodCalled> methodCalls = new ArrayList<>();
        constructorDeclaration
                .findAll(MethodCallExpr.class)
                .forEach(methodCallExpr-> {
                    // The callee is matched by name alone: the first method declaration with that
                    // name anywhere in the compilation unit is taken, without comparing argument
                    // counts or types, so for an overloaded name the first one in the file
                    // supplies the body.
                    Optional<MethodDeclaration> calledMethodDeclaration = constructorDeclaration
                            .findCompilationUnit()
                            .flatMap(compilationUnit ->
                                    compilationUnit.findFirst(MethodDeclaration.class, m ->
                                            m.getNameAsString().equals(methodCallExpr.getNameAsString())));
                    // A call with no matching declaration in the file, e.g. to a library method,
                    // gets an empty body.
                    String calledMethodBody = calledMethodDeclaration.map(Node::toString).orElse("");
                    String calledMethodDefinitionWithoutComments = EntityParser.removeComments(calledMethodBody);
                    MethodCalled methodCalled = ImmutableMethodCalled.builder()
                            .name(methodCallExpr.getNameAsString())
                            .arguments(methodCallExpr.getArguments().stream().map(argument -> {
                                if (argument.isNameExpr()) {
                                    return argument.asNameExpr().getNameAsString();
                                } else {
                                    return argument.toString();
                                }
                            }).collect(Collectors.toList()))
                            .body(calledMethodDefinitionWithoutComments)
                            .build();
                    methodCalls.add(methodCalled);
                });
        return methodCalls;
    }
    public List<String> getUsedAnnotations() {
        return constructorDeclaration.getAnnotations().stream()
                .map(Node::toString)
                .collect(Collectors.toList());
    }

    public String getDescription() {
        return constructorDeclaration.getJavadoc()
                .map(javadoc -> javadoc.getDescription().toText())
                .orElse(null);
    }

    public List<String> getUsedArguments() {
        return constructorDeclaration.getParameters().stream()
                .map(Node::toString)
                .collect(Collectors.toList());
    }

    /**
     * Every simple-name expression in the body, such as parameters, locals and unqualified field
     * reads, deduplicated while keeping the order of first appearance.
     */
    public List<String> getUsedEntities() {
        return constructorDeclaration.findAll(NameExpr.class).stream()
                .map(NameExpr::getNameAsString)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Printed with annotations and comments still in it; EntityParser strips only the comments
     * afterwards.
     */
    public String getMethodDefinition() {
        return constructorDeclaration.toString();
    }

    public String getAccessSpecifier() {
        // Retrieve and format the modifiers
        String modifiers = constructorDeclaration.getModifiers().stream()
                .map(modifier -> modifier.toString().trim().toLowerCase())
                .collect(Collectors.joining(","));
        // Remove unwanted characters such as square brackets
        modifiers = modifiers.replaceAll("[\\[\\]]", "").trim();
        return modifiers;
    }
}
