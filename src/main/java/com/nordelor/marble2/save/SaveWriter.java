/*
 * Buffers typed values in memory and writes them to libGDX external storage as one file. GameSaver
 * creates one per slot, calls the write methods in a fixed order, then calls save() once to copy
 * the buffer to directory + fileName. LocalSaveWriter overrides every method to use local storage
 * with the same byte layout. Write errors are caught and printed, so callers never see an
 * exception.
 */
package com.nordelor.marble2.save;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SaveWriter {

    private String directory;

    private String fileName;

    private ByteArrayOutputStream buffer;

    private DataOutputStream out;

    public SaveWriter() {
    }

    /**
     * The DataOutputStream wraps the in-memory buffer; nothing touches the file system until
     * save() or readBytes().
     */
    public SaveWriter(String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
        this.buffer = new ByteArrayOutputStream();
        this.out = new DataOutputStream(this.buffer);
    }

    public void writeByte(byte value) {
        try {
            this.out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes only the low 8 bits of the int, so 300 becomes 44; the byte overload writes its value
     * unchanged.
     */
    public void writeByte(int value) {
        try {
            this.out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * DataOutputStream.writeUTF writes a 2-byte length and then modified UTF-8; text whose encoded
     * form is longer than 65535 bytes raises an IOException, which is printed here.
     */
    public void writeUTF(String value) {
        try {
            this.out.writeUTF(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void writeShort(short value) {
        try {
            this.out.writeShort(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void writeBoolean(boolean value) {
        try {
            this.out.writeBoolean(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks external storage only, at the directory string joined directly to the file name.
     */
    public boolean exists() {
        return Gdx.files.external(this.directory + this.fileName).exists();
    }

    public void writeInt(int value) {
        try {
            this.out.writeInt(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public byte[] readBytes() {
        // The directory is created even on a read, so later saves to the same directory find it
        // present.
        if (!Gdx.files.external(this.directory).exists()) {
            Gdx.files.external(this.directory).mkdirs();
        }

        byte[] data = null;
        DataInputStream stream = null;

        try {
            stream = new DataInputStream(Gdx.files.external(this.directory + this.fileName).read());
            // Reads the whole file in one pass, sized by available(); a file that cannot be opened
            // leaves data null.
            data = new byte[stream.available()];
            stream.readFully(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(stream);
        }

        return data;
    }

    public void save() {
        DataOutputStream stream = null;
        try {
            if (!Gdx.files.external(this.directory).exists()) {
                Gdx.files.external(this.directory).mkdirs();
            }

            // out must be flushed before toByteArray, or values it still holds would be missing
            // from the file.
            this.out.flush();
            this.buffer.flush();
            byte[] data = this.buffer.toByteArray();
            // write(false) overwrites the existing slot file rather than appending to it.
            stream = new DataOutputStream(Gdx.files.external(this.directory + this.fileName).write(false));
            stream.write(data);
            stream.flush();
            stream.close();
            this.buffer.close();
            this.out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(stream);
        }

    }

    /**
     * DataOutputStream keeps only the low 16 bits, so 70000 is written as 4464.
     */
    public void writeShort(int value) {
        try {
            this.out.writeShort(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
