package unnamed;

import android.os.Handler;

/**
 * The learner's score: points in the current level, total points and the level. Level n needs
 * 10 * n points; reaching them moves to the next level, empties the bar and sends what=2 to the
 * handler. A fresh install is level 1 with no points.
 */
public class ScoreTracker {
    private static int score = 0;
    private static int totalScore = 0;
    private static float level = 1;
    private static Handler handler;

    /** Adds a point; returns true when it completed the level. */
    public static boolean addPoint() {
        score++;
        totalScore++;
        if (score < getProgressMax()) return false;
        level++;
        score = 0;
        if (handler != null) handler.sendEmptyMessage(2);
        return true;
    }

    public static int getScore() {
        return score;
    }

    /** The bar's progress: the points of this level. */
    public static int getProgress() {
        return score;
    }

    /** The points the current level needs. */
    public static int getProgressMax() {
        return 10 * getLevelNumber();
    }

    public static int getTotalScore() {
        return totalScore;
    }

    public static void setTotalScore(int total) {
        totalScore = total;
    }

    /** The point AllFunction.displayCal compares with card level + set level: the level. */
    public static float getCurrentPoint() {
        return level;
    }

    public static float getLevel() {
        return level;
    }

    public static int getLevelNumber() {
        return (int) level;
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    /** Loads saved values; a saved level below 1 reads as 1. */
    public static void restore(int savedScore, int savedTotalScore, float savedLevel) {
        score = savedScore;
        totalScore = savedTotalScore;
        level = Math.max(1, savedLevel);
    }
}
