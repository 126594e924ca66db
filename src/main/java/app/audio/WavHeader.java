/*
 * Reads and writes the canonical RIFF/WAVE header, using little-endian fields. readHeader checks
 * the fixed tags, reads the fmt fields, then scans byte by byte for the data tag. It counts every
 * consumed byte in headerSize, so sample data begins right after it, and takes durationMs from
 * dataSize and byteRate. The constructor derives blockAlign and byteRate for a new file.
 * writeHeader emits exactly 44 bytes, taking riffSize from whatever dataSize holds when it is
 * called.
 */
package app.audio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WavHeader
{
    public int audioFormat;

    public long riffSize;
    public int channels;
    public long sampleRate;

    public long dataSize;
    public int bitsPerSample;
    public long durationMs;

    /**
     * Bytes from the start of the file to the first sample byte: counted by readHeader, and fixed
     * at 44 for a header built by the constructor.
     */
    public int headerSize;

    public long fmtChunkSize;
    public long byteRate;
    public int blockAlign;



    public static WavHeader readHeader(InputStream stream) throws Exception
    {
        // Every field the constructor sets is overwritten below from the stream.
        WavHeader header = new WavHeader(0, 0, 0);
        header.headerSize = 0;

        // 4 - CHUNK_ID : "RIFF"

        if( stream.read() != 'R' ) throw new Exception("WavHeader.fromFile() chunkId ERR");
        if( stream.read() != 'I' ) throw new Exception("WavHeader.fromFile() chunkId ERR");
        if( stream.read() != 'F' ) throw new Exception("WavHeader.fromFile() chunkId ERR");
        if( stream.read() != 'F' ) throw new Exception("WavHeader.fromFile() chunkId ERR");

        header.headerSize += 4;

        // 4 - RIFF_SIZE

        header.riffSize = readInt32(stream);

        header.headerSize += 4;

        // 4 - FORMAT : "WAVE"

        if( stream.read() != 'W' ) throw new Exception("WavHeader.fromFile() format ERR");
        if( stream.read() != 'A' ) throw new Exception("WavHeader.fromFile() format ERR");
        if( stream.read() != 'V' ) throw new Exception("WavHeader.fromFile() format ERR");
        if( stream.read() != 'E' ) throw new Exception("WavHeader.fromFile() format ERR");

        header.headerSize += 4;

        // 4 - SUBCHUNK1_ID : "fmt "

        if( stream.read() != 'f' ) throw new Exception("WavHeader.fromFile() subchunk1Id ERR");
        if( stream.read() != 'm' ) throw new Exception("WavHeader.fromFile() subchunk1Id ERR");
        if( stream.read() != 't' ) throw new Exception("WavHeader.fromFile() subchunk1Id ERR");
        if( stream.read() != ' ' ) throw new Exception("WavHeader.fromFile() subchunk1Id ERR");

        header.headerSize += 4;

        // 4 - SUBCHUNK1_SIZE

        header.fmtChunkSize = readInt32(stream);

        header.headerSize += 4;

        // 2 - AUDIO_FORMAT

        header.audioFormat = readInt16(stream);

        header.headerSize += 2;

        // 2 - NUM_CHANNELS

        header.channels = readInt16(stream);

        header.headerSize += 2;

        // 4 - SAMPLE_RATE

        header.sampleRate = readInt32(stream);

        header.headerSize += 4;

        // 4 - BYTE_RATE

        header.byteRate = readInt32(stream);

        header.headerSize += 4;

        // 4 - BLOCK_ALIGN / BITS
        //     2 - BLOCK_ALIGN
        //     2 - BITS_PER_SAMPLE

        header.blockAlign = readInt16(stream);
        header.bitsPerSample = readInt16(stream);

        header.headerSize += 4;

        // 4 - SUBCHUNK2_ID : "data"
        // SCAN *.WAV DATA AREA

        final int[] dataTag = { 'd', 'a', 't', 'a' };
        // The scan skips anything between the 16 standard fmt bytes and the data tag, such as a
        // longer fmt chunk or other chunks. dataPos counts matched tag bytes, and a mismatching
        // byte that is itself 'd' restarts the count at 1, so "ddata" still matches. End of stream
        // before a match throws.
        int dataPos = 0;

        while(true)
        {
            int nextByte = stream.read();
            header.headerSize++;

            if(nextByte == -1) throw new Exception("WavHeader.fromFile() subchunk2Id ERR");

            if(nextByte == dataTag[dataPos]) dataPos++;
            else if(nextByte == dataTag[0]) dataPos = 1;
            else dataPos = 0;

            if(dataPos == 4)
                break;
        }

        // 4 - SUBCHUNK2_SIZE

        header.dataSize = readInt32(stream);

        header.headerSize += 4;

        // Example: 1,764,000 data bytes at 176,400 bytes per second give 10,000 ms. A byteRate of
        // 0 throws ArithmeticException here.
        header.durationMs = header.dataSize * 1000L / header.byteRate;

        return header;
    }



    public WavHeader(int sampleRate, int channels, int bitsPerSample)
    {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;

        fmtChunkSize = 16;
        audioFormat = 1; // PCM INTEGER
        dataSize = 0; // NO DATA

        // 0x001 - PCM INTEGER
        // 0x003 - PCM FLOAT

        if(bitsPerSample == 32) audioFormat = 3; // PCM FLOAT

        // Bytes per frame and per second: 2 channels of 16 bits at 44100 Hz give blockAlign 4 and
        // byteRate 176,400.
        blockAlign = (channels * bitsPerSample / 8);
        byteRate = this.sampleRate * blockAlign;

        // Matches the bytes writeHeader emits: 12 for the RIFF part, 24 for the fmt chunk and 8
        // for the data tag and size.
        headerSize = 44;
    }



    // little-endian
    public static void writeInt16(long value, OutputStream stream) throws IOException
    {
        stream.write((int)(value & 0xFF));
        stream.write((int)(value >> 8 & 0xFF));
    }

    public static int readInt16(InputStream stream) throws IOException
    {
        int b1 = stream.read() & 0xFF;
        int b2 = stream.read() & 0xFF;

        // Low byte first: bytes 0x34 then 0x12 give 0x1234.
        return (b2 << 8) + b1;
    }


    // little-endian
    public static void writeInt32(long value, OutputStream stream) throws IOException
    {
        stream.write((int)(value & 0xFF));
        stream.write((int)(value >> 8 & 0xFF));
        stream.write((int)(value >> 16 & 0xFF));
        stream.write((int)(value >> 24 & 0xFF));
    }

    public static long readInt32(InputStream stream) throws IOException
    {
        int b1 = stream.read() & 0xFF;
        int b2 = stream.read() & 0xFF;
        int b3 = stream.read() & 0xFF;
        int b4 = stream.read() & 0xFF;

        // b4 is widened to long before the shift, so a top byte of 0x80 or more gives a positive
        // value of up to 4,294,967,295 rather than a negative int.
        return ((long) b4 << 24) + (b3 << 16) + (b2 << 8) + (b1);
    }



    public void writeHeader(OutputStream stream) throws IOException
    {
        // The RIFF size counts everything after its own 8-byte prefix, which is the other 36
        // header bytes plus the data. dataSize must be set before this call; with 0 it writes
        // riffSize 36 and an empty data chunk.
        riffSize = dataSize + 36;

        // 4 - CHUNK_ID : "RIFF"

        stream.write('R');
        stream.write('I');
        stream.write('F');
        stream.write('F');

        // 4 - RIFF_SIZE

        writeInt32(riffSize, stream);

        // 4 - FORMAT : "WAVE"

        stream.write('W');
        stream.write('A');
        stream.write('V');
        stream.write('E');

        // 4 - SUBCHUNK1_ID : "fmt "

        stream.write('f');
        stream.write('m');
        stream.write('t');
        stream.write(' ');

        // 4 - SUBCHUNK1_SIZE

        writeInt32(fmtChunkSize, stream);

        // 2 - AUDIO_FORMAT

        writeInt16(audioFormat, stream);

        // 2 - NUM_CHANNELS

        writeInt16(channels, stream);

        // 4 - SAMPLE_RATE

        writeInt32(sampleRate, stream);

        // 4 - BYTE_RATE

        writeInt32(byteRate, stream);

        // 4 - BLOCK_ALIGN / BITS_PER_SAMPLE: 4 BYTES

        // 2 - BLOCK_ALIGN

        writeInt16(blockAlign, stream);

        // 2 - BITS_PER_SAMPLE

        writeInt16(bitsPerSample, stream);

        // 4 - SUBCHUNK2_ID : "data"

        stream.write('d');
        stream.write('a');
        stream.write('t');
        stream.write('a');

        // 4 - SUBCHUNK2_SIZE

        writeInt32(dataSize, stream);
    }
}
