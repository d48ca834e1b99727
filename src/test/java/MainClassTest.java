/*
 * Tests MainClass by feeding key sequences through a ConsoleReader into mainLoop, then asserting
 * on the returned object's canvas, cursor, names and flags, on .ansi files in the working
 * directory and on the screen text written to System.err. Every key string ends in a key that lets
 * mainLoop return, so each run is one complete session. Tests that open files rely on ones saved
 * by an earlier run in the same test, since removeFiles clears the directory around each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jline.console.ConsoleReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the program as main does, with the keys a terminal sends. Surefire runs it in
 * target/test-files, whose .ansi files it removes.
 */
public class MainClassTest {
    /**
     * Collects everything written to System.err; run clears it, so it holds only the latest run's
     * output.
     */
    static final ByteArrayOutputStream screen = new ByteArrayOutputStream();
    static final String UP = "\033[A", DOWN = "\033[B", RIGHT = "\033[C", LEFT = "\033[D";

    static {
        // Before AnsiConsole loads: it then wraps this stream and keeps the escapes.
        System.setProperty("jline.terminal", "none");
        System.setProperty("jansi.passthrough", "true");
        // Autoflush is on so text reaches the buffer without any explicit flush.
        System.setErr(new PrintStream(screen, true));
    }

    /**
     * Runs both before and after each test, so every test starts with no .ansi files and leaves
     * none behind.
     */
    @Before
    @After
    public void removeFiles() {
        for (File f : new File(".").listFiles((dir, name) -> name.endsWith(".ansi"))) {
            f.delete();
        }
    }

    MainClass run(String keys) throws IOException {
        MainClass p = new MainClass();
        // The reader's own echo goes to a separate stream that is thrown away, keeping it out of
        // screen.
        p.cr = new ConsoleReader(new ByteArrayInputStream(keys.getBytes("UTF-8")), new ByteArrayOutputStream());
        screen.reset();
        p.mainLoop();
        return p;
    }

    @Test
    public void startsWithBlankCanvas() throws IOException {
        MainClass p = run("X");
        // The canvas is indexed [x][y], with length 20 for x and 10 for y.
        assertEquals(20, p.canvasSizeX);
        assertEquals(10, p.canvasSizeY);
        assertEquals("New ansi file", p.currentCanvasName);
        for (String[][] column : p.canvas) {
            for (String[] cell : column) {
                // Each cell holds three strings: background code, character and foreground code.
                assertEquals(p.sp.BLACK_BACK + " " + p.sp.WHITE, cell[0] + cell[1] + cell[2]);
            }
        }
    }

    @Test
    public void cursorStopsAtEdges() throws IOException {
        // From (0,0), LEFT and UP are clamped to 0, two DOWNs give y=2 and RIGHT gives x=1.
        MainClass p = run(LEFT + UP + DOWN + DOWN + RIGHT + "X");
        assertEquals(1, p.selectors[0].getX());
        assertEquals(2, p.selectors[0].getY());
        p = run(RIGHT.repeat(25) + DOWN.repeat(12) + "X");
        assertEquals(19, p.selectors[0].getX());
        assertEquals(9, p.selectors[0].getY());
    }

    @Test
    public void paintsBackgroundThenForeground() throws IOException {
        // The first space paints only the background of (0,0); after lowercase x, the next space
        // at (1,0) changes only the foreground.
        MainClass p = run(" x" + RIGHT + " X");
        assertEquals("\033[100m", p.canvas[0][0][0]);
        assertEquals(p.sp.WHITE, p.canvas[0][0][2]);
        assertEquals(p.sp.BLACK_BACK, p.canvas[1][0][0]);
        assertEquals("\033[90m", p.canvas[1][0][2]);
    }

    @Test
    public void picksPaletteColour() throws IOException {
        MainClass p = run("vc" + RIGHT + DOWN + DOWN + "  X");
        assertTrue(p.colorMode);
        // After RIGHT, DOWN, DOWN, the chosen entry is colorPalette[1][2], wrapped as an escape
        // code.
        assertEquals("\033[" + p.colorPalette[1][2] + "m", p.canvas[0][0][0]);
    }

    @Test
    public void picksCharacterAndTogglesMode() throws IOException {
        MainClass p = run("z" + LEFT + RIGHT + LEFT + UP + DOWN + DOWN + "  v" + RIGHT + " X");
        // Net moves in the picker are one LEFT and one DOWN, which select allChars index 63.
        assertEquals(p.allChars.substring(63, 64), p.canvas[0][0][1]);
        assertEquals("\033[100m", p.canvas[1][0][0]);
        assertEquals(" ", p.canvas[1][0][1]);
    }

    @Test
    public void newCanvasTakesSizeOrFallsBack() throws IOException {
        MainClass p = run("N30\n5\nX");
        assertEquals(30, p.canvas.length);
        assertEquals(5, p.canvas[0].length);
        // The q typed after "Invalid input" lets the loop carry on to X.
        p = run("Nabc\n5\nqX");
        assertTrue(screen.toString("UTF-8").contains("Invalid input"));
        assertEquals(10, p.canvas.length);
        assertEquals(10, p.canvasSizeY);
        p = run("N0\n5\nqX");
        // A zero width keeps the 20 by 10 default.
        assertEquals(20, p.canvas.length);
        assertEquals(10, p.canvasSizeY);
    }

    @Test
    public void savesAndSavesAgain() throws IOException {
        MainClass p = run(" Spic\n" + RIGHT + " sX");
        assertEquals("pic", p.currentCanvasName);
        List<String> lines = Files.readAllLines(new File("pic.ansi").toPath());
        // Two size lines, then three lines per cell.
        assertEquals(2 + 20 * 10 * 3, lines.size());
        assertEquals("20", lines.get(0));
        assertEquals("10", lines.get(1));
        assertEquals("\033[100m", lines.get(2));
        assertEquals(" ", lines.get(3));
        assertEquals(p.sp.WHITE, lines.get(4));
        assertEquals("\033[100m", lines.get(2 + 10 * 3));
    }

    @Test
    public void opensListedFileOrRejectsIndex() throws IOException {
        run("N3\n2\nSsmall\nX");
        MainClass p = run("o0\nX");
        assertTrue(screen.toString("UTF-8").contains("[0]small.ansi"));
        assertEquals("small", p.currentCanvasName);
        assertEquals(3, p.canvasSizeX);
        assertEquals(2, p.canvas[0].length);
        // Both a non-numeric index and index 1 are rejected when only one file is listed.
        for (String keys : new String[] {"oabc\nqX", "o1\nqX"}) {
            p = run(keys);
            assertTrue(screen.toString("UTF-8").contains("Invalid input"));
            assertEquals("New ansi file", p.currentCanvasName);
            assertEquals(20, p.canvas.length);
        }
        // Removing small.ansi makes bad.ansi the only file, so it is index 0.
        removeFiles();
        Files.write(new File("bad.ansi").toPath(), "30\n".getBytes());
        p = run("o0\nqX");
        // A file holding only a width line leaves the default size unchanged.
        assertEquals(20, p.canvasSizeX);
    }

    @Test
    public void menuRunsEachEntry() throws IOException {
        MainClass p = run("m 4\n3\n" + "m" + RIGHT + RIGHT + " menu\n" + "N5\n5\n"
                + "m" + LEFT + " 0\n" + "m" + RIGHT + RIGHT + " ");
        assertTrue(new File("menu.ansi").exists());
        assertEquals("menu", p.currentCanvasName);
        assertEquals(4, p.canvas.length);
        assertEquals(3, p.canvas[0].length);
        // The last menu entry sets exitProgram, so no X is needed.
        assertTrue(p.exitProgram);
    }

    @Test
    public void helpListsEveryKeyOnItsOwnRowAndRedraws() throws IOException {
        run("hddX");
        String out = screen.toString("UTF-8");
        String[] keys = {"ARROW KEYS", "SPACE ", "Z ", "X ", "C ", "V ", "M ", "O ", "S ", "D ",
            "SHIFT + S", "SHIFT + X", "SHIFT + N"};
        Set<String> rows = new HashSet<>();
        for (String key : keys) {
            // Each label must appear after a cursor move to column 10.
            Matcher m = Pattern.compile("\033\\[(\\d+);10H" + Pattern.quote(key) + " *- ").matcher(out);
            assertTrue(key, m.find());
            rows.add(m.group(1));
        }
        assertEquals(13, rows.size());
        assertTrue(out.contains("Press any key to continue"));
        // Four pieces means "[ANSIPAINT]" was written three times.
        assertEquals(4, out.split(Pattern.quote("[ANSIPAINT]"), -1).length);
    }
}
