/*
 * Runs scheduled game events in order of remaining time rather than frame time. Events are queued
 * with addEvent. While not halted, each act call pops the earliest event, shifts the others' times
 * down by its value and ticks it, and keeps going until some tick calls setHalted(true).
 */
package ru.selvilin.proto.main.stuff;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

import java.util.Comparator;
import java.util.PriorityQueue;

// singleton
public class TimeManager extends Actor implements Disposable {

    public static abstract class TimeEvent {
        private float timeValue;

        public abstract void tick();
    }

    private PriorityQueue<TimeEvent> queue;

    private static TimeManager instance;

    /**
     * Starts halted, so nothing runs until setHalted(false) is called.
     */
    private boolean halted = true;

    public TimeManager() {
        instance = this;

        Comparator<TimeEvent> comparator = new Comparator<TimeEvent>() {
            @Override
            public int compare(TimeEvent o1, TimeEvent o2) {
                if (o1.timeValue < o2.timeValue)
                    return -1;
                if (o1.timeValue > o2.timeValue)
                    return 1;

                return 0;
            }
        };

        queue = new PriorityQueue<TimeEvent>(comparator);
    }

    @Override
    public void act(float delta) {
        if (halted)
            return;

        while (true) {
            // delta is never read. PriorityQueue.remove throws NoSuchElementException if the queue
            // runs empty.
            TimeEvent event = queue.remove();

            // Times are relative: with A at 3 and B at 5, popping A leaves B at 2. Subtracting the
            // same amount from every entry keeps the heap order valid.
            for (TimeEvent e : queue)
                e.timeValue -= event.timeValue;

            // The tick runs after the shift, so events it adds share the same relative time base.
            event.tick();

            if (halted)
                break;
        }
    }

    @Override
    public void dispose() {
        queue.clear();
        queue = null;
        instance = null;
    }

    public static void removeEvent(TimeEvent event) {
        instance.queue.remove(event);
    }

    public static void addEvent(TimeEvent event, float timeValue) {
        event.timeValue = timeValue;
        instance.queue.add(event);
    }

    public static void setHalted(boolean halted) {
        instance.halted = halted;
    }

    public static void printContent() {
        for(TimeEvent e : instance.queue) {
            System.out.println(e+" "+e.timeValue);
        }
    }
}
