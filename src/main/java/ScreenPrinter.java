/*
 * Writes ANSI escape sequences to standard error through Jansi to clear the screen, move the
 * cursor, set colors and draw boxes and filled rectangles. The constructor installs Jansi's
 * console wrapper, and every output method then writes to AnsiConsole.err. The positioned print
 * overloads take zero-based x and y and turn them into the terminal's one-based row;column form,
 * while move takes one-based values as given.
 */
import org.fusesource.jansi.AnsiConsole;

public class ScreenPrinter {
    final String clr = (char) 27 + "[2J";
    public final String home = (char) 27 + "[H";
    public final String st_bright = (char) 27 + "[1m";
    /**
     * Codes 39 and 49 restore only the default foreground and background, so bold set by st_bright
     * stays on.
     */
    public final String RESET = (char) 27 + "[39;49m";
    public final String BLACK_BACK = (char) 27 + "[40m";
    public final String RED_BACK = (char) 27 + "[41m";
    public final String GREEN_BACK = (char) 27 + "[42m";
    public final String YELLOW_BACK = (char) 27 + "[43m";
    public final String BLUE_BACK = (char) 27 + "[44m";
    public final String MAGENTA_BACK = (char) 27 + "[45m";
    public final String CYAN_BACK = (char) 27 + "[46m";
    public final String WHITE_BACK = (char) 27 + "[47m";
    public final String BLACK = (char) 27 + "[30m";
    public final String RED = (char) 27 + "[31m";
    public final String GREEN = (char) 27 + "[32m";
    public final String YELLOW = (char) 27 + "[33m";
    public final String BLUE = (char) 27 + "[34m";
    public final String MAGENTA = (char) 27 + "[35m";
    public final String CYAN = (char) 27 + "[36m";
    public final String WHITE = (char) 27 + "[37m";

    public void clear() {
        this.print(this.clr);
    }

    public void clearln() {
        this.print((char) 27 + "[2K");
    }

    public void reset() {
        this.print(this.RESET);
    }

    /**
     * Colors are reset before clearing, and the cursor then goes back to the top-left cell.
     */
    public void clean() {
        this.reset();
        this.clear();
        this.move(1, 1);
    }

    public String color(int index) {
        return (char) 27 + "[" + index + 'm';
    }

    public String fcolor(int index) {
        return this.fcolor(index, false);
    }

    /**
     * Bright adds 60 to reach codes 90 to 97, so index 3 bright gives 30+3+60=93. Any index
     * outside 0 to 7 falls back to magenta on magenta.
     */
    public String fcolor(int index, boolean bright) {
        int brightness = 0;
        if (bright) {
            brightness = 60;
        }
        if (index >= 0 && index <= 7) {
            return (char) 27 + "[" + (30 + index + brightness) + 'm';
        } else {
            return this.MAGENTA + this.MAGENTA_BACK;
        }
    }

    public String bcolor(int index) {
        return this.bcolor(index, false);
    }

    /**
     * Works like fcolor but from base 40, so index 4 bright gives 40+4+60=104.
     */
    public String bcolor(int index, boolean bright) {
        int brightness = 0;
        if (bright) {
            brightness = 60;
        }
        if (index >= 0 && index <= 7) {
            return (char) 27 + "[" + (40 + index + brightness) + 'm';
        } else {
            return this.MAGENTA + this.MAGENTA_BACK;
        }
    }

    public ScreenPrinter() {
        AnsiConsole.systemInstall();
    }

    public void move(int x, int y) {
        // Row comes first because the escape expects row;column, and no 1 is added, unlike the
        // print overloads.
        AnsiConsole.err.print((char) 27 + "[" + (y) + ';' + x + 'H');
    }

    public void print(String string) {
        AnsiConsole.err.print(string);
    }

    public void print(String string, int x, int y) {
        this.print(string, x, y, "");
    }

    public void print(String string, int x, int y, String code) {
        // For x=0 and y=0 this produces ESC[1;1H, the top-left cell.
        String pos = (char) 27 + "[" + (y + 1) + ';' + (x + 1) + 'H';
        AnsiConsole.err.print(pos + code + string);
    }

    /**
     * Appending RESET keeps the color code from carrying into later output.
     */
    public void printR(String string, int x, int y, String code) {
        String pos = (char) 27 + "[" + (y + 1) + ';' + (x + 1) + 'H';
        AnsiConsole.err.print(pos + code + string + this.RESET);
    }

    /**
     * Characters are read in this order: top-right, bottom-right, top-left, bottom-left,
     * horizontal, vertical. A string of length 2 to 5 makes a later substring throw.
     */
    public void drawBorder(int startX, int startY, int sizeX, int sizeY, String characters, String code) {
        String itr, ibr, itl, ibl, ih, iv;
        itr = characters.substring(0, 1);
        // a single character is used for all six border parts
        if (characters.length() == 1) {
            for (int i = 1; i < 6; i++) {
                characters += itr;
            }
        }
        ibr = characters.substring(1, 2);
        itl = characters.substring(2, 3);
        ibl = characters.substring(3, 4);
        ih = characters.substring(4, 5);
        iv = characters.substring(5, 6);
        // The box covers columns startX to startX+sizeX and rows startY to startY+sizeY, both
        // inclusive. The corners are drawn last, so they overwrite the edge characters already
        // printed there.
        for (int x = startX; x < startX + sizeX; x++) {
            this.printR(ih, x, startY, code);
            this.printR(ih, x, startY + sizeY, code);
        }
        for (int y = startY; y <= startY + sizeY; y++) {
            this.printR(iv, startX, y, code);
            this.printR(iv, startX + sizeX, y, code);
        }
        this.printR(itr, startX + sizeX, startY, code);
        this.printR(itl, startX, startY, code);
        this.printR(ibr, startX + sizeX, startY + sizeY, code);
        this.printR(ibl, startX, startY + sizeY, code);
    }

    /**
     * End bounds are exclusive, so 0,0,3,2 fills 6 cells, and nothing is printed when an end is
     * not past its start.
     */
    public void Fill(char character, int startX, int startY, int endX, int endY, String code) {
        for (int x = startX; x < endX; x++) {
            for (int y = startY; y < endY; y++) {
                this.print("" + character, x, y, code);
            }
        }
    }
}
