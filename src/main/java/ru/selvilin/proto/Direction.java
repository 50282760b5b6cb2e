/*
 * Eight compass steps plus Center, as grid offsets with their step length, and helpers to pick one
 * at random, map a neighbouring cell pair to a direction and turn a straight direction clockwise.
 * nextRandom and ResetRandom share static state to draw the eight non-center directions without
 * repetition; ResetRandom must run before each new sequence.
 */
package ru.selvilin.proto;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public enum Direction {
    Center(0, 0, 0f),
    Left(-1, 0, 1f),
    Right(1, 0, 1f),
    Top(0, 1, 1f),
    Bottom(0, -1, 1f),
    TopLeft(-1, 1, Constants.DIAG),
    TopRight(1, 1, Constants.DIAG),
    BottomLeft(-1, -1, Constants.DIAG),
    BottomRight(1, -1, Constants.DIAG);

    public final int dX, dY;
    public final float dist;
    private static final Direction[] values = values();
    private static int lastChosenIndex = -1;
    private static Array<Direction> randomArray = new Array<Direction>(false, values.length - 1);
    private static Array<Direction> chosenArray = new Array<Direction>(false, values.length - 1);

    Direction(int dX, int dY, float dist) {
        this.dX = dX;
        this.dY = dY;
        this.dist = dist;
    }

    static {
        randomArray.addAll(new Direction[]{Left, Right, Top, Bottom, TopLeft, TopRight, BottomLeft, BottomRight});
    }

    public static Direction random() {
        // Starting the index at 1 skips Center, the first constant.
        return values[MathUtils.random(1, values.length - 1)];
    }

    /**
     * Each call first moves the previously returned entry out of the pool, so eight calls give
     * eight distinct directions and the ninth returns null until ResetRandom.
     */
    public static Direction nextRandom() {
        if (lastChosenIndex != -1) {
            if (randomArray.size <= 1) {
                return null;
            }
            Direction toRemove = randomArray.removeIndex(lastChosenIndex);
            chosenArray.add(toRemove);
        }

        lastChosenIndex = MathUtils.random(0, randomArray.size - 1);

        return randomArray.get(lastChosenIndex);
    }

    public static void ResetRandom() {
        if (chosenArray.size > 0) {
            randomArray.addAll(chosenArray);
            chosenArray.clear();
            // Back in declaration order, so a seeded sequence does not depend on earlier ones.
            randomArray.sort();
        }
        lastChosenIndex = -1;
    }

    public static Direction getDirectionFromCell(int xFrom, int yFrom, int xTo, int yTo) {
        // Only offsets of -1, 0 or 1 match: (2,3) to (3,2) gives BottomRight, the same cell gives
        // Center, and farther cells throw.
        float dx = xTo - xFrom, dy = yTo - yFrom;

        for (Direction dir : values) {
            if (dir.dX == dx && dir.dY == dy) {
                return dir;
            }
        }

        throw new RuntimeException("can't calculate direction from " + xFrom + " " + yFrom + " " + xTo + " " + yTo);
    }

    /**
     * Clockwise: Left, Top, Right, Bottom; diagonals and Center throw.
     */
    public static Direction rotate90(Direction direction) {
        switch (direction) {
            case Left: return Top;
            case Right: return Bottom;
            case Top: return Right;
            case Bottom: return Left;
            default: {
                throw new RuntimeException("can't rotate direction " + direction);
            }
        }
    }

}
