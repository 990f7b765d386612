/*
 * Turns one class or interface declaration into model values. The type's name, modifiers, Javadoc
 * description and annotations are read directly, and each variable declarator becomes its own
 * field model. Each method and constructor is handed to MethodParser or ConstructorParser, and
 * their results are copied into immutable builders with comments stripped from the definition
 * text. addDefaultConstructor only adds an entry to a list that is still empty, so it has to run
 * after the declared constructors are collected. removeComments is shared with the other parsers
 * for definition and called-method bodies.
 */
package com.java.ast.parser;

import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.expr.Expression;
import com.java.ast.model.Constructor;
import com.java.ast.model.Field;
import com.java.ast.model.ImmutableConstructor;
import com.java.ast.model.ImmutableField;
import com.java.ast.model.ImmutableMethod;
import com.java.ast.model.Method;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class EntityParser {

    private final ClassOrInterfaceDeclaration classOrInterfaceDeclaration;

    public EntityParser(ClassOrInterfaceDeclaration classOrInterfaceDeclaration) {
        this.classOrInterfaceDeclaration = classOrInterfaceDeclaration;
    }

   public static EntityParser create(ClassOrInterfaceDeclaration classOrInterfaceDeclaration)
   {
       return new EntityParser(classOrInterfaceDeclaration);
   }

    public String getEntityName()
    {
        return classOrInterfaceDeclaration.getNameAsString();
    }

    public String getEntityAccessSpecifier()
    {
        // The modifier list's string form is used with its square brackets removed, unlike the
        // per-keyword joining in getFields.
        String modifiers = classOrInterfaceDeclaration.getModifiers().toString();
        modifiers = modifiers.replaceAll("[\\[\\]]", "").trim();
        return modifiers;
    }

    public String getDescription() {
        // Only the description part of the Javadoc, without its block tags; null when the type has
        // no Javadoc.
        return classOrInterfaceDeclaration.getJavadoc()
                .map(javadoc -> javadoc.getDescription().toText())
                .orElse(null);
    }

    public List<String> getUsedAnnotations() {
        return classOrInterfaceDeclaration.getAnnotations().stream()
                .map(Node::toString)
                .collect(Collectors.toList());
    }

    /**
     * One field per declarator, e.g. both a and b of "int a, b;". The value stays null for a
     * declarator without an initializer. Javadoc and modifiers belong to the whole declaration,
     * e.g. "private,static,final".
     */
    public List<Field> getFields(FieldDeclaration field) {
        List<Field> fields = new ArrayList<>();
        field.getVariables().forEach(variableDeclarator -> {
            Optional<Expression> optionalValue = variableDeclarator.getInitializer();
            String value = null;
            if(optionalValue.isPresent())
            {
                value = optionalValue.get().toString();
            }
            String modifiers = field.getModifiers().stream()
                    .map(modifier -> modifier.getKeyword().asString()).collect(Collectors.joining(","));
            modifiers = modifiers.replaceAll("[\\[\\]]", "").trim();
            fields.add(ImmutableField.builder()
                    .name(variableDeclarator.getNameAsString())
                    .type(variableDeclarator.getType().asString())
                    .accessModifier(modifiers)
                    .value(value)
                    .description(field.getJavadoc().map(javadoc -> javadoc.getDescription().toText()).orElse(null)).build());
        });
        return fields;
    }

    /**
     * The definition text comes from MethodParser, which already drops annotations, and then loses
     * its comments here; every other attribute is taken unchanged from MethodParser.
     */
    public Method getMethod(MethodDeclaration method) {
        MethodParser methodParser = MethodParser.create(method);
        String methodDefinition = methodParser.getMethodDefinition();
        String methodDefinitionWithoutComments = removeComments(methodDefinition);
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

    /**
     * Same assembly as getMethod but without a return type, and the definition text keeps its
     * annotations because ConstructorParser prints the declaration as is.
     */
    public Constructor getConstructor(ConstructorDeclaration constructor)
    {
        ConstructorParser constructorParser = ConstructorParser.create(constructor);
        String methodDefinition = constructorParser.getMethodDefinition();
        String methodDefinitionWithoutComments = removeComments(methodDefinition);
        return ImmutableConstructor.builder().name(constructorParser.getConstructorName())
                .arguments(constructorParser.getUsedArguments())
                .annotations(constructorParser.getUsedAnnotations())
                .accessModifier(constructorParser.getAccessSpecifier())
                .description(constructorParser.getDescription())
                .methodsCalled(constructorParser.getMethodCalled())
                .usedEntities(constructorParser.getUsedEntities())
                .methodDefinition(methodDefinitionWithoutComments).build();
    }

    /**
     * Mutates the caller's list: when it is empty, one entry named after the type is appended,
     * with no arguments, annotations, calls or used entities and with access "public". A non-empty
     * list is left untouched.
     */
    public void addDefaultConstructor(ClassOrInterfaceDeclaration entity, List<Constructor> constructors)
    {
        if(constructors.isEmpty())
        {
            Constructor constructor = ImmutableConstructor.builder()
                    .name(entity.getNameAsString())
                    .arguments(Collections.emptyList())
                    .annotations(Collections.emptyList())
                    .accessModifier("public")
                    .description(null)
                    .methodsCalled(Collections.emptyList())
                    .usedEntities(Collections.emptyList()).build();
            constructors.add(constructor);
        }
    }

    /**
     * A literal match keeps group 1, while a comment match leaves it empty, so $1 deletes the
     * comment. For example, x = "//a"; // note becomes x = "//a"; after the final trim, which
     * removes whitespace only at the two ends of the whole text.
     */
    static String removeComments(String code) {
        // String and char literals are matched first and kept, so "//" or "/*" inside one stays.
        return code.replaceAll("(\"(?:\\\\.|[^\"\\\\])*\"|'(?:\\\\.|[^'\\\\])*')|//.*|/\\*[^*]*\\*+(?:[^/*][^*]*\\*+)*/", "$1").trim();
    }
}
