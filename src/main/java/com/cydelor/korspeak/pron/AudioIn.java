/*
 * Captures mono 16-bit PCM from the microphone on a background thread and keeps it in a fixed ring
 * of short frames. start() builds or restarts an AudioRecord and launches RecordThread, which can
 * wait for the first non-zero sample and drop skipSamples samples, then reads one frame at a time.
 * Each frame gets the shared static shift and gain, goes to the listener as a copy through a
 * main-looper Handler, and is then added to the ring. Consumers pull frames with readBuffer(),
 * which holds the same lock as the ring update. stop() clears the recording flag, waits for the
 * thread to end, then releases the recorder.
 */
package com.cydelor.korspeak.pron;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.util.Log;


public class AudioIn {

    /**
     * Number of slots in the ring. The constructor sizes buffers and bufferLengths from it, and
     * the wrap checks in readBuffer and RecordThread compare against it.
     */
    public int         bufferCount = 100;

    /**
     * Samples per frame, 50 ms of audio: at 16000 Hz, 16000 / 1000 * 50 = 800 samples.
     */
    public final int   frameSize;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    /**
     * Static, yet the two-argument constructor writes it. Building an AudioIn with another rate
     * therefore changes the rate used by computeBufferSize and by start() when it rebuilds a
     * recorder.
     */
    public static int     sampleRate    = 16000;
    /**
     * Recorder buffer size in bytes, fixed in the constructor and reused by start() whenever it
     * rebuilds the recorder.
     */
    final         int     bufferSize;
    final         int     audioSource;
    public        AudioRecord recorder      = null;


    /**
     * Ring slots of frameSize samples each. bufferLengths holds how many samples the last read
     * actually stored in each slot.
     */
    public short[][] buffers      = null;
    public int[]     bufferLengths= null;
    /**
     * Next slot the recording thread fills. readIndex is the next slot readBuffer returns, and
     * filledCount is the number of frames waiting between them.
     */
    public int       writeIndex   = 0;
    public int       filledCount  = 0;
    public int       readIndex    = 0;
    /**
     * Set to 1 while RecordThread.run executes; stop() polls it to know when the thread has
     * finished.
     */
    public int       threadRunning= 0;

    // 전역변수이다.
    static protected int gain = 1;
    /**
     * A negative value shifts samples right, a positive one shifts them left, and the result is
     * clamped to the short range before gain applies. Example: with shift 1, 20000 becomes 40000,
     * which is clamped to 32767.
     */
    static protected int gainShift = 0;
    /**
     * Samples discarded at the start of each recording before any frame enters the ring.
     */
    static protected int skipSamples = 0;
    /**
     * When 1, the thread reads and discards 160-sample blocks until one holds a non-zero sample.
     */
    static protected int skipSilence = 0;
    /**
     * Rounds the platform minimum up to the first multiple of itself that is not below targetMin.
     * Example: at 16000 Hz targetMin is 8000, so a minimum of 1280 would grow to 8960.
     */
    public static int computeBufferSize() {
        // 적당히 큰 값 만들기
        int sr        = sampleRate;
        int targetMin = (sr / 1000) * 500; // 최소 500ms
        int base      = AudioRecord.getMinBufferSize(sr, channelConfig, audioFormat);
        int bytes     = base;
        while (bytes < targetMin) bytes += base;
        return bytes;
    }
    /**
     * All three callbacks run on the main thread, posted through handler.
     */
    public interface AudioListener {
        void onStart();
        void onData(short[] data);
        void onStop();
    }



    AudioListener listener = null;
    /**
     * Message codes: 1 start, 2 stop, 3 data with a cloned frame in obj. A message is dropped if
     * no listener is set when it is handled.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (listener == null) return;
            switch (msg.what) {
                case 1: listener.onStart(); break;
                case 2: listener.onStop(); break;
                case 3: listener.onData((short[]) msg.obj); break;
            }
        }
    };

    public AudioIn() {
        this(sampleRate, MediaRecorder.AudioSource.VOICE_RECOGNITION);
    }

    /**
     * Computes frameSize and bufferSize the same way as computeBufferSize, then builds the
     * recorder and allocates the ring.
     */
    public AudioIn(int sampleRate, int audioSource)         {
        // 밀리세컨
        // 10ms = 160
        // 20ms = 320
        // 50ms = sampleRate / 1000 * 50
        this.audioSource       = audioSource;
        this.sampleRate  = sampleRate ;
        this.frameSize   = (sampleRate / 1000 * 50);
        int     targetMin = (sampleRate / 1000) * 500; // 최소 500ms
        int     base = AudioRecord.getMinBufferSize(this.sampleRate, channelConfig, audioFormat);
        int bytes = base;
        while(bytes <targetMin){
            bytes +=base;
        }
        this.bufferSize  = bytes;

        releaseRecorder();
        this.recorder = new AudioRecord(audioSource, this.sampleRate, channelConfig, audioFormat, bufferSize);
        // A recorder that fails to initialise, usually from a missing record permission, is
        // released and rejected here before any buffers are allocated.
        if (recorder == null ||  (recorder.getState() != AudioRecord.STATE_INITIALIZED)) {
            if (recorder != null) recorder.release();
            throw new AndroidRuntimeException("AudioIn INITIAL ERROR. Check Manifest Permission");
        }
        buffers       = new short[bufferCount][frameSize];
        bufferLengths = new int[bufferCount];
}

    @Override
    protected void finalize() throws Throwable {
        releaseRecorder();
        super.finalize();
    }

    public short[][] getBuffers() {
        return buffers;
    }

    public AudioRecord getAudioRecord() {
        return recorder;
    }

    /**
     * Returns a copy of the oldest unread frame, or null when none is waiting. The copy is always
     * frameSize long even if the read filled fewer samples; bufferLengths holds the real count.
     */
    public synchronized short[] readBuffer() {
        short[] ret = null;
        if (filledCount == 0) return null;
        ret = buffers[readIndex++];
        --filledCount;
        if (readIndex == bufferCount) {
            readIndex = 0;
        }
        // Cloned because the recording thread writes into this same slot again once the ring
        // wraps.
        return ret.clone();
    }

    Thread recordThread = null;

    class RecordThread extends Thread {
        @Override
        public void run() {
            int     n;
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            threadRunning = 1;
            // Waits for the first non-zero sample; no frame enters the ring until one arrives or
            // recording stops.
            if (skipSilence == 1) {
                short[] samples = new short[160];
                boolean hasSound = false;
                while (recording == 1 && !hasSound) {
                    int readSize = recorder.read(samples, 0, samples.length);
                    for (int i = 0; i < readSize; i++) {
                        if (samples[i] != 0) {
                            hasSound = true;
                            break;
                        }
                    }
                }
            }
            // Drops the first skipSamples samples after start; each read may return fewer than
            // asked, so the loop runs until none remain, a read fails or recording stops.
            int remaining = skipSamples;
            if (remaining > 0) {
                short[] tmp = new short[remaining];
                while (recording == 1 && remaining > 0) {
                    int r = recorder.read(tmp, 0, remaining);
                    if (r < 0) break;
                    remaining -= r;
                }
            }
            // Each pass reads up to frameSize samples straight into the current slot, so the slot
            // is only partly filled when n is less than frameSize.
            while (recording == 1) {
                n = recorder.read(buffers[writeIndex], 0, frameSize);
                // A negative read result is an error code; onReadError clears the flag and posts
                // the stop message.
                if (n < 0) {
                    onReadError(n);
                    break;
                }
                if (gainShift < 0) {
                    for (int i = 0; i < n; i++) {
                        // The shift runs on an int before the cast, so the clamp sees the full
                        // value.
                        buffers[writeIndex][i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, buffers[writeIndex][i] >> -gainShift));
                    }
                } else if (gainShift > 0) {
                    for (int i = 0; i < n; i++) {
                        buffers[writeIndex][i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, buffers[writeIndex][i] << gainShift));
                    }
                }
                // Example: with gain 3, a sample of 12000 becomes 36000 and is clamped to 32767.
                if (gain != 1) {
                    for (int i = 0; i < n; i++) {
                        buffers[writeIndex][i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, buffers[writeIndex][i] * gain));
                    }
                }
                if (listener != null) {
                    // The listener gets its own copy, since this slot is overwritten once the ring
                    // comes round again.
                    handler.sendMessage(handler.obtainMessage(3, buffers[writeIndex].clone()));
                }
                // The indices and the count change together, under the same lock as readBuffer.
                synchronized (AudioIn.this) {
                    bufferLengths[writeIndex] = n;
                    writeIndex++;
                    if (writeIndex == bufferCount) {
                        writeIndex = 0;
                    }
                    filledCount++;
                    // When the reader falls a full ring behind, all indices reset and every unread
                    // frame is discarded instead of being overwritten one at a time.
                    if (filledCount > bufferCount) {
                        writeIndex = 0;
                        filledCount = 0;
                        readIndex = 0;
                    }
                }
                try {
                    // Pauses 10 ms between reads. An interrupt from stop() after its timeout ends
                    // the loop.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
            android.util.Log.d("AudioIn", "THREAD - END");
            threadRunning = 0;
        }
    }

    /**
     * Clears recording so the thread's loops end, and posts stop to any listener. The error code
     * is not used.
     */
    private void onReadError(int errorCode) {
        recording = 0;
        if (listener != null) {
            handler.sendEmptyMessage(2);
        }
    }


    public void setListener(AudioListener listener) {
        this.listener = listener;
    }
    /**
     * Does nothing while a recording runs. Otherwise resets the ring, raises the recording flag
     * before the thread starts so its loops run, and reuses the recorder only if it is already
     * recording; otherwise it rebuilds one.
     */
    public int start() {
        if (recording == 1) return 0;
        writeIndex = 0;
        filledCount = 0;
        readIndex = 0;
        recording = 1;
        if (recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            recorder.startRecording();
        } else {
            android.util.Log.d("AudioIn.start()", "recreate audioRecord");
            releaseRecorder();

            recorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
            if (recorder == null ||  (recorder.getState() != AudioRecord.STATE_INITIALIZED)) {
               if (recorder != null) recorder.release();
               recorder = null;
               throw new AndroidRuntimeException("AudioIn INITIAL ERROR. Check Manifest Permission");
            }
            recorder.startRecording();
        }
        // Each start creates a fresh thread; run() sees recording already set to 1.
        recordThread = new RecordThread();
        recordThread.setPriority(Thread.MAX_PRIORITY);
        recordThread.start();
        if (listener != null) {
            handler.sendEmptyMessage(1);
        }
        return 0;
    }
    /**
     * Stops and releases the recorder, then nulls the field so start() knows to rebuild it.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 1 while capture should run. start() writes it, and stop() and onReadError clear it; the
     * thread's loops check it on every pass.
     */
    public int recording = 0;
    /**
     * Waits for the thread in 10 ms polls. After more than 100 polls (about one second) it
     * interrupts the thread and goes on to release the recorder anyway.
     */
    public int stop() {
        recording = 0;
        int count = 0;

        Log.d("AudioIn", "STOP rec_flag " + this.recording);

        //////////////////////////////// 스레드 종료 기다림 /////////////
        while (threadRunning == 1) {
            ++count;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {;}
            if (count > 100) {
                recordThread.interrupt();
                break;
            }
        }
        releaseRecorder();

        if (listener != null) {
            handler.sendEmptyMessage(2);
        }
        return 0;
    }

}
