/*
 * Prints elapsed wall-clock milliseconds to standard output: each showResult prints the time since
 * start or the previous showResult, with an optional label, then starts a new interval.
 */
package ru.selvilin.proto;

public class TimeMeasurer {
    private static long startTime;

    public static void start() {
        startTime = System.currentTimeMillis();
        System.out.println("started");
    }

    public static void showResult() {
        showResult(null);
    }

    public static void showResult(Object text) {
        long time = System.currentTimeMillis();
        if (text != null) {
            System.out.println(text + ": " + (time - startTime));
        } else {
            System.out.println(time - startTime);
        }
        startTime = time;
    }
}
