/*
 * A terminal ANSI-art editor. main builds one MainClass and runs mainLoop, which reads single
 * keystrokes from a jline ConsoleReader and dispatches them to cursor moves, painting, menus and
 * file actions. All methods share the fields: canvas holds the picture, selectors holds one cursor
 * per window, and selectedWindow says which cursor the arrow keys drive. drawAll repaints every
 * region after a clear, while drawBorders and its helpers redraw only the region whose cursor
 * moved. createCanvas or loadCanvas must run before any drawing, because canvas and selectors[0]
 * start out null. Files are plain UTF-8 text, one value per line, written by saveFile and read
 * back by loadCanvas in the same order.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import jline.console.ConsoleReader;

public class MainClass {

    // Offsets to elements
    int canvasOffsetX = 6;
    int canvasOffsetY = 17;
    int paletteOffsetX = 43;
    int paletteOffsetY = 7;
    int charsOffsetX = 6;
    int charsOffsetY = 7;
    int menuStartX = 9;
    int menuStartY = 5;
    
    ConsoleReader cr;
    ScreenPrinter sp;

    // Image file
    int canvasSizeX = 20;
    int canvasSizeY = 10;
    
    // UI Elements
    int selectedWindow;
    // 0 - canvas
    // 1 - color palette
    // 2 - special characters
    // 3 - menu
    
    byte colorPalette[][];
    // Background color codes 40 - 47 and 100 - 107, foreground code is the background code - 10
    
    String[][][] canvas;
    // [x][y][0] string format bg color
    // [x][y][1] character to print
    // [x][y][2] string format fg color
    
    // Selectors, 0 - main canvas cursor, 1 - color palette cursor, 2 - special character cursor, 3 - menu cursor
    ArrayPointer []selectors = new ArrayPointer[4];
    
    String currentCanvasName = "New ansi file";
    
    // Global flags
    boolean bgColor = true; // true means background, false means foreground
    boolean colorMode = true;
    boolean exitProgram = false;
    
    String allChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ`~!@#$%^&*()_+-=[]{};':\"\\|,.<>/?ºª¿¬½¼¡«»░▒▓█▄▀■¦│║┤╣└╚┴╩┐╗┬╦├╠─═┼╬┌╔┘╝√αßΓπΣσµτΦΘΩδ∞φε∩≡±≥≤≈";
    String characterSet[][] = new String[32][8];
    
    public MainClass() throws IOException{
        sp = new ScreenPrinter();
        cr = new ConsoleReader();
        // Initialize palette
        colorPalette = new byte[][]{
            {100, 101, 102, 103},
            {104, 105, 106, 107},
            {40, 41, 42, 43},
            {44, 45, 46, 47},
        };
        // The 4 by 4 range matches colorPalette, so getX and getY can index it directly in paint
        // and drawBordersPalette.
        selectors[1] = new ArrayPointer(4, 4, false);
        
        // Initialize special character set
        int current = 0;
        // y is the outer loop, so the string fills the grid one 32-wide row at a time: current
        // equals y * 32 + x, and the 34th character (current 33) lands at x = 1, y = 1. Cells past
        // the end of allChars get a space.
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 32; x++) {
                if (current < allChars.length()) {
                  characterSet[x][y] = allChars.substring(current, current + 1);
                }else{
                  characterSet[x][y] = " ";
                }
                current++;
            }
          }
          // The 32 by 8 range matches characterSet, and the 4 by 1 menu range matches the four
          // labels in drawMenu and the four cases in menuAction.
          selectors[2] = new ArrayPointer(32, 8, true);
          selectors[3] = new ArrayPointer(4, 1, false);
    }
    
    public static void main(String []args) throws IOException {
        MainClass program = new MainClass();
        program.mainLoop();
    }
    
    /**
     * Builds a blank canvas at the current canvasSizeX by canvasSizeY, with a black background, a
     * space and a white foreground in each cell. It also replaces the canvas cursor, so the old
     * cursor position cannot point outside the new array.
     */
    private void createCanvas() throws IOException{
        currentCanvasName = "New ansi file";
        canvas = new String[canvasSizeX][canvasSizeY][3];
        selectors[0] = new ArrayPointer(canvasSizeX, canvasSizeY, false);
        for (int x = 0; x < canvasSizeX; x++) {
                for (int y = 0; y < canvasSizeY; y++) {
                    canvas[x][y][0] = sp.BLACK_BACK;
                    canvas[x][y][1] = " ";
                    canvas[x][y][2] = sp.WHITE;
                }
        }
        drawAll();
    }
    
    /**
     * Any parse failure falls back to 10 by 10, and sizes below 1 fall back to 20 by 10.
     * createCanvas always runs at the end, so the current picture is dropped even after bad input.
     */
    void newCanvas() throws IOException{
        sp.clean();
        String width = "";
        String height = "";
        sp.printR("NEW CANVAS", menuStartX + 1, menuStartY + 1, sp.WHITE_BACK + sp.BLACK);
        sp.print("New canvas width:", menuStartX + 1, menuStartY + 3);
        width = cr.readLine();
        sp.print("New canvas height:", menuStartX + 1, menuStartY + 5);
        height = cr.readLine();
        try{
           canvasSizeX = Integer.parseInt(width);
           canvasSizeY = Integer.parseInt(height);
        }catch(NumberFormatException nfe){
           canvasSizeX = 10;
           canvasSizeY = 10;
           sp.print(sp.RED_BACK + sp.BLACK + "Invalid input", menuStartX, menuStartY);
           cr.readCharacter();
           drawUI();
        }finally{
            // This check sees the parsed values when parsing succeeded, so "0" or "-5" is caught
            // here rather than by the catch block.
            if(canvasSizeX < 1 || canvasSizeY < 1){
               canvasSizeX = 20;
               canvasSizeY = 10;
               sp.print(sp.RED_BACK + sp.BLACK + "Invalid input", menuStartX, menuStartY);
               cr.readCharacter();
               drawUI();
            }
        }
        createCanvas();
    }
    
    /**
     * Saves under the typed name and then clears and redraws the screen, since the prompt was
     * printed over the editor.
     */
    void saveFileMenu() throws IOException{
        sp.clean();
        sp.printR("SAVE", menuStartX + 1, menuStartY + 1, sp.WHITE_BACK + sp.BLACK);
        sp.print("File name : ", menuStartX + 1, menuStartY + 2);
        String filename = cr.readLine();
        saveFile(filename);
        sp.clean();
        drawAll();
    }
    
    /**
     * The layout is the width, the height, then for each x and within it each y, three lines:
     * background code, character, foreground code. A 20 by 10 canvas gives 2 + 600 lines. The name
     * is stored without the extension, so the 's' key later saves to the same file.
     */
    void saveFile(String filename) throws IOException{
        currentCanvasName = filename;
        filename += ".ansi";
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"));
        bw.append(canvasSizeX + "\n");
        bw.append(canvasSizeY + "\n");
        for (int x = 0; x < canvasSizeX ; x++){
            for (int y = 0; y < canvasSizeY ; y++){
                for(int i = 0; i < 3; i ++)
                    bw.append(canvas[x][y][i] + "\n");
            }
        }
        bw.close();
    }
    
    /**
     * Lists the .ansi files in the working folder, numbered from 0, and loads the one whose index
     * is typed.
     */
    void openFile() throws IOException{
        sp.clean();
        File folder = new File(".");
        File files[] = folder.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".ansi");
			}
		});
        sp.printR("OPEN", menuStartX + 1, menuStartY + 1, sp.WHITE_BACK + sp.BLACK);
        sp.print("Files in folder: \n\n" , menuStartX + 1, menuStartY + 2); 
        for(int fileIndex = 0; fileIndex < files.length; fileIndex ++){
            // substring(2) drops the two-character folder prefix that listFiles puts on children
            // of ".", leaving only the file name.
            sp.print("[" + fileIndex + "]" + files[fileIndex].toString().substring(2), 
                    menuStartX + 1, menuStartY + 3 + fileIndex);
        }
        sp.print("Select file index [0-" + files.length + "]:", menuStartX + 1, menuStartY + 4 + files.length);
        String input = cr.readLine();
        int index = 0;
        try{
            index = Integer.parseInt(input);
            loadCanvas(files[index]);
            // The name is set only after loadCanvas returns, so a file that fails to load keeps
            // the previous name in the title bar.
            currentCanvasName = files[index].toString().substring(2).replaceAll("\\.ansi$", "");
            drawAll();
        }catch(NumberFormatException nfe){
           sp.clean();
           sp.print(sp.RED_BACK + sp.BLACK + "Invalid input", menuStartX, menuStartY);
           cr.readCharacter();
           drawAll();
        }finally{
            // Out of range index: report it and swallow the array index exception
            if(index < 0 || index >= files.length){
                sp.clean();
                sp.print(sp.RED_BACK + sp.BLACK + "Invalid input", menuStartX, menuStartY);
                cr.readCharacter();
                drawAll();
                return;
            }
        }
    }
    
    /**
     * Expects the layout saveFile writes. The canvas array and cursor are replaced before the cell
     * lines are read, and the reader is closed in finally whether or not reading fails.
     */
    void loadCanvas(File file) throws FileNotFoundException, IOException{
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try{
            // The first two lines must be integers, and the cell lines must follow in the order
            // saveFile writes them. Both sizes are read before either is set, so a bad size line
            // leaves the current canvas as it was.
            int sizeX = Integer.parseInt(br.readLine());
            int sizeY = Integer.parseInt(br.readLine());
            canvasSizeX = sizeX;
            canvasSizeY = sizeY;
            canvas = new String[canvasSizeX][canvasSizeY][3];
            // A new cursor sized to the loaded canvas keeps later indexing inside the new array.
            selectors[0] = new ArrayPointer(canvasSizeX, canvasSizeY, true);
            for (int x = 0; x < canvasSizeX ; x++){
                for (int y = 0; y < canvasSizeY ; y++){
                    for(int i = 0; i < 3; i ++){
                        String read = br.readLine();
                        read = read.substring(0, read.length());
                        canvas[x][y][i] = read;
                    }
                }
            }
        }finally{
            br.close();
        }
        drawAll();
    }
    
    /**
     * Arrow keys reach this loop as escape sequences whose last character is A, B, C or D. The
     * earlier characters of the sequence match no case and are ignored, so only the final letter
     * moves the cursor of the selected window.
     */
    void mainLoop() throws IOException{
        sp.reset();
        sp.clear();
        createCanvas();
        
        while(!exitProgram){
            int charIn = cr.readCharacter();
            switch(charIn){
                case 'd':
                    drawAll();
                    break;
                // Toggles between the menu and the canvas. The menu is redrawn at once so its
                // highlight appears or disappears.
                case 'm':
                    if(selectedWindow != 3){
                        selectedWindow = 3;
                    }else{
                        selectedWindow = 0;
                    }
                    drawMenu();
                    break;
                case 'N':
                    newCanvas();
                    break;
                case 'o':
                    openFile();
                    break;
                case 'S':
                    saveFileMenu();
                    break;
                case 's':
                    saveFile(currentCanvasName);
                    break;
                case 'B':
                    selectors[selectedWindow].Move(0, 1);
                    drawBorders();
                    break;
                case 'D':
                    selectors[selectedWindow].Move(-1, 0);
                    drawBorders();
                    break;
                case 'C':
                    selectors[selectedWindow].Move(1, 0);
                    drawBorders();
                    break;
                case 'A':
                    selectors[selectedWindow].Move(0, -1);
                    drawBorders();
                    break;
                // Space means confirm, depending on the window. On the canvas it paints the cell
                // under the cursor. In the palette or the character grid it picks a tool: palette
                // gives color mode, characters give character mode, and focus returns to the
                // canvas.
                case ' ':
                    switch(selectedWindow){
                        case 0:
                            paint(selectors[0].getX(), selectors[0].getY());
                            break;
                        case 1:
                        case 2:
                            colorMode = selectedWindow == 1;
                            selectedWindow = 0;
                            paintMode();
                            drawBordersCanvas();
                            break;
                        case 3:
                            menuAction();
                            drawMenu();
                            break;
                    }
                    break;
                // 'c' and 'z' only change focus. Nothing is redrawn until the next arrow key moves
                // that window's cursor.
                case 'c':
                    selectedWindow = 1;
                    break;
                case 'z':
                    selectedWindow = 2;
                    break;
                case 'v':
                    colorMode = !colorMode;
                    paintMode();
                    drawBordersCanvas();
                    break;
                case 'X':
                    exitProgram = true;
                    break;
                case 'h':
                    help();
                    break;
                // Switches whether painting sets the background or the foreground code of a cell.
                // Both the palette status and the canvas preview show the current choice, so both
                // are redrawn.
                case 'x':
                    bgColor = !bgColor;
                    drawBordersPalette();
                    drawBordersCanvas();
                    break;
            }
        }
        sp.clean();
    }
    
    /**
     * Waits for one key and then redraws everything, since the help text is printed over the
     * editor.
     */
    void help() throws IOException{
        sp.clean();
        sp.printR("HELP", menuStartX, menuStartY - 1, sp.WHITE_BACK + sp.BLACK);
        sp.print("ARROW KEYS - move cursor", menuStartX, menuStartY + 1);
        sp.print("SPACE      - select/confirm", menuStartX, menuStartY + 2);
        sp.print("Z          - character selection", menuStartX,  menuStartY + 3);
        sp.print("X          - color foreground / color background toggle", menuStartX, menuStartY + 4);
        sp.print("C          - color selection", menuStartX, menuStartY + 5);
        sp.print("V          - color mode / character mode toggle", menuStartX, menuStartY + 6);
        sp.print("M          - top menu toggle", menuStartX, menuStartY + 7);
        sp.print("O          - open canvas", menuStartX, menuStartY + 8);
        sp.print("S          - saves current canvas", menuStartX, menuStartY + 9);
        sp.print("D          - redraws the screen (use if you resize the screen)", menuStartX, menuStartY + 13);
        sp.print("SHIFT + S  - saves current canvas as", menuStartX, menuStartY + 10);
        sp.print("SHIFT + X  - exits program", menuStartX, menuStartY + 11);
        sp.print("SHIFT + N  - new canvas", menuStartX, menuStartY + 12);
        sp.print("Press any key to continue", menuStartX, menuStartY + 14);
        sp.move(0, 0);
        cr.readCharacter();
        drawAll();
    }
    
    /**
     * The cases follow the label order in drawMenu: 0 NEW, 1 LOAD, 2 SAVE, 3 EXIT. Focus always
     * returns to the canvas afterwards.
     */
    void menuAction() throws IOException
    {
        switch(selectors[3].getX()){
            case 0:
                newCanvas();
                break;
            case 1:
                openFile();
                break;
            case 2:
                saveFileMenu();
                break;
            case 3:
                exitProgram = true;
                break;
        }
        selectedWindow = 0;     
    }
    
    /**
     * In color mode, palette code 101 is stored as the background in BG mode, and 101 - 10 = 91 is
     * stored as the foreground in FG mode. In character mode only the character changes. The cell
     * is then reprinted with both codes, and the cursor preview is redrawn over it.
     */
    void paint(int x, int y){
        int colorId = colorPalette[selectors[1].getX()][selectors[1].getY()];
        if(colorMode){
            if(bgColor){
                canvas[x][y][0] = sp.color(colorId);
            }else{
                canvas[x][y][2] = sp.color(colorId - 10);
            }
        }else{
            canvas[x][y][1] = characterSet[selectors[2].getX()][selectors[2].getY()];
        }  
        sp.printR( canvas[x][y][1],  canvasOffsetX + x, canvasOffsetY + y,
                canvas[x][y][0] + canvas[x][y][2]);
        drawBordersCanvas();
    }
    
    void paintMode(){
        sp.print("TOOL:", paletteOffsetX, paletteOffsetY + 7);
        sp.print(colorMode? "PAINT":"CHAR ");
        drawBordersCanvas();
    }
    
    /**
     * Reprints the previously selected character in plain colors and the current one highlighted.
     * The cursor's prevX and prevY must hold the position before the last move, or the old
     * highlight stays on screen.
     */
    void selectChar(){
        int charX = selectors[2].getX();
        int charY = selectors[2].getY();
        int prevX = selectors[2].prevX;
        int prevY = selectors[2].prevY;
        sp.printR(characterSet[prevX][prevY], prevX + charsOffsetX, prevY + charsOffsetY,
                sp.WHITE + sp.BLACK_BACK);
        sp.printR(characterSet[charX][charY], charX + charsOffsetX, charY + charsOffsetY,
                sp.WHITE_BACK + sp.BLACK);
        drawBordersCanvas();
    }
    
    /**
     * The order matters: the border and palette frames come after the clear, and the image comes
     * last, so the canvas cells are printed over the cursor preview that drawBordersCanvas left.
     */
    void drawAll(){
        sp.clean();
        drawUI();
        drawBordersCanvas();
        drawBordersPalette();
        paintMode();
        selectChar();
        drawMenu();
        drawImage();
    }
    
    void drawUI(){
        //UI
        sp.drawBorder(charsOffsetX - 1, charsOffsetY - 1, 34, 9, "┐┘┌└─│", "");
        sp.drawBorder(paletteOffsetX - 1, paletteOffsetY - 1, 5, 5, "┐┘┌└─│", "");
        sp.print("Press <h> for help", 5, 4);
        
        //Palette
        for (int x = 0; x < 4; x++){
            for (int y = 0; y < 4; y++){
                // The first index of colorPalette selects the screen column, so each row of the
                // initializer appears as a column. For example, colorPalette[1][2] = 106 is drawn
                // at column 44, row 9.
                sp.printR(" ", x + paletteOffsetX, y + paletteOffsetY, sp.color(colorPalette[x][y]));
            }
        }
        
        //Special characters
        for (int x = 0; x < 32; x++){
            for (int y = 0; y < 8; y++){
                sp.print(characterSet[x][y], x + charsOffsetX, y + charsOffsetY);
            }
        }
        
        // Main canvas screen border
        
        int borderSizeX = canvasOffsetX + canvasSizeX + 6;
        int borderSizeY = canvasOffsetY + canvasSizeY + 3;
        if( borderSizeX < paletteOffsetX + 15){
            borderSizeX = paletteOffsetX + 15;
        }
        sp.drawBorder(1, 1, borderSizeX, borderSizeY, "╗╝╔╚═║", sp.WHITE_BACK + sp.BLACK);
        sp.print("[ANSIPAINT]", 8, 1, sp.RED_BACK + sp.WHITE);
        sp.print(" "+currentCanvasName+".ansi ", 25, 1, sp.CYAN_BACK + sp.BLACK);
        moveCursor();
    }
    
    void moveCursor(){
        sp.move(selectors[0].getX() + 1 + canvasOffsetX, selectors[0].getY() + 1 + canvasOffsetY);
    }
    
    /**
     * Each cell prints its character with its background code followed by its foreground code, in
     * the same form paint uses.
     */
    void drawImage(){
        for (int x = 0; x < canvasSizeX ; x++){
            for (int y = 0; y < canvasSizeY ; y++){
                sp.printR( canvas[x][y][1],  canvasOffsetX + x, canvasOffsetY + y,
                            canvas[x][y][0] + canvas[x][y][2]);
            }
        }
        moveCursor();
    }
    
    void drawBorders(){
        switch(selectedWindow){
            case 0:
                drawBordersCanvas();
                break;
            case 1:
                drawBordersPalette();
                break;
            case 2:
                selectChar();
                break;
            case 3:
                drawMenu();
                break;
        }
    }
    
    /**
     * Labels sit 7 columns apart on row 3, so SAVE (i = 2) starts at column 19. An item is
     * highlighted green only while the menu has focus and its cursor is on that item.
     */
    void drawMenu(){
            String menu[] = {"NEW ", "LOAD", "SAVE", "EXIT"};
            for(int i = 0; i < menu.length; i++){
                String code = sp.color(103) + sp.BLACK;
                    if(i == selectors[3].getX() && selectedWindow == 3){
                        code = sp.GREEN_BACK + sp.BLACK;
                    }
                sp.printR(menu[i] + "   ", 5 + i * 7, 3, code);
            }
            moveCursor();
    }
    
    /**
     * The '>' and 'v' markers point at the selected palette row and column from outside the frame.
     */
    void drawBordersPalette(){
        int cursorX = paletteOffsetX + selectors[1].getX();
        int cursorY = paletteOffsetY + selectors[1].getY();
        sp.drawBorder(paletteOffsetX - 1, paletteOffsetY - 1, 5, 5, "┐┘┌└─│", "");
        sp.print(">", paletteOffsetX - 1, cursorY);
        sp.print("v", cursorX, paletteOffsetY - 1);
        
        int colorId = colorPalette[selectors[1].getX()][selectors[1].getY()];
        sp.print("COL:", paletteOffsetX, paletteOffsetY + 5);
        // The swatch uses the foreground form of the code (for example 100 becomes 90), because it
        // colors a character rather than a cell background.
        sp.print(sp.color(colorId - 10) + '■' + sp.RESET);
        
        sp.print("MODE:", paletteOffsetX, paletteOffsetY + 6);
        sp.print(bgColor? "BG" : "FG");
        
        moveCursor();
    }
    
    /**
     * With the cursor at (3, 2), cursorX is 9 and cursorY is 19. Markers then appear at column 5
     * and column 26 on row 19, and at row 16 and row 27 in column 9.
     */
    void drawBordersCanvas(){
        int cursorX = canvasOffsetX + selectors[0].getX();
        int cursorY = canvasOffsetY + selectors[0].getY();
        int prevX = selectors[0].prevX;
        int prevY = selectors[0].prevY;
        sp.drawBorder(canvasOffsetX - 1, canvasOffsetY - 1, canvasSizeX + 1, canvasSizeY + 1, "┐┘┌└─│", "");
        sp.print("═", canvasOffsetX - 1, cursorY);
        sp.print("║", cursorX, canvasOffsetY - 1);
        sp.print("═", canvasOffsetX + canvasSizeX, cursorY);  
        sp.print("║", cursorX, canvasOffsetY + canvasSizeY);
        String cursor = "";
        // The preview shows the result a paint would give. The chosen color replaces the layer
        // being painted, and the cell's other layer and its character are kept. In character mode
        // it shows the chosen character in the cell's foreground color.
        if(colorMode){
            String character = canvas[selectors[0].getX()][selectors[0].getY()][1];
            int bgShift = bgColor? 0 : -10;
            String selectedColor = sp.color(colorPalette[selectors[1].getX()][selectors[1].getY()] + bgShift);
            String keptColor = "";
            if(bgColor){
                keptColor = canvas[selectors[0].getX()][selectors[0].getY()][2];
            }else{
                keptColor = canvas[selectors[0].getX()][selectors[0].getY()][0];
            }
            cursor = selectedColor + keptColor + character ;
        }else{
            
            cursor = canvas[selectors[0].getX()][selectors[0].getY()][2]
                    + characterSet[selectors[2].getX()][selectors[2].getY()];
        }
        // The previous cell is reprinted from canvas to erase the old preview before the new one
        // is printed.
        sp.printR(canvas[prevX][prevY][1], canvasOffsetX + prevX, canvasOffsetY + prevY,
                canvas[prevX][prevY][0] + canvas[prevX][prevY][2]);
        sp.print(cursor + sp.RESET, cursorX, cursorY);
        moveCursor();
    }
}
