/*
 * Supplies a libGDX texture with pixels decoded from a byte range inside a larger file, which is
 * how TextureCache loads atlas entries. prepare() reads dataLength bytes starting at offset into a
 * buffer, decodes them into a Pixmap, and records its size and, when none was given, its format.
 * consumePixmap() then hands that Pixmap to the texture and resets the state. Because the data
 * reports itself as managed and keeps no pixmap after it is consumed, each reload runs prepare()
 * against the file again.
 */
package com.nordelor.marble2.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.EOFException;
import java.io.InputStream;

/** {@linkplain TextureData} that decodes one image stored at an offset inside a larger file. */
public class AtlasPageData implements TextureData {
    final FileHandle file;
    Pixmap.Format format;
    boolean useMipMaps;
    Pixmap pixmap;
    boolean prepared = false;
    int width = 0;
    int height = 0;
    /**
     * Byte position of the image within the file; dataLength is its byte count, and both come
     * straight from the constructor.
     */
    int offset = 0;
    int dataLength = 0;

    public AtlasPageData (FileHandle file, int offset, int dataLength, boolean useMipMaps, Pixmap.Format format) {
        this.file = file;
        this.offset = offset;
        this.dataLength = dataLength;
        this.useMipMaps = useMipMaps;
        this.format = format;
    }

    @Override
    public boolean isPrepared () {
        return prepared;
    }

    @Override
    public void prepare () {
        if (prepared) throw new GdxRuntimeException("Already prepared");

        // The pixmap is decoded only when none is held, so a prepare after consumePixmap() reads
        // the file again.
        if (pixmap == null) {
            byte[] data = new byte[dataLength];
            InputStream input = file.read();
            readFully(input, data, offset, dataLength);
            StreamUtils.closeQuietly(input);

            // The buffer holds only the image, so the Pixmap decodes from index 0 rather than from
            // the file offset.
            pixmap = new Pixmap(data, 0, dataLength);
            width = pixmap.getWidth();
            height = pixmap.getHeight();
            if (format == null) format = pixmap.getFormat();
        }

        prepared = true;
    }

    @Override
    public Pixmap consumePixmap () {
        if (!prepared) throw new GdxRuntimeException("Call prepare() before calling getPixmap()");
        // Hands the pixmap over and clears both fields, so the next consumePixmap() needs another
        // prepare() first.
        prepared = false;
        Pixmap pixmap = this.pixmap;
        this.pixmap = null;
        return pixmap;
    }

    @Override
    public boolean useMipMaps () {
        return useMipMaps;
    }

    @Override
    public boolean disposePixmap () {
        // Returning true lets the texture dispose the pixmap after upload; this object keeps no
        // reference to it once it has been consumed.
        return true;
    }

    // Skips off bytes of the stream, then reads len bytes into the start of b.
    public final void readFully (InputStream is, byte[] b, int off, int len)
    {
        try {
            // skip may return fewer bytes than asked, so the loop keeps skipping the remainder;
            // e.g. off 1000 with a first skip of 600 leaves 400 to skip.
            for (long skipped = is.skip(off); skipped < off; ) {
                off -= skipped;
                if (off <= 0) break;
                skipped = is.skip(off);
            }

            if (len < 0)
                throw new IndexOutOfBoundsException();
            int n = 0;
            // read can also return fewer bytes than requested, so n accumulates until len bytes
            // are in; a negative count means the stream ended early.
            while (n < len) {
                int count = is.read(b, n, len - n);
                if (count < 0)
                    throw new EOFException();
                n += count;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public TextureDataType getType () {
        return TextureDataType.Pixmap;
    }

    @Override
    public Pixmap.Format getFormat () {
        return format;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    @Override
    public void consumeCustomData(int target) {
        throw new GdxRuntimeException("This TextureData implementation does not upload data itself");
    }

}
