/*
 * Tests FileLoggerWrapper's file output. logFileOf writes one message under a given process name
 * into a fresh folder and returns the single .log file, so the tests can check how the file name
 * begins and that the message reached it.
 */
package com.tellalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Logger;

public class FileLoggerWrapperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File logFileOf(String processName) throws Exception {
        File dir = folder.newFolder();
        Logger logger = Logger.getAnonymousLogger();
        // Turning off parent handlers keeps records from also going to the root logger's console
        // handler.
        logger.setUseParentHandlers(false);
        FileLoggerWrapper wrapper = new FileLoggerWrapper(logger, processName, dir.getPath() + "/%s-%s-%d.log");
        wrapper.log((byte) 4, "Tag", "hello", null);
        File[] files = dir.listFiles((d, name) -> name.endsWith(".log"));
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("hello"));
        return files[0];
    }

    @Test
    public void namesTheFileAfterTheProcess() throws Exception {
        // Expected prefixes: com.tellalio.instantheartrate.full:sync gives sync, the same name
        // without the suffix gives main, and other:sync-2.a gives other_sync_2_a, with ':', '-'
        // and '.' each turned into '_'.
        assertTrue(logFileOf("com.tellalio.instantheartrate.full:sync").getName().startsWith("sync-"));
        assertTrue(logFileOf("com.tellalio.instantheartrate.full").getName().startsWith("main-"));
        assertTrue(logFileOf("other:sync-2.a").getName().startsWith("other_sync_2_a-"));
    }

    @Test
    public void writesTheStackTraceOfAnError() throws Exception {
        File dir = folder.newFolder();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        // A null process name is accepted here.
        new FileLoggerWrapper(logger, null, dir.getPath() + "/%s-%s-%d.log")
                .log((byte) 6, "Tag", "failed", new IllegalStateException("boom"));
        File log = dir.listFiles((d, name) -> name.endsWith(".log"))[0];
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("IllegalStateException: boom"));
    }
}
