package com.java.ast;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import picocli.CommandLine;

public class App {

    /** Parent of every logger in the program; held here so that its handler is not lost. */
    private static final Logger LOGGER = Logger.getLogger("com.java.ast");

    public static void main(String[] args) {
        System.exit(new CommandLine(new ExecuteCommand()).execute(args));
    }

    /**
     * Sends the program's log to logFile from now on, or, when it is "same", to
     * roost-ast-parser.log in the folder of outputPath.
     */
    public static void setLogFileLocation(String logFile, String outputPath) throws IOException {
        String logPath = logFile;
        if (logFile.equals("same")) {
            File outputFolder = new File(outputPath).getAbsoluteFile().getParentFile();
            logPath = new File(outputFolder, "roost-ast-parser.log").getPath();
        }
        for (Handler handler : LOGGER.getHandlers()) {
            LOGGER.removeHandler(handler);
            handler.close();
        }
        FileHandler fileHandler = new FileHandler(logPath, true);
        fileHandler.setFormatter(new SimpleFormatter());
        LOGGER.addHandler(fileHandler);
        LOGGER.setUseParentHandlers(false);
    }
}
