/*
 * Tests of CountdownTimer, driven by explicit update steps in seconds, with the callback counting
 * its runs in fired.
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CountdownTimerTest {
    private int fired;

    @Test
    public void firesOnceAfterItsIntervalThenStops() {
        // After 1 s of a 1.5 s interval nothing has fired; the next 0.6 s brings the total to 1.6
        // s and fires exactly once.
        CountdownTimer timer = new CountdownTimer(1.5f, t -> fired++);
        timer.start();
        timer.update(1f);
        assertEquals(0, fired);
        timer.update(0.6f);
        assertEquals(1, fired);
        assertFalse(timer.isRunning());
        // Once a one-shot timer has fired and stopped, further updates of any length fire nothing.
        timer.update(5f);
        assertEquals(1, fired);
    }

    @Test
    public void repeatingTimerFiresEveryInterval() {
        CountdownTimer timer = new CountdownTimer(1f, t -> fired++);
        timer.setRepeating(true);
        timer.start();
        // Six steps of 0.5 s make 3 s, so a 1 s repeating timer fires three times and is still
        // running.
        for (int i = 0; i < 6; i++) timer.update(0.5f);
        assertEquals(3, fired);
        assertTrue(timer.isRunning());
    }
}
