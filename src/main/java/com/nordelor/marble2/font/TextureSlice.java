/*
 * Wraps a texture from TextureCache together with a region and its size. load() strips a leading
 * slash and loads the localized texture. When the path ends with a name listed in IndexTable, the
 * region is cropped to the size stored for that name; otherwise it covers the whole texture.
 * subRegion shares the parent's texture and is marked so that release() never hands it back;
 * release() returns a path to the cache at most once.
 */
package com.nordelor.marble2.font;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordelor.marble2.assets.IndexTable;
import com.nordelor.marble2.assets.TextureCache;

import java.io.IOException;

public class TextureSlice {
    private boolean active = true;
    /**
     * true only for slices that loaded their own texture; cleared after release so repeated calls
     * do nothing.
     */
    private boolean needsRelease = true;
    public Texture texture;
    public TextureRegion region;
    public String path;
    private int width;
    private int height;

    private TextureSlice(Texture texture, TextureRegion region, String path) {
        this.texture = texture;
        this.region = region;
        this.path = path;
        // The size is captured once, so later changes to the public region do not change getWidth
        // or getHeight.
        width = region.getRegionWidth();
        height = region.getRegionHeight();
        active = true;
    }

    public static TextureSlice subRegion(TextureSlice slice, int x, int y, int width, int height, int extra) {
        // x and y are texel coordinates in the whole texture, not relative to the parent's region.
        TextureRegion region = new TextureRegion(slice.texture, x, y, width, height);
        TextureSlice sub = new TextureSlice(slice.texture, region, slice.path);
        // sub-regions share the parent's texture and must not release it
        sub.needsRelease = false;
        return sub;
    }

    public static TextureSlice load(String path) throws IOException {
        return load(path, 0);
    }

    public static TextureSlice load(String path, int flags) throws IOException {
        if (path.startsWith("/")) {
            path = path.substring(1, path.length());
        }

        Texture texture = TextureCache.loadLocalized(path, flags);
        // A missing texture becomes an IOException naming the path.
        if (texture == null) {
            throw new IOException("no image " + path);
        }
        int[] size = lookupSize(path);
        TextureRegion region = size == null ? new TextureRegion(texture) : new TextureRegion(texture, 0, 0, size[0], size[1]);
        return new TextureSlice(texture, region, path);
    }

    /**
     * The first name the path ends with wins; values gives the width and ids the height at the
     * same index. Returns null when no name matches.
     */
    private static int[] lookupSize(String path) throws IOException {
        for (int index = 0; index < IndexTable.names.length; index++) {
            if (path.endsWith(IndexTable.names[index])) {
                return new int[]{IndexTable.values[index], IndexTable.ids[index]};
            }
        }

        return null;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void release() {
        if (needsRelease) {
            TextureCache.release(path);
            needsRelease = false;
        }

    }
}
