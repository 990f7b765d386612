/*
 * Wraps one JavaParser method declaration and reads from it what EntityParser.getMethod and
 * RecordParser.getRecordMethod assemble into a method model. That covers name, parameters,
 * annotations, modifiers, Javadoc description, return type and simple names used. It also covers
 * called methods with the bodies of same-named methods from the same file, and a printed
 * definition without annotations. The wrapped declaration is not modified by any getter, so they
 * can run in any order and more than once.
 */
package com.java.ast.parser;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.expr.MethodCallExpr;
import com.github.javaparser.ast.expr.NameExpr;
import com.java.ast.model.ImmutableMethodCalled;
import com.java.ast.model.MethodCalled;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class MethodParser {
    private final MethodDeclaration methodDeclaration;

    private MethodParser(MethodDeclaration methodDeclaration) {
        this.methodDeclaration = methodDeclaration;
    }

    public static MethodParser create(MethodDeclaration methodDeclaration) {
        return new MethodParser(methodDeclaration);
    }

    public String getMethodName() {
        return methodDeclaration.getNameAsString();
    }

    public List<MethodCalled> getMethodCalled() {
       List<MethodCalled> methodCalls = new ArrayList<>();
        methodDeclaration.findAll(MethodCallExpr.class)
                .forEach(methodCallExpr -> {
                    // The callee is looked up by name alone in the whole compilation unit and the
                    // first match wins. Overloads, and same-named methods of other classes in the
                    // file, are therefore not told apart, and a call with no match gets an empty
                    // body.
                    Optional<MethodDeclaration> calledMethodDeclaration = this.methodDeclaration
                            .findCompilationUnit()
                            .flatMap(compilationUnit ->
                                    compilationUnit.findFirst(MethodDeclaration.class, m ->
                                            m.getNameAsString().equals(methodCallExpr.getNameAsString())));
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
        return methodDeclaration.getAnnotations().stream()
                .map(Node::toString)
                .collect(Collectors.toList());
    }

    public String getDescription() {
        return methodDeclaration.getJavadoc()
                .map(javadoc -> javadoc.getDescription().toText())
                .orElse(null);
    }

    public List<String> getUsedArguments() {
        return methodDeclaration.getParameters().stream()
                .map(Node::toString)
                .collect(Collectors.toList());
    }

    public List<String> getUsedEntities() {
        // Collects simple-name expressions only, so names reached through this.count or the names
        // of called methods are not included, and duplicates are dropped keeping first-appearance
        // order.
        return methodDeclaration.findAll(NameExpr.class).stream()
                .map(NameExpr::getNameAsString)
                .distinct()
                .collect(Collectors.toList());
    }

    public String getReturnType() {
        return methodDeclaration.getTypeAsString();
    }

    /**
     * Modifiers are lower-cased and joined by commas, e.g. public static gives "public,static"; a
     * method with no modifiers gives an empty string.
     */
    public String getAccessSpecifier() {
        // Retrieve and format the modifiers
        String modifiers = methodDeclaration.getModifiers().stream()
                .map(modifier -> modifier.toString().trim().toLowerCase())
                .collect(Collectors.joining(","));
        // Remove unwanted characters such as square brackets
        modifiers = modifiers.replaceAll("[\\[\\]]", "").trim();
        return modifiers;
    }

    public String getMethodDefinition() {
        // Annotations are cleared on a clone, so the returned text omits them while the parsed
        // tree keeps them for getUsedAnnotations.
        MethodDeclaration cleanMethod = methodDeclaration.clone();
        cleanMethod.getAnnotations().clear();
        return cleanMethod.toString();
    }
}
