/*
 * Loads textures once and shares them through reference counts kept in three lists indexed alike:
 * keys, textures and refCounts. loadLocalized first tries a language-specific file name, falls
 * back to the generic one, and caches under whichever name loaded. release decrements the count
 * and disposes the texture at zero. loadTexture reads either a plain file or, when atlasEnabled is
 * set and an atlas index exists, an image slice of a bigger atlas file through AtlasPageData.
 */
package com.nordelor.marble2.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.nordelor.marble2.config.GameConfig;

import java.util.ArrayList;

public class TextureCache{
    static final String[] mediaSuffixes = {".jpg", ".jpeg", ".png", ".gif", ".wav", ".mp2", ".mp3", ".ogg", ".aac", ".mpg", ".mpeg", ".mid", ".midi",
            ".smf", ".jet", ".rtttl", ".imy", ".xmf", ".mp4", ".m4a", ".m4v",".3gp", ".3gpp", ".3g2",
            ".3gpp2", ".amr", ".awb", ".wma", ".wmv"};
    public static boolean localizeEnabled = true;
    public static AtlasIndex atlas = new AtlasIndex();
    private static ArrayList textures = new ArrayList();
    private static ArrayList keys = new ArrayList();
    private static ArrayList refCounts = new ArrayList();
    private static ArrayList unusedList = new ArrayList();
    public static boolean atlasEnabled = false;
    public static boolean useRgba4444 = false;

    public static Texture load(String path)
    {
        return loadLocalized(path, 0);
    }

    public static Texture loadLocalized(String path, int source)
    {
        String localizedPath;
        // Language index 0 or disabled localization uses the path unchanged; otherwise every
        // ".png" in the path is replaced by the language's suffix from GameConfig.
        if(localizeEnabled == false || GameConfig.languageIndex == 0)
        {
            localizedPath = path;
        }
        else
        {
            localizedPath = path.replace(".png", GameConfig.fontImageSuffixes[GameConfig.languageIndex]);
        }
        // A cached texture matches on either the generic or the localized path, and each hit adds
        // one reference that a later release must undo.
        for(int i=0;i<keys.size();i++)
        {
            String key = (String)keys.get(i);
            if(path.equals(key))
            {
                refCounts.set(i, ((Integer) refCounts.get(i)).intValue() + 1);
                return (Texture)textures.get(i);
            }
            else if(localizedPath.equals(key))
            {
                refCounts.set(i, ((Integer)refCounts.get(i)).intValue()+1);
                return (Texture)textures.get(i);
            }
        }


        // useRgba4444 trades colour depth for memory by choosing the 16-bit format over 32-bit
        // RGBA8888.
        Texture tex = loadTexture(localizedPath, useRgba4444 ? Pixmap.Format.RGBA4444 : Pixmap.Format.RGBA8888, source);

        if(tex == null)
        {
            // Let's see if we can load it without localization. Maybe it only has generic language version.
            tex = loadTexture(path, useRgba4444 ? Pixmap.Format.RGBA4444 : Pixmap.Format.RGBA8888, source);
            // Neither file exists: nothing is cached, so release finds no entry to dispose.
            if(tex == null)
                return null;
            textures.add(tex);
            // Cached under the generic path, so release must be called with that path, not the
            // localized one.
            keys.add(path);
            refCounts.add(Integer.valueOf(1));
        }
        else
        {
            textures.add(tex);
            keys.add(localizedPath);
            refCounts.add(Integer.valueOf(1));
        }
        return tex;
    }

    public static Texture loadTexture(String path, Pixmap.Format format, int source)
    {
        Texture tex = null;

        if(atlasEnabled == false || atlas.names == null)
        {
            // Load from a single file.
            FileHandle file = FileResolver.resolve(path, source);

            if(file != null)
            {
                tex = new Texture(file, format, false);
            }
            return tex;
        }


        // Load from a big atlas file.

        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());

        int startOffset = 0;
        int offset = 0;
        String atlasPath = null;
        int imgSize = 0;

        int len = atlas.names.length;

        for (int i = 0; i < len; i++) {
            String aName = atlas.names[i];
            if (aName.equals(fileName)) {

                atlasPath = atlas.paths[i];
                startOffset = atlas.startOffsets[i];
                offset = atlas.offsets[i];
                imgSize = atlas.sizes[i];

                break;
            }
        }

        // A size of 0 means no entry matched, since imgSize keeps its initial value.
        if(imgSize == 0) {
            // Not in the atlas: load it as a single file.
            FileHandle file = FileResolver.resolve(path, source);
            if(file == null)
                return tex;
            return new Texture(file, format, false);
        }

        FileHandle file = FileResolver.resolve(atlasPath, source);

        if(file != null)
            tex = new Texture(new AtlasPageData(file, startOffset + offset, imgSize, false, format));
        return tex;
    }

    public static void trim()
    {
        for(int i=0;i<keys.size();i++)
        {
        }
    }

    /**
     * Keys match exactly, so the path passed must be the one the texture was cached under; a count
     * of 1 removes all three list entries and disposes the texture.
     */
    public static void release(String path)
    {
        if(path == null)
            return;
        for(int i=0;i<keys.size();i++)
        {
            if(path.equals(keys.get(i)))
            {
                int count = ((Integer)refCounts.get(i)).intValue();
                if(count == 1)
                {
                    Texture tex = (Texture)textures.get(i);
                    textures.remove(i);
                    keys.remove(i);
                    refCounts.remove(i);
                    tex.dispose();
                }
                else if(count > 1)
                {
                    refCounts.set(i, ((Integer)refCounts.get(i)).intValue()-1);
                }
            }
        }
    }

}
