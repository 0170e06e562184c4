/*
 * Turns a relative path into a libGDX file handle from one of three storage locations, returning
 * null when the file does not exist. The static mode picks the location used by resolveDefault,
 * through which the sound and music loaders go.
 */
package com.nordelor.marble2.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class FileResolver {
    public static int mode = 0;
    public static String externalPrefix = "/sdcard/";
    public static String absolutePrefix = "/sdcard/";
    public static FileHandle resolve(String path, int source)
    {
        FileHandle file;
        switch(source)
        {
            // Any source other than 1 or 2 falls back to internal files; 1 and 2 prepend their
            // prefixes, so "a.ogg" with source 1 becomes "/sdcard/a.ogg" by default.
            default:
            case 0:
                file = Gdx.files.internal(path);
                break;
            case 1:
                file = Gdx.files.external(externalPrefix + path);
                break;
            case 2:
                file = Gdx.files.absolute(absolutePrefix + path);
                break;
        }
        if(file.exists())
            return file;
        else
            return null;
    }

    public static boolean exists(String file)
    {
        if(resolveDefault(file) == null)
            return false;
        else
            return true;
    }

    public static FileHandle resolveDefault(String file)
    {
        return resolve(file, mode);
    }

}
