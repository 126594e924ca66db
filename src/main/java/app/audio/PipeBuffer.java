/*
 * An in-process byte queue: a PipedOutputStream connected to a PipedInputStream with a fixed
 * buffer of capacity bytes. chunkSize and offset are scratch fields used while copying decoded PCM
 * in.
 */
package app.audio;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class PipeBuffer {
    public final int capacity;
    public PipedOutputStream output;
    public PipedInputStream input;

    public int chunkSize;
    public int offset;

    public PipeBuffer(int size) {
        capacity = size;
        try {
            output = new PipedOutputStream();
            input = new PipedInputStream(output, capacity);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    public int getAvailable() throws IOException {
        return input.available();
    }
}
