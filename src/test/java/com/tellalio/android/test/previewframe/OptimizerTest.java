/*
 * Runs Optimizer over a temporary folder that holds a copy of a recorded pulse CSV, then checks
 * the per-file replay output and the summary report. The test reads the .out.csv written next to
 * the copy and the first file in the folder whose name starts with report_. Standard output is
 * swapped for a discarding stream during the run and restored in finally, even if optimize throws.
 */
package com.tellalio.android.test.previewframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Replay of a recording at 72 bpm with dropped frames (src/test/resources/previewframe/pulse72.csv). */
public class OptimizerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void folderReplayWritesEachFileAndTheReport() throws Exception {
        Path csv = folder.getRoot().toPath().resolve("pulse72.csv");
        // Copying into the temporary folder keeps outputs out of the resources directory and
        // leaves this file as the only input the folder scan finds.
        Files.copy(Paths.get("src/test/resources/previewframe/pulse72.csv"), csv);
        PrintStream out = System.out;
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        try {
            new Optimizer().optimize(folder.getRoot().getPath(), 30, 8);
        } finally {
            System.setOut(out);
        }

        List<String> replay = Files.readAllLines(Paths.get(csv + ".out.csv"));
        // Only the final row is checked, and its columns are parsed as integers, so a value
        // written with a decimal point would make parseInt throw.
        String[] last = replay.get(replay.size() - 1).split(",");
        assertEquals(72, Integer.parseInt(last[1]), 2); // recorded times
        assertEquals(72, Integer.parseInt(last[3]), 2); // rebuilt frame grid

        // The filter keeps only report_ files; reports[0] is whichever one listFiles returns
        // first.
        File[] reports = folder.getRoot().listFiles((dir, name) -> name.startsWith("report_"));
        List<String> report = Files.readAllLines(reports[0].toPath());
        // Row 0 is the header, so row 1 is this file's line: column 0 is the input path, column 10
        // is compared with 72, and column 12 holds the lost-frame count.
        String[] row = report.get(1).split(",");
        assertEquals(csv.toString(), row[0]);
        assertEquals(72, Integer.parseInt(row[10]), 2);
        assertTrue("lost frames counted", Long.parseLong(row[12]) > 0);
    }
}
