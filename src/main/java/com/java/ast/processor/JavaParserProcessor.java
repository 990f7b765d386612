/*
 * Turns a path argument into a sorted list of Java files and parses each one with JavaParser at
 * the Java 17 level. Every class, interface and record found is converted into an Entity through
 * EntityParser or RecordParser. The entities are then narrowed by name and written out as
 * pretty-printed JSON. A file that fails to parse is logged and skipped rather than stopping the
 * run. All state lives inside one process call, and the class has only static methods.
 */
package com.java.ast.processor;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.Problem;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.RecordDeclaration;
import com.java.ast.model.Constructor;
import com.java.ast.model.Entity;
import com.java.ast.model.ImmutableEntity;
import com.java.ast.model.Method;
import com.java.ast.parser.EntityParser;
import com.java.ast.parser.RecordParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Parses the Java files named by a folder, a file or a package, and writes their classes,
 * interfaces and records to one JSON file.
 */
public class JavaParserProcessor {

    /**
     * The name lies under com.java.ast, so records logged here pass up to the parent logger that
     * App.setLogFileLocation gives a file handler.
     */
    private static final Logger LOGGER = Logger.getLogger(JavaParserProcessor.class.getName());

    private JavaParserProcessor() {
    }

    /**
     * classesOrMethods is a comma-separated list of entity or method names; empty keeps everything.
     * A repoDirOrJavaFilePath that is neither a file nor a folder is taken as a package name and
     * looked up under repoBaseDir.
     */
    public static void process(File repoDirOrJavaFilePath, String classesOrMethods, File repoBaseDir,
                               String outputPath) throws IOException {
        List<Path> javaFiles = findJavaFiles(repoDirOrJavaFilePath, repoBaseDir);
        if (javaFiles.isEmpty()) {
            // Thrown before any output is opened, so an unknown package or an empty folder leaves
            // no JSON file behind.
            throw new IllegalArgumentException("No Java files found for " + repoDirOrJavaFilePath.getPath());
        }
        // One parser serves every file, and the Java 17 level covers record declarations.
        JavaParser javaParser = new JavaParser(new ParserConfiguration()
                .setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_17));
        List<Entity> entities = new ArrayList<>();
        for (Path javaFile : javaFiles) {
            ParseResult<CompilationUnit> parseResult = javaParser.parse(javaFile);
            if (!parseResult.isSuccessful()) {
                // The problems are joined with "; " and the file is dropped, so one broken file
                // never stops the rest.
                LOGGER.warning("Skipped " + javaFile + ": " + parseResult.getProblems().stream()
                        .map(Problem::getVerboseMessage)
                        .collect(Collectors.joining("; ")));
                continue;
            }
            LOGGER.info("Parsed " + javaFile);
            entities.addAll(parseEntities(parseResult.getResult().get()));
        }
        // Filtering runs once over the entities from every file, so a name matches wherever it is
        // declared.
        List<Entity> filteredEntities = filter(entities, classesOrMethods);
        // Overwrites outputPath with a single JSON array, whose object keys follow the accessor
        // order of the model interfaces.
        new ObjectMapper().writerWithDefaultPrettyPrinter().writeValue(new File(outputPath), filteredEntities);
        LOGGER.info("Wrote " + filteredEntities.size() + " entities to " + outputPath);
    }

    private static List<Path> findJavaFiles(File repoDirOrJavaFilePath, File repoBaseDir) throws IOException {
        if (repoDirOrJavaFilePath.exists()) {
            // An existing file or folder is walked with no depth limit; walking a plain file
            // yields just that file.
            return javaFilesUnder(repoDirOrJavaFilePath.toPath(), Integer.MAX_VALUE);
        }
        // A package name becomes a relative path, e.g. com.example.shop becomes com/example/shop.
        // endsWith matches whole folder names, so both src/main/java/com/example/shop and
        // src/test/java/com/example/shop qualify, while xcom/example/shop does not.
        Path packageFolders = Paths.get(repoDirOrJavaFilePath.getPath().replace('.', File.separatorChar));
        List<Path> packageDirs;
        try (Stream<Path> paths = Files.walk(repoBaseDir.toPath())) {
            packageDirs = paths.filter(Files::isDirectory)
                    .filter(path -> path.endsWith(packageFolders))
                    .collect(Collectors.toList());
        }
        List<Path> javaFiles = new ArrayList<>();
        for (Path packageDir : packageDirs) {
            // Depth 1 takes only the files directly inside each package folder, so subpackages are
            // left out.
            javaFiles.addAll(javaFilesUnder(packageDir, 1));
        }
        Collections.sort(javaFiles);
        return javaFiles;
    }

    private static List<Path> javaFilesUnder(Path start, int maxDepth) throws IOException {
        try (Stream<Path> paths = Files.walk(start, maxDepth)) {
            // Path order decides the order in which entities appear in the output.
            return paths.filter(Files::isRegularFile)
                    .filter(path -> path.toString().endsWith(".java"))
                    .sorted()
                    .collect(Collectors.toList());
        }
    }

    /**
     * Classes, interfaces and records in source order, each nested one after its enclosing type.
     */
    private static List<Entity> parseEntities(CompilationUnit compilationUnit) {
        List<Entity> entities = new ArrayList<>();
        // walk visits every descendant, so local classes inside method bodies count too. Enums and
        // annotation types match neither branch and produce nothing.
        compilationUnit.walk(node -> {
            if (node instanceof ClassOrInterfaceDeclaration) {
                entities.add(parseClassOrInterface((ClassOrInterfaceDeclaration) node));
            } else if (node instanceof RecordDeclaration) {
                entities.add(parseRecord((RecordDeclaration) node));
            }
        });
        return entities;
    }

    private static Entity parseClassOrInterface(ClassOrInterfaceDeclaration declaration) {
        EntityParser entityParser = EntityParser.create(declaration);
        // Collected into an ArrayList because the list is passed to addDefaultConstructor, which
        // may add to it. Interfaces never get that call.
        List<Constructor> constructors = declaration.getConstructors().stream()
                .map(entityParser::getConstructor)
                .collect(Collectors.toCollection(ArrayList::new));
        if (!declaration.isInterface()) {
            entityParser.addDefaultConstructor(declaration, constructors);
        }
        return ImmutableEntity.builder()
                .name(entityParser.getEntityName())
                .accessModifier(entityParser.getEntityAccessSpecifier())
                .description(entityParser.getDescription())
                .annotations(entityParser.getUsedAnnotations())
                .fields(declaration.getFields().stream()
                        .flatMap(field -> entityParser.getFields(field).stream())
                        .collect(Collectors.toList()))
                .constructors(constructors)
                .methods(declaration.getMethods().stream()
                        .map(entityParser::getMethod)
                        .collect(Collectors.toList()))
                .build();
    }

    private static Entity parseRecord(RecordDeclaration declaration) {
        RecordParser recordParser = RecordParser.create(declaration);
        // No constructors are set, so a record gets an empty constructor list, and its components
        // are mapped to fields.
        return ImmutableEntity.builder()
                .name(recordParser.getRecordName())
                .accessModifier(recordParser.getAccessSpecifier())
                .description(recordParser.getDescription())
                .annotations(recordParser.getUsedAnnotations())
                .fields(declaration.getParameters().stream()
                        .map(recordParser::getRecordField)
                        .collect(Collectors.toList()))
                .methods(declaration.getMethods().stream()
                        .map(recordParser::getRecordMethod)
                        .collect(Collectors.toList()))
                .build();
    }

    /**
     * An entity named in the filter is kept whole; any other keeps only the methods named in it,
     * and is left out when none are.
     */
    private static List<Entity> filter(List<Entity> entities, String classesOrMethods) {
        // Names are trimmed and blanks are dropped, so " greet, Pay " gives {greet, Pay}, and an
        // empty or comma-only string turns filtering off.
        Set<String> names = Arrays.stream(classesOrMethods.split(","))
                .map(String::trim)
                .filter(name -> !name.isEmpty())
                .collect(Collectors.toSet());
        if (names.isEmpty()) {
            return entities;
        }
        List<Entity> filteredEntities = new ArrayList<>();
        for (Entity entity : entities) {
            // Matching uses simple names, so a nested type or every overload of a method is picked
            // by its bare name.
            if (names.contains(entity.name())) {
                filteredEntities.add(entity);
                continue;
            }
            // Other entities keep only their matching methods, and copyOf leaves their fields and
            // constructors as they were. With greet,Pay, Pay stays whole, Shop keeps greet and
            // Point is dropped.
            List<Method> methods = entity.methods().stream()
                    .filter(method -> names.contains(method.name()))
                    .collect(Collectors.toList());
            if (!methods.isEmpty()) {
                filteredEntities.add(ImmutableEntity.copyOf(entity).withMethods(methods));
            }
        }
        return filteredEntities;
    }
}
