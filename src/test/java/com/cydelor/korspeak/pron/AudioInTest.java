/*
 * Feeds AudioIn a scripted microphone through Robolectric's ShadowAudioRecord and checks what it
 * buffers. Each read fills the whole requested slice with one level from the levels array and
 * returns -1 once all four are used. This ends the record thread, so joining it leaves every frame
 * buffered before readBuffer is called. The static tuning fields are set before start and restored
 * after each test.
 */
package com.cydelor.korspeak.pron;

import static org.junit.Assert.*;

import com.cydelor.korspeak.AppTestBase;

import java.util.Arrays;

import org.junit.*;
import org.robolectric.shadows.ShadowAudioRecord;

public class AudioInTest extends AppTestBase {
    /**
     * Number of source reads so far. It indexes levels and is reset before the second recording.
     */
    private int reads;

    @After
    public void reset() {
        // The tuning fields are static, so values left here would carry into every later AudioIn.
        AudioIn.gain = 1;
        AudioIn.gainShift = 0;
        AudioIn.skipSamples = 0;
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void framesAfterSkipAreShiftedScaledClampedAndRingDropsOverflow() throws Exception {
        short[] levels = {9999, 100, 20000, -20000};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
                if (reads == levels.length) return -1;
                Arrays.fill(a, offset, offset + size, levels[reads++]);
                return size;
            }
        });
        AudioIn.gainShift = 1;
        AudioIn.gain = 3;
        AudioIn.skipSamples = 800;
        AudioIn in = new AudioIn();
        in.start();
        // Joining waits until the source has returned -1 and the thread has stopped, so the
        // asserts see every frame.
        in.recordThread.join();
        // The first 800 samples, the 9999 read, are skipped. The expected 600 is 100 times 3 times
        // 2.
        assertEquals(600, in.readBuffer()[0]);
        // 20000 times 6 is 120000, which the test expects to be clamped to the short maximum.
        assertEquals(32767, in.readBuffer()[799]);
        assertEquals(-32768, in.readBuffer()[0]);
        assertNull(in.readBuffer());
        in.stop();

        reads = 0;
        // With room for two buffers, the test expects nothing readable once the same three frames
        // have been recorded.
        in.bufferCount = 2;
        in.start();
        in.recordThread.join();
        assertNull(in.readBuffer());
    }
}
