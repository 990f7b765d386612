/*
 * Reads a record declaration into the same model types used for classes. Its name, modifiers,
 * Javadoc description and annotations come straight from the declaration, and each record
 * component passed in becomes a Field. Each method passed to getRecordMethod goes through
 * MethodParser to become a Method with comments removed from its definition text.
 */
package com.java.ast.parser;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.RecordDeclaration;
import com.github.javaparser.ast.comments.JavadocComment;
import com.github.javaparser.ast.nodeTypes.NodeWithJavadoc;
import com.java.ast.model.Field;
import com.java.ast.model.ImmutableField;
import com.java.ast.model.ImmutableMethod;
import com.java.ast.model.Method;

import java.util.List;
import java.util.stream.Collectors;

public class RecordParser {
    private final RecordDeclaration recordDeclaration;

    public RecordParser(RecordDeclaration recordDeclaration) {
        this.recordDeclaration = recordDeclaration;
    }

    public static RecordParser create(RecordDeclaration recordDeclaration) {
        return new RecordParser(recordDeclaration);
    }

    public String getRecordName() {
        return recordDeclaration.getNameAsString();
    }

    public String getAccessSpecifier() {
        // Same bracket-stripping of the modifier list's string form as EntityParser uses for
        // types.
        String modifiers = recordDeclaration.getModifiers().toString();
        modifiers = modifiers.replaceAll("[\\[\\]]", "").trim();
        return modifiers;
    }

    public String getDescription() {
        // Description text only, or null when the record has no Javadoc.
        return recordDeclaration.getJavadoc()
                .map(javadoc -> javadoc.getDescription().toText())
                .orElse(null);
    }

    public List<String> getUsedAnnotations() {
        return recordDeclaration.getAnnotations().stream()
                .map(Node::toString)
                .collect(Collectors.toList());
    }

    /**
     * A component of the record header, e.g. int x in record P(int x), becomes a field named x of
     * type int.
     */
    public Field getRecordField(Parameter parameter) {
        // Raw Javadoc content of the enclosing record
        String description = parameter.findAncestor(RecordDeclaration.class)
                        .flatMap(NodeWithJavadoc::getJavadocComment)
                        .map(JavadocComment::getContent)
                        .orElse(null);
        // The description is the record's full comment content including its tags, so every
        // component of one record gets the same text, or null when the record has none.
        return ImmutableField.builder()
                    .name(parameter.getNameAsString())
                    .type(parameter.getType().asString())
                    .accessModifier("public") // Default access modifier
                    .value(null) // No initialization value in a record
                    .description(description)
                    .build();
    }

    /**
     * Same assembly as EntityParser.getMethod: MethodParser prints the definition without
     * annotations and comments are then stripped here.
     */
    public Method getRecordMethod(MethodDeclaration method) {
        MethodParser methodParser = MethodParser.create(method);
        String methodDefinition = methodParser.getMethodDefinition();
        String methodDefinitionWithoutComments = EntityParser.removeComments(methodDefinition);
        return ImmutableMethod.builder().name(methodParser.getMethodName())
                .arguments(methodParser.getUsedArguments())
                .annotations(methodParser.getUsedAnnotations())
                .accessModifier(methodParser.getAccessSpecifier())
                .description(methodParser.getDescription())
                .returnType(methodParser.getReturnType())
                .methodsCalled(methodParser.getMethodCalled())
                .usedEntities(methodParser.getUsedEntities())
                .methodDefinition(methodDefinitionWithoutComments).build();
    }
}
