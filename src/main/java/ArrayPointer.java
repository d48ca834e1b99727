class ArrayPointer {
    public int prevX, prevY;
    private int x, y, maxX, maxY;
    private boolean wrap;

    /**
     * Starts at (0,0) with prevX/prevY also 0; valid positions are 0..maxX-1 and 0..maxY-1.
     */
    public ArrayPointer(int maxX, int maxY, boolean wrap) {
        this.maxX = maxX;
        this.maxY = maxY;
        this.wrap = wrap;
    }
    // Moves by the given offset; past an edge the position jumps to the opposite edge when wrapping, otherwise stays at the edge.
    public void Move(int xx, int yy) {
        // Records the position before this move so callers can step back.
        prevX = x;
        prevY = y;
        x += xx;
        y += yy;
        // Wrapping jumps to the opposite edge, not modulo: with maxX 10 at x 8, moving by 5 gives
        // 0, not 3.
        if(x >= maxX) {
            if(wrap)
                x = 0;
            else
                x = maxX - 1;
        }
        if(y >= maxY) {
            if(wrap)
                y = 0;
            else
                y = maxY - 1;
        }
        if(x < 0) {
            if(wrap)
                x = maxX - 1;
            else
                x = 0;
        }
        if(y < 0) {
            if(wrap)
                y = maxY - 1;
            else
                y = 0;
        }
    }
    public int getX() {
        return x;
    }
    public int getY() {
        return y;
    }
}
