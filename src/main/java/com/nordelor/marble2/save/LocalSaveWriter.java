/*
 * Buffers typed values in memory and writes them to libGDX local storage, mirroring SaveWriter but
 * using Gdx.files.local. Every write method appends to the DataOutputStream wrapped around the
 * in-memory buffer, and IOExceptions are printed rather than thrown. save() then writes the whole
 * buffer to directory + fileName in one replacing write. readBytes returns the file's full
 * contents. Only the two-argument constructor sets up the path and streams.
 */
package com.nordelor.marble2.save;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LocalSaveWriter extends SaveWriter {

    private String directory;

    private String fileName;

    private ByteArrayOutputStream buffer;

    private DataOutputStream out;

    /**
     * Leaves every field null; the write and file methods need the state set by the two-argument
     * constructor.
     */
    public LocalSaveWriter() {
    }

    public LocalSaveWriter(String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
        this.buffer = new ByteArrayOutputStream();
        // out writes into buffer, so bytes exist only in memory until save() copies them to the
        // file.
        this.out = new DataOutputStream(this.buffer);
    }

    @Override
    public void writeByte(byte value) {
        try {
            this.out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void writeByte(int value) {
        try {
            this.out.writeByte(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void writeUTF(String value) {
        try {
            this.out.writeUTF(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void writeShort(short value) {
        try {
            this.out.writeShort(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void writeBoolean(boolean value) {
        try {
            this.out.writeBoolean(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean exists() {
        // The directory and file name are joined with no separator, so directory must supply its
        // own trailing separator if one is needed.
        return Gdx.files.local(this.directory + this.fileName).exists();
    }

    @Override
    public void writeInt(int value) {
        try {
            this.out.writeInt(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public byte[] readBytes() {
        // Creates the directory first so a later save into the same directory has somewhere to go.
        if (!Gdx.files.local(this.directory).exists()) {
            Gdx.files.local(this.directory).mkdirs();
        }

        byte[] data = null;
        DataInputStream stream = null;

        try {
            stream = new DataInputStream(Gdx.files.local(this.directory + this.fileName).read());
            // available() is taken as the whole file size; if the file cannot be opened, data
            // stays null and null is returned.
            data = new byte[stream.available()];
            stream.readFully(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(stream);
        }

        return data;
    }

    @Override
    public void save() {
        DataOutputStream stream = null;
        try {
            if (!Gdx.files.local(this.directory).exists()) {
                Gdx.files.local(this.directory).mkdirs();
            }

            // Flushing out before toByteArray makes sure every value already written is in the
            // buffer.
            this.out.flush();
            this.buffer.flush();
            byte[] data = this.buffer.toByteArray();
            // write(false) replaces any existing file instead of appending to it.
            stream = new DataOutputStream(Gdx.files.local(this.directory + this.fileName).write(false));
            stream.write(data);
            stream.flush();
            stream.close();
            this.buffer.close();
            this.out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeQuietly also closes the file stream on the path where an exception skipped the
            // explicit close.
            StreamUtils.closeQuietly(stream);
        }

    }

    @Override
    public void writeShort(int value) {
        try {
            this.out.writeShort(value);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
