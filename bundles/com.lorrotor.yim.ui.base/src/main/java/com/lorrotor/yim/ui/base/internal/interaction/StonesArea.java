/*
 * Holds the 10 by 20 playing field as shape references indexed [x][y], where all four cells of a
 * stone point to the same shape object. Moves and rotations follow one pattern. removeStone clears
 * the falling stone, then its position or rotation changes. borderCheck and checkCollision test
 * the result, a failed test undoes the change, and printStone writes the stone back. When a stone
 * can fall no further, fix scores it, clearLine removes full rows and newStone promotes the
 * preview stone. Each step is reported to the Grgevf owner. fallingStone stays null until newStone
 * first runs.
 */
package com.lorrotor.yim.ui.base.internal.interaction;

import com.lorrotor.yim.ui.base.internal.interaction.components.AbstractShape;
import com.lorrotor.yim.ui.base.internal.interaction.components.ShapeI;
import com.lorrotor.yim.ui.base.internal.interaction.components.ShapeLLeft;
import com.lorrotor.yim.ui.base.internal.interaction.components.ShapeLRight;
import com.lorrotor.yim.ui.base.internal.interaction.components.ShapeS;
import com.lorrotor.yim.ui.base.internal.interaction.components.ShapeSquare;
import com.lorrotor.yim.ui.base.internal.interaction.components.ShapeT;
import com.lorrotor.yim.ui.base.internal.interaction.components.ShapeZ;

/**
 * Klasse für die Verwaltung des Spielfeldes
 */
public class StonesArea {

    /**
     * Breite das Feldes in Blöcken
     */
    public final int sizeX = 10;

    /**
     * Höhe des Feldes in Blöcken
     */
    public final int sizeY = 20;

    /**
     * A non-null cell holds the shape occupying it; x runs below sizeX and y below sizeY.
     */
    private AbstractShape board[][] = new AbstractShape[sizeX][sizeY]; // die
                                                              // Blockpositionen
    private Grgevf grgevf;

    /**
     * Der derzeit fallende Stein
     */
    public AbstractShape fallingStone;

    /**
     * Der nächste zufällige Stein
     */
    private AbstractShape previewStone;

    /**
     * Konstruktor
     * 
     * @param owner
     *            Refernz auf das übergeordnete Objekt
     */
    public StonesArea(Grgevf owner) {
        grgevf = owner;
        // empty board
        reset();
    }

    /**
     * Spielfeld zurücksetzen
     */
    public void reset() {

        // Clears every cell, then creates a preview stone placed on the top row. A stone 4 wide
        // gets x = (10 - 4) / 2 = 3, and one 3 wide also gets 3 by integer division.
        for (int i = 0; i < sizeY; i++) {
            for (int c = 0; c < sizeX; c++) {
                board[c][i] = null;
            }
        }

        // create preview stone
        previewStone = createRandomStone();

        // place new stone on top
        previewStone.setPos(((sizeX - previewStone.getWidth()) / 2), 0);
    }

    /**
     * Erzeugt zufällige geformte Steine
     * 
     * @return Erzeugter Stein
     */
    private AbstractShape createRandomStone() {
        // Math.random() lies in [0, 1), so r is 1 to 7 and every case below sets s before
        // setRotation; rot is 0 to 3.
        int r = (int) (Math.random() * 7 + 1);
        int rot = (int) (Math.random() * 4);
        AbstractShape s = null;
        switch (r) {
        case 1:
            s = new ShapeI();
            break;
        case 2:
            s = new ShapeLLeft();
            break;
        case 3:
            s = new ShapeLRight();
            break;
        case 4:
            s = new ShapeS();
            break;
        case 5:
            s = new ShapeSquare();
            break;
        case 6:
            s = new ShapeT();
            break;
        case 7:
            s = new ShapeZ();
            break;
        }
        s.setRotation(rot);
        return s;
    }

    /**
     * Überpüft ob Reihen gecleart werden dürfen
     */
    public void clearLine() {
        int linescleared = 0;
        // Rows are scanned top to bottom. When a full row y is removed, every row shifted into it
        // was already found not full, so the scan moves on to y + 1 without rechecking.
        for (int y = 0; y < sizeY; y++) {
            boolean voll = true;
            for (int x = 0; x < sizeX; x++) {
                // iterate through stones to find out if stone is empty
                AbstractShape c = board[x][y];
                if (c == null) {
                    voll = false;
                    break;
                }
            }
            if (voll) {
                linescleared++;
                // Copies each row above y one row down, overwriting row y, then blanks row 0,
                // which has no row above it to copy from.
                for (int y1 = y; y1 > 0; y1--) {
                    for (int x1 = 0; x1 < sizeX; x1++) {
                        board[x1][y1] = board[x1][y1 - 1];
                    }
                }
                // set topmost line to empty
                for (int x2 = 0; x2 < sizeX; x2++) {
                    board[x2][0] = null;
                }
            }
        }
        // The owner is told the count once per call, including when it is 0.
        grgevf.plus_reihe(linescleared);
    }

    /**
     * Stein in das Spielfeld eintragen
     */
    public void printStone() {

        // Writes the stone into its four cells with no bounds check, so its position must already
        // have passed borderCheck or come from newStone.
        int[][] koordinate = fallingStone.getBlockPos();
        int[] pos = fallingStone.getPos();

        for (int i = 0; i < 4; i++) {
            board[pos[0] + koordinate[0][i]][pos[1] + koordinate[1][i]] = fallingStone;

        }

    }

    /**
     * Stein entfernen
     */
    public void removeStone() {

        // Turns the four relative block offsets into board coordinates by adding the stone
        // position, then nulls those cells.
        int[] absPos = fallingStone.getPos();

        int[][] blockPos = fallingStone.getBlockPos();
        blockPos[0][0] += absPos[0];
        blockPos[1][0] += absPos[1];

        blockPos[0][1] += absPos[0];
        blockPos[1][1] += absPos[1];

        blockPos[0][2] += absPos[0];
        blockPos[1][2] += absPos[1];

        blockPos[0][3] += absPos[0];
        blockPos[1][3] += absPos[1];

        for (int i = 0; i < 4; i++) {
            board[blockPos[0][i]][blockPos[1][i]] = null;
        }

    }

    /**
     * Neuen Stein setzen
     */
    public void newStone() {
        // Nun aktuellen Stein überschreiben
        fallingStone = previewStone;

        // NEUEN Stein erzeugen
        previewStone = createRandomStone();
        // place new stone on top
        previewStone.setPos(((sizeX - previewStone.getWidth()) / 2), 0);

        // checkCollision is false when the new stone overlaps filled cells at its spawn position;
        // the stone is still printed and reported to the owner after gameover.
        if (!checkCollision()) {
            grgevf.gameover();
        }
        printStone();
        grgevf.newStone();
    }

    /**
     * Überprüft, ob der Stein innerhalb der Spielfeldgrenzen liegt
     * 
     * @return boolscher Wert ob Stein innerhalb der Grenzen liegt
     */
    public boolean borderCheck() {
        int[] pos = fallingStone.getPos();
        int breite = fallingStone.getWidth();
        int hoehe = fallingStone.getHeight();

        // Tests the left, right and bottom edges from the stone's reported width and height; the
        // top edge is not tested. For example, x = 8 with width 3 gives 11 > 10 and fails.
        if (pos[0] < 0 || pos[0] + breite > sizeX || pos[1] + hoehe > sizeY) {
            return false;
        }

        return true;
    }

    /**
     * Kollisionstest
     * 
     * @return true, wenn der Stein keine belegten Felder überdeckt
     */
    public boolean checkCollision() {
        boolean collided = true;

        int[] absPos = fallingStone.getPos();

        int[][] blockPos = fallingStone.getBlockPos();
        blockPos[0][0] += absPos[0];
        blockPos[1][0] += absPos[1];

        blockPos[0][1] += absPos[0];
        blockPos[1][1] += absPos[1];

        blockPos[0][2] += absPos[0];
        blockPos[1][2] += absPos[1];

        blockPos[0][3] += absPos[0];
        blockPos[1][3] += absPos[1];

        // No bounds are checked here; the move methods call borderCheck first, so short-circuiting
        // rejects an off-field position before board is indexed with it.
        for (int i = 0; i < 4; i++) {
            if (board[blockPos[0][i]][blockPos[1][i]] != null) {
                collided = false;
            }
        }

        return collided;
    }

    /**
     * Bewegt den Stein nach links, unter dem Vorbehalt der Spielfeldgrenzen
     */
    public void MoveLeft() {
        // The stone is removed first so its own cells do not count as collisions; whether the move
        // is kept or undone, printStone puts it back.
        this.removeStone();
        int[] absPos = fallingStone.getPos();
        absPos[0] -= 1;
        fallingStone.setPos(absPos[0], absPos[1]);
        if (!borderCheck() || !checkCollision()) {
            absPos[0] += 1;
            fallingStone.setPos(absPos[0], absPos[1]);
        }
        this.printStone();
    }

    /**
     * Bewegt den Stein nach Rechts, unter dem Vorbehalt der Spielfeldgrenzen
     */
    public void MoveRight() {
        // Same remove, move, test and undo steps as MoveLeft, shifting x by +1.
        this.removeStone();
        int[] absPos = fallingStone.getPos();
        absPos[0] += 1;
        fallingStone.setPos(absPos[0], absPos[1]);
        if (!borderCheck() || !checkCollision()) {
            absPos[0] -= 1;
            fallingStone.setPos(absPos[0], absPos[1]);
        }
        this.printStone();
    }

    /**
     * Dreht Stein nach links
     */
    public void turnStoneLeft() {
        // A rotation that leaves the field or overlaps filled cells is undone by the opposite
        // rotation.
        this.removeStone();
        fallingStone.rotateLeft();
        if (!borderCheck() || !checkCollision()) {
            fallingStone.rotateRight();
        }
        this.printStone();
    }

    /**
     * Dreht Stein nach rechts
     */
    public void turnStoneRight() {
        this.removeStone();
        fallingStone.rotateRight();
        if (!borderCheck() || !checkCollision()) {
            fallingStone.rotateLeft();
        }
        this.printStone();
    }

    /**
     * Lässt den Stein bis ganz nach unten fallen
     */
    public void stoneFallQuick() {
        this.removeStone();
        int[] absPos = fallingStone.getPos();
        // Steps down until the first invalid position, then steps back one row; the start is valid
        // because the stone's own cells were just cleared. A stone at y = 5 that first fails at y
        // = 12 ends at y = 11.
        while (borderCheck() && checkCollision()) {
            absPos[1] = absPos[1] + 1;
            fallingStone.setPos(absPos[0], absPos[1]);
        }
        absPos[1] = absPos[1] - 1;
        fallingStone.setPos(absPos[0], absPos[1]);
        this.printStone();
        this.fix();
    }

    /**
     * Liefert das komplette Spielfeld
     * 
     * @return das Spielfeld
     */
    public AbstractShape[][] getBoard() {
        // Returns the live array, so callers see every later change to the field.
        return board;
    }

    /**
     * Lässt den Stein um eine Zeile fallen
     */
    public void stoneFall() {
        this.removeStone();
        boolean fix = false;
        int[] absPos = fallingStone.getPos();
        absPos[1] = absPos[1] + 1;
        fallingStone.setPos(absPos[0], absPos[1]);
        // If the row below is blocked or off the field, the stone goes back to its row and is
        // fixed once it is printed back.
        if (!borderCheck() || !checkCollision()) {
            absPos[1] = absPos[1] - 1;
            fallingStone.setPos(absPos[0], absPos[1]);
            fix = true;
        }
        this.printStone();
        if (fix) {
            this.fix();
        }
    }

    /**
     * Stein fixieren
     */
    public void fix() {
        // Absolute block coordinates are worked out before the stone is removed; the removal keeps
        // its own blocks from counting as neighbours.
        int[] absPos = fallingStone.getPos();

        int[][] blockPos = fallingStone.getBlockPos();
        blockPos[0][0] += absPos[0];
        blockPos[1][0] += absPos[1];

        blockPos[0][1] += absPos[0];
        blockPos[1][1] += absPos[1];

        blockPos[0][2] += absPos[0];
        blockPos[1][2] += absPos[1];

        blockPos[0][3] += absPos[0];
        blockPos[1][3] += absPos[1];

        // Punkte für den Stein ermitteln
        int collision = 0;
        this.removeStone();
        for (int i = 0; i < 4; i++) {
            // A block scores 1 if any of its four neighbours is filled or it touches the bottom,
            // left or right edge; the top edge does not count. Each block counts at most once, so
            // collision is 0 to 4, and four blocks lying on the bottom row score 4.
            if ((((blockPos[0][i] - 1) >= 0) && (board[blockPos[0][i] - 1][blockPos[1][i]]) != null)
                    || (((blockPos[0][i] + 1) < sizeX) && (board[blockPos[0][i] + 1][blockPos[1][i]]) != null)
                    || (((blockPos[1][i] - 1) >= 0) && (board[blockPos[0][i]][blockPos[1][i] - 1]) != null)
                    || (((blockPos[1][i] + 1) < sizeY) && (board[blockPos[0][i]][blockPos[1][i] + 1]) != null)
                    || (blockPos[1][i] + 1) == sizeY || (blockPos[0][i] - 1) == -1 || (blockPos[0][i] + 1) == sizeX) {
                collision++;
            }
        }

        // The stone is written back before clearLine so its cells take part in the full-row test;
        // newStone then replaces fallingStone.
        grgevf.stone_points(collision);
        this.printStone();
        this.clearLine();
        this.newStone();
    }

    /* Preview */
    /**
     * Leeres Vorschaufeld
     * 
     * @return Das Feld
     */
    public int[][] emptyPreview() {
        // A new int array starts with every entry 0.
        int previewboard[][] = new int[6][6];

        return previewboard;
    }

    /**
     * Zeichnet den nächsten Stein im Vorschaufeld
     * 
     * @return Das Feld
     */
    public AbstractShape[][] previewFallingStone() {
        // 6x6 matches the grid that Preview paints.
        AbstractShape previewboard[][] = new AbstractShape[6][6];

        int[][] koordinate = previewStone.getBlockPos();

        for (int i = 0; i < 4; i++) {
            // Shifts the stone around index 3. A block at offset (0,0) in a stone reporting width
            // 4 and height 1 lands at (3 - 2, 3 - 0) = (1, 3).
            previewboard[koordinate[0][i] + (3 - previewStone.getWidth() / 2)][koordinate[1][i]
                    + (3 - previewStone.getHeight() / 2)] = previewStone;
        }

        return previewboard;
    }

    /**
     * CHEAT CODE um den nächsten Stein zu wechseln.
     */
    public void cheatNextStone() {
        // The falling stone is cleared before newStone replaces it, so it leaves no cells behind;
        // paint on the owner then redraws.
        this.removeStone();
        this.newStone();
        this.printStone();
        grgevf.paint();
    }
}
