/*
 * Writes a small sample project into a fresh temporary folder before each test, runs the command
 * through picocli with fixed output and log paths, and checks the JSON and the log it produces.
 * The sample holds a class with a nested class, an interface, a record, a file that fails to
 * parse, a subpackage and a test-source copy of the package. Because of that mix, folder, file and
 * package arguments each pick a different set of files. Tests that index entities rely on the
 * sorted path order Pay, Point, Shop, Inner, Deep.
 */
package com.java.ast;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import picocli.CommandLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs ExecuteCommand through picocli, as App does, on a small project written to a temporary
 * folder, and reads back the JSON it writes.
 */
class ExecuteCommandTest {

    /**
     * JUnit gives each test its own folder, so an out.json left by one test never reaches another
     * test's existence check.
     */
    @TempDir
    Path root;

    private Path shop;

    @BeforeEach
    void writeProject() throws IOException {
        // Placed under src/main/java so that the package argument com.example.shop finds it below
        // root.
        shop = root.resolve("src/main/java/com/example/shop");
        // Each of these feeds a later assertion: two variables in one declaration, a comment, a
        // "//" inside a string, a call to greet (declared here), a call to other (declared
        // nowhere), and a nested class with its own constructor.
        write(shop.resolve("Shop.java"), "package com.example.shop;\n"
                + "/** A shop. */\n@Deprecated\npublic class Shop {\n"
                + "    private int count, total = 1;\n"
                + "    @Override\n    public String toString() {\n"
                + "        // says hello\n        return greet(count) + \"//\" + other();\n    }\n"
                + "    String greet(int n) { return \"hi\" + n; }\n"
                + "    static class Inner {\n        Inner() {}\n    }\n}\n");
        write(shop.resolve("Pay.java"), "package com.example.shop;\ninterface Pay { void pay(); }\n");
        write(shop.resolve("Point.java"), "package com.example.shop;\n/** A point. */\n"
                + "public record Point(int x, int y) {\n    int sum() { return x + y; }\n}\n");
        // The unclosed parameter list makes this file fail to parse.
        write(shop.resolve("Broken.java"), "package com.example.shop;\nclass Broken { void x( }\n");
        // Reached by folder walks but not by the package lookup, which stops at depth 1.
        write(shop.resolve("sub/Deep.java"), "package com.example.shop.sub;\nclass Deep {}\n");
        // The same package in another source root, so only the package lookup finds it.
        write(root.resolve("src/test/java/com/example/shop/ShopTest.java"),
                "package com.example.shop;\nclass ShopTest {}\n");
    }

    @Test
    void missingRequiredOptionGivesUsageError() {
        StringWriter err = new StringWriter();
        CommandLine commandLine = new CommandLine(new ExecuteCommand()).setErr(new PrintWriter(err));
        // 2 is picocli's usage-error exit code, and -p is left out on purpose.
        assertEquals(2, commandLine.execute("-root", root.toString()));
        assertTrue(err.toString().contains("Missing required option: '--projectPath=<projectPath>'"));
    }

    @Test
    void folderParsesEveryFileBelowItInPathOrder() throws IOException {
        // Broken.java sorts first but is skipped. sub/Deep.java sorts after Shop.java because
        // lowercase s follows uppercase S, and Inner follows its enclosing Shop.
        assertEquals(List.of("Pay", "Point", "Shop", "Inner", "Deep"), names(run(shop.getParent().toString())));
        // Jackson's default pretty printer puts the opening bracket and the first object on one
        // line.
        assertTrue(Files.readString(root.resolve("out.json")).startsWith("[ {\n  \"name\" : \"Pay\""));
    }

    @Test
    void fileParsesThatFileAlone() throws IOException {
        assertEquals(List.of("Point"), names(run(shop.resolve("Point.java").toString())));
    }

    @Test
    void packageParsesFilesDirectlyInsideItsFoldersUnderRoot() throws IOException {
        // Both package folders are merged and sorted, so the src/main files come before ShopTest
        // from src/test, and Deep in the subpackage is not reached.
        assertEquals(List.of("Pay", "Point", "Shop", "Inner", "ShopTest"), names(run("com.example.shop")));
    }

    @Test
    void nothingToParseStopsWithoutOutput() throws IOException {
        // picocli prints the failure to standard error, so the stream is captured here and
        // restored even if run throws.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed));
        try {
            run("com.example.missing");
        } finally {
            System.setErr(err);
        }
        assertTrue(printed.toString().contains("No Java files found for com.example.missing"));
        // The exception comes before anything is written, and the fresh folder means no earlier
        // file can be present.
        assertFalse(Files.exists(root.resolve("out.json")));
    }

    @Test
    void classesInterfacesAndRecordsBecomeEntities() throws IOException {
        JsonNode shopEntity = run(shop.resolve("Shop.java").toString()).get(0);
        List<String> keys = new ArrayList<>();
        shopEntity.fieldNames().forEachRemaining(keys::add);
        // The key order follows the accessor order of Entity.
        assertEquals(List.of("name", "accessModifier", "description", "annotations", "fields", "constructors",
                "methods"), keys);
        assertEquals("public", shopEntity.get("accessModifier").asText());
        assertEquals("A shop.", shopEntity.get("description").asText());
        assertEquals("@Deprecated", shopEntity.get("annotations").get(0).asText());
        assertEquals("count", shopEntity.get("fields").get(0).get("name").asText());
        // count has no initializer, so its value is null, while total, from the same declaration,
        // is a separate field.
        assertTrue(shopEntity.get("fields").get(0).get("value").isNull());
        assertEquals("total", shopEntity.get("fields").get(1).get("name").asText());
        // The two methods are toString and greet; Inner's constructor belongs to the separate
        // Inner entity.
        assertEquals(2, shopEntity.get("methods").size());
        JsonNode pay = run(shop.resolve("Pay.java").toString()).get(0);
        assertEquals("pay", pay.get("methods").get(0).get("name").asText());
    }

    @Test
    void filterKeepsNamedEntitiesWholeAndNamedMethodsOfOthers() throws IOException {
        JsonNode entities = run(shop.getParent().toString(), "-f", "greet,Pay");
        // Pay is named as an entity, and Shop is matched only through its method greet; Point,
        // Inner and Deep match nothing.
        assertEquals(List.of("Pay", "Shop"), names(entities));
        assertEquals(1, entities.get(0).get("methods").size());
        // Shop's toString is dropped, leaving greet alone.
        assertEquals(1, entities.get(1).get("methods").size());
        assertEquals("greet", entities.get(1).get("methods").get(0).get("name").asText());
    }

    @Test
    void brokenFileIsLoggedAndSkipped() throws IOException {
        assertEquals(List.of("Pay", "Point", "Shop", "Inner", "Deep"), names(run(shop.toString())));
        String log = Files.readString(root.resolve("run.log"));
        assertTrue(log.contains("Skipped " + shop.resolve("Broken.java") + ": (line 2,col "));
    }

    @Test
    void logGoesToGivenFileOrBesideOutput() throws IOException {
        run(shop.toString());
        String log = Files.readString(root.resolve("run.log"));
        assertTrue(log.contains("Parsed " + shop.resolve("Shop.java")));
        // The five entities are Pay, Point, Shop, Inner and Deep, and this summary is the last
        // record logged.
        assertTrue(log.trim().endsWith("Wrote 5 entities to " + root.resolve("out.json")));
        Path output = root.resolve("out/result.json");
        // The output folder must exist before the run, since the log file is created in it.
        Files.createDirectories(output.getParent());
        // Without -l, the log is written as roost-ast-parser.log in the output's folder.
        new CommandLine(new ExecuteCommand()).execute("-root", root.toString(), "-p", shop.toString(),
                "-o", output.toString());
        assertTrue(Files.readString(root.resolve("out/roost-ast-parser.log")).contains("Wrote 5 entities"));
    }

    @Test
    void defaultConstructorOnlyForClassWithoutOne() throws IOException {
        JsonNode entities = run(shop.toString());
        // Index 2 is Shop, which declares no constructor and so gets one added, public and with a
        // null definition.
        JsonNode added = entities.get(2).get("constructors");
        assertEquals(1, added.size());
        assertEquals("public", added.get(0).get("accessModifier").asText());
        assertTrue(added.get(0).get("methodDefinition").isNull());
        // Inner keeps only its declared constructor, printed in JavaParser's layout.
        JsonNode declared = entities.get(3).get("constructors");
        assertEquals(1, declared.size());
        assertEquals("Inner() {\n}", declared.get(0).get("methodDefinition").asText());
        // Pay is an interface and Point a record, and neither gets a constructor.
        assertEquals(0, entities.get(0).get("constructors").size());
        assertEquals(0, entities.get(1).get("constructors").size());
    }

    @Test
    void definitionsDropCommentsAndAnnotationsButListAnnotations() throws IOException {
        JsonNode toString = run(shop.toString()).get(2).get("methods").get(0);
        assertEquals("@Override", toString.get("annotations").get(0).asText());
        String definition = toString.get("methodDefinition").asText();
        assertTrue(definition.startsWith("public String toString() {"));
        assertFalse(definition.contains("says hello"));
        // The "//" inside the string literal survives while the line comment is gone, so a literal
        // is not mistaken for a comment.
        assertTrue(definition.contains("return greet(count) + \"//\" + other();"));
    }

    @Test
    void calledBodyFoundInSameFileAndEmptyForOtherCalls() throws IOException {
        JsonNode calls = run(shop.toString()).get(2).get("methods").get(0).get("methodsCalled");
        assertEquals("greet", calls.get(0).get("name").asText());
        assertEquals("count", calls.get(0).get("arguments").get(0).asText());
        // greet is declared in Shop.java, so its body is filled in, printed in JavaParser's
        // layout.
        assertEquals("String greet(int n) {\n    return \"hi\" + n;\n}", calls.get(0).get("body").asText());
        assertEquals("other", calls.get(1).get("name").asText());
        // other is declared nowhere, so its body is empty.
        assertEquals("", calls.get(1).get("body").asText());
    }

    @Test
    void recordComponentsBecomeFields() throws IOException {
        JsonNode fields = run(shop.resolve("Point.java").toString()).get(0).get("fields");
        assertEquals(2, fields.size());
        assertEquals("y", fields.get(1).get("name").asText());
        assertEquals("int", fields.get(1).get("type").asText());
        assertEquals("public", fields.get(1).get("accessModifier").asText());
        // The record's comment text, with its spaces kept, is copied to each component.
        assertEquals(" A point. ", fields.get(1).get("description").asText());
    }

    /**
     * Every run writes to root/out.json and root/run.log, and extra options are appended after
     * these.
     */
    private JsonNode run(String projectPath, String... options) throws IOException {
        List<String> args = new ArrayList<>(List.of("-root", root.toString(), "-p", projectPath,
                "-o", root.resolve("out.json").toString(), "-l", root.resolve("run.log").toString()));
        args.addAll(List.of(options));
        new CommandLine(new ExecuteCommand()).execute(args.toArray(new String[0]));
        // Returns null when no output file was written.
        return Files.exists(root.resolve("out.json")) ? new ObjectMapper().readTree(root.resolve("out.json").toFile()) : null;
    }

    private static List<String> names(JsonNode entities) {
        List<String> names = new ArrayList<>();
        entities.forEach(entity -> names.add(entity.get("name").asText()));
        return names;
    }

    private static void write(Path file, String source) throws IOException {
        // Creates any missing folders first, as needed for sub/Deep.java.
        Files.createDirectories(file.getParent());
        Files.writeString(file, source);
    }
}
