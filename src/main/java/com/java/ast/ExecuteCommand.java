/*
 * Picocli command that takes a root path, a project, class-file or package path, an optional class
 * or method filter, an output path and a log path. It sets up logging and then runs the Java
 * parsing processor with these values, returning 0 when processing finishes and 1 when anything
 * throws.
 */
package com.java.ast;

import com.java.ast.processor.JavaParserProcessor;

import java.io.File;
import java.util.concurrent.Callable;

import picocli.CommandLine;

@CommandLine.Command(name = "roost-ast-parser", mixinStandardHelpOptions = true, version = "1.0", description = "Parses Java projects and generates JSON outputs")
class ExecuteCommand implements Callable<Integer> {

    @CommandLine.Option(names = {"-root", "--rootPomPath"}, required = true, description = "Root pom path")
    private String repoBasePath;

    @CommandLine.Option(names = {"-p", "--projectPath"}, required = true, description = "Project path or the class file path or the package name")
    private String projectPath;

    /**
     * Empty by default, and passed as is to the processor when -f is not given.
     */
    @CommandLine.Option(names = {"-f", "--filter"}, description = "filter of classes or methods list")
    private String classesOrMethods = "";

    @CommandLine.Option(names = {"-o", "--outputPath"}, description = "Output json file location")
    private String outputPath = "output.json";

    @CommandLine.Option(names = {"-l", "--logFilePath"}, description = "path to log file location")
    private String logFile;

    @Override
    public Integer call() {
        // Any exception is printed here and not rethrown; the run then ends with exit code 1.
        try {
            File repoDirOrJavaFilePath = new File(projectPath);
            File repoBaseDir = new File(repoBasePath);
            // Logging is configured before processing starts; without -l the literal "same" is
            // passed together with the output path.
            App.setLogFileLocation(logFile != null?logFile:"same",outputPath);
            JavaParserProcessor.process(repoDirOrJavaFilePath, classesOrMethods, repoBaseDir, outputPath);
            return 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 1;
        }
    }
}
