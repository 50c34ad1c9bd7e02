/*
 * Wraps RandomAccessFile with one in-memory window of at least 64 KiB, so most byte and block
 * reads and writes touch the array instead of the file. filePointer is the logical position
 * callers see, and filePosition is where the underlying file pointer really is. The range
 * [bufferStart, bufferEnd) is the part of the file currently held. seek reloads the window
 * whenever the target falls outside it, flushing changed bytes first, and writes past the loaded
 * data push bufferEnd toward bufferLimit. Written bytes reach the file only on flush, on a window
 * change or on close.
 */
package com.bramero.vwechat.util.newVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * 为RandomAccessFile增加读写缓冲
 */
public class BufferedRandomAccessFile extends RandomAccessFile {
    private final String path;

    private byte[] buffer;
    /**
     * File offset of buffer[0]; after any reloading seek it is a multiple of 65536.
     */
    private long bufferStart;
    /**
     * One past the last valid byte in the window. Reads stop here, while writes may push it up to
     * bufferLimit.
     */
    private long bufferEnd;
    private long bufferLimit;
    private long filePointer;
    private long filePosition;
    /**
     * Set when the last fill came back short, meaning the window reaches the file's end.
     */
    private boolean endOfFile;
    private boolean dirty;
    private boolean hasWritten;

    public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
        this(file, mode, 0);
    }

    private int fillBuffer() throws IOException {
        int bufferReference = 0;
        int bufferSpaceLeft = buffer.length;
        while (bufferSpaceLeft > 0) {
            int read = super.read(buffer, bufferReference, bufferSpaceLeft);
            if (read < 0) {
                break;
            }
            bufferReference += read;
            bufferSpaceLeft -= read;
        }
        int bytesRead = bufferReference;
        // A short read marks end of file and pads the unused tail with 0xFF bytes.
        if (bytesRead >= 0) {
            endOfFile = bytesRead < buffer.length;
            if (endOfFile) {
                Arrays.fill(buffer, bytesRead, buffer.length, (byte) -1);
            }
        }
        filePosition += bytesRead;
        return bytesRead;
    }

    private void flushBuffer() throws IOException {
        if (dirty) {
            if (filePosition != bufferStart) {
                super.seek(bufferStart);
            }
            // Writes everything from the window start up to filePointer, not only changed bytes.
            // This is why seek flushes before moving backward.
            int length = (int) (filePointer - bufferStart);
            super.write(buffer, 0, length);
            filePosition = filePointer;
            dirty = false;
        }
    }

    private void initBuffer(int bufferSize) {
        dirty = false;
        bufferEnd = bufferStart = filePointer = 0L;
        // Until the first seek, bufferLimit stays 65536 even for a larger buffer; smaller
        // requested sizes are raised to 65536.
        bufferLimit = 1L << 16;
        if (bufferSize > bufferLimit) {
            buffer = new byte[bufferSize];
        } else {
            buffer = new byte[(int) bufferLimit];
        }
        endOfFile = false;
        filePosition = 0L;
    }

    private int writeToBuffer(byte[] buf, int offset, int len) throws IOException {
        if (filePointer >= bufferEnd) {
            // When the window is short of the file's end or already full, seek loads a window at
            // filePointer, and an append at the data end opens it to bufferLimit. Otherwise the
            // space past end of file is opened directly.
            if (!endOfFile || bufferEnd >= bufferLimit) {
                seek(filePointer);
                if (filePointer == bufferEnd) {
                    bufferEnd = bufferLimit;
                }
            } else {
                bufferEnd = bufferLimit;
            }
        }
        // The chunk is capped at the window end: with bufferEnd 65536, filePointer 65000 and len
        // 1000, 536 bytes are copied and write() loops for the other 464.
        int howMuch = Math.min(len, (int) (bufferEnd - filePointer));
        int bufferReference = (int) (filePointer - bufferStart);
        System.arraycopy(buf, offset, buffer, bufferReference, howMuch);
        filePointer += howMuch;
        return howMuch;
    }

    @Override
    public void close() throws IOException {
        // Flushing before super.close keeps buffered writes from being lost.
        flush();
        buffer = null;
        super.close();
    }

    public void flush() throws IOException {
        flushBuffer();
    }

    @Override
    public long getFilePointer() {
        return filePointer;
    }

    @Override
    public long length() throws IOException {
        // Written bytes may still sit only in the buffer, so the logical position can exceed the
        // on-disk length.
        return Math.max(filePointer, super.length());
    }


    @Override
    public int read() throws IOException {
        if (filePointer >= bufferEnd) {
            if (endOfFile) {
                return -1;
            }
            seek(filePointer);
            if (filePointer == bufferEnd) {
                return -1;
            }
        }
        byte b = buffer[(int) (filePointer - bufferStart)];
        filePointer++;
        // Masking maps the byte to 0–255, so a 0xFF byte is not read as -1, end of stream.
        return b & 0xFF;
    }


    @Override
    public void seek(long newFilePointer) throws IOException {
        if (newFilePointer >= bufferEnd || newFilePointer < bufferStart) {
            flushBuffer();
            // For example, 70000 & ~0xFFFF = 65536, so the window starts at the 64 KiB boundary at
            // or below the target.
            bufferStart = newFilePointer & ~0xFFFF;
            bufferLimit = bufferStart + buffer.length;
            if (filePosition != bufferStart) {
                super.seek(bufferStart);
                filePosition = bufferStart;
            }
            bufferEnd = bufferStart + fillBuffer();
        } else if (newFilePointer < filePointer) {
            flushBuffer();
        }
        filePointer = newFilePointer;
    }


    @Override
    public void write(int value) throws IOException {
        if (filePointer >= bufferEnd) {
            if (endOfFile && bufferEnd < bufferLimit) {
                bufferEnd++;
            } else {
                seek(filePointer);
                if (filePointer == bufferEnd) {
                    bufferEnd++;
                }
            }
        }
        buffer[(int) (filePointer - bufferStart)] = (byte) value;
        filePointer++;
        dirty = true;
        hasWritten = true;
    }

    public BufferedRandomAccessFile(File file, String mode, int bufferSize)
            throws FileNotFoundException {
        super(file, mode);
        path = file.getAbsolutePath();
        initBuffer(bufferSize);
    }

    @Override
    public int read(byte[] buf) throws IOException {
        return read(buf, 0, buf.length);
    }

    @Override
    public int read(byte[] buf, int offset, int len) throws IOException {
        if (filePointer >= bufferEnd) {
            if (endOfFile) {
                return -1;
            }
            seek(filePointer);
            if (filePointer == bufferEnd) {
                return -1;
            }
        }
        // Returns only what is left in the current window, which can be fewer than len; callers
        // loop for the rest.
        int howMuch = Math.min(len, (int) (bufferEnd - filePointer));
        int start = (int) (filePointer - bufferStart);
        System.arraycopy(buffer, start, buf, offset, howMuch);
        filePointer += howMuch;
        return howMuch;
    }

    @Override
    public void write(byte[] buf) throws IOException {
        write(buf, 0, buf.length);
    }

    @Override
    public void write(byte[] buf, int offset, int len) throws IOException {
        while (len > 0) {
            int n = writeToBuffer(buf, offset, len);
            offset += n;
            len -= n;
            dirty = true;
            hasWritten = true;
        }
    }
}
