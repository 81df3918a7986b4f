/*
 * Checks LongArrayGenerator, which turns press and release toggles into a pattern that starts with
 * 0 and then holds alternating press and gap spans. It hands the pattern to the consumer once the
 * wait of 400 ms passes with no new press.
 */
package jalnemex.gentletap.vibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LongArrayGeneratorTest {

    @Test
    public void gapsFollowTheZeroInOrderUntilWaitTimeAndTheNextSequenceStartsAtZero() throws Exception {
        BlockingQueue<long[]> handedOver = new LinkedBlockingQueue<>();
        LongArrayGenerator generator = new LongArrayGenerator(400, handedOver::add);

        generator.toggleClick(true);
        Thread.sleep(40);
        generator.toggleClick(false);
        Thread.sleep(200);
        // pressed again before waitTime runs out: the same sequence grows
        generator.toggleClick(true);
        Thread.sleep(40);
        generator.toggleClick(false);

        long[] first = handedOver.poll(3, TimeUnit.SECONDS);
        assertEquals(4, first.length);
        assertEquals(0, first[0]);
        // Spans are press 40, gap 200, press 40, each measured at least as long as its sleep.
        assertTrue(first[1] >= 40 && first[2] >= 200 && first[3] >= 40);
        assertTrue(first[1] < first[2] && first[3] < first[2]);
        // One sequence gives exactly one array, and nothing more arrives within 500 ms.
        assertNull(handedOver.poll(500, TimeUnit.MILLISECONDS));

        // A press and release right away start a new sequence with one short span.
        generator.toggleClick(true);
        generator.toggleClick(false);
        long[] second = handedOver.poll(3, TimeUnit.SECONDS);
        assertEquals(2, second.length);
        assertEquals(0, second[0]);
        assertTrue(second[1] < 200);
    }
}
