/*
 * Keeps one libGDX Music object per loaded file in static arrays indexed alike, and plays, stops
 * or sets looping on them by index or by name. loadTracks must run first, since every other method
 * reads fileNames or tracks. Name lookups append the extension, map an alias to the file name at
 * the same index, then act on the first file name that ends with the result.
 */
package com.nordelor.marble2.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public class MusicPlayer {

    public static String extension = ".ogg";
    public static String[] fileNames;
    public static String[] aliases;
    public static Music[] tracks;

    public static void playTrack(int num)
    {
        tracks[num].play();
    }

    public static void setTrackVolume(int num, float vol)
    {
        tracks[num].setVolume(vol);
    }

    public static void playByName(String name)
    {
        // Aliases are compared after the extension is added, so they must carry it; e.g. "theme"
        // becomes "theme.ogg" and then matches a file "music/theme.ogg" by suffix.
        if(!name.endsWith(extension))
            name += extension;
        if(aliases != null)
        {
            for(int i=0;i<aliases.length;i++)
            {
                if(aliases[i].equals(name))
                {
                    name = fileNames[i];
                    break;
                }
            }
        }
        for(int i=0;i<fileNames.length;i++)
        {
            if(fileNames[i].endsWith(name))
            {
                playTrack(i);
                break;
            }
        }
    }

    public static void setLoopingByName(String name, boolean loop)
    {
        if(!name.endsWith(extension))
            name += extension;
        if(aliases != null)
        {
            for(int i=0;i<aliases.length;i++)
            {
                if(aliases[i].equals(name))
                {
                    name = fileNames[i];
                    break;
                }
            }
        }
        for(int i=0;i<fileNames.length;i++)
        {
            if(fileNames[i].endsWith(name))
            {
                tracks[i].setLooping(loop);
                break;
            }
        }
    }

    public static void stopTrack(int num)
    {
        tracks[num].stop();
    }

    public static void stopByName(String name)
    {
        if(!name.endsWith(extension))
            name += extension;
        if(aliases != null)
        {
            for(int i=0;i<aliases.length;i++)
            {
                if(aliases[i].equals(name))
                {
                    name = fileNames[i];
                    break;
                }
            }
        }
        for(int i=0;i<fileNames.length;i++)
        {
            if(fileNames[i].endsWith(name))
            {
                stopTrack(i);
                break;
            }
        }
    }


    /**
     * The extension is appended in place, so the caller's array is changed and then kept as
     * fileNames; trackLoopingInfo is read at the same indices and must be at least as long. An
     * empty array returns before any field is set.
     */
    public static void loadTracks(String[] voiceFileNames, boolean[] trackLoopingInfo)
    {
        if(voiceFileNames.length == 0)
            return;
        for(int i=0;i<voiceFileNames.length;i++)
        {
            if(!voiceFileNames[i].endsWith(extension))
                voiceFileNames[i] += extension;
        }
        MusicPlayer.fileNames = voiceFileNames;

        MusicPlayer.tracks = new Music[MusicPlayer.fileNames.length];
        for(int i=0;i<MusicPlayer.tracks.length;i++)
        {
            MusicPlayer.tracks[i] = Gdx.audio.newMusic(FileResolver.resolveDefault(MusicPlayer.fileNames[i]));
            MusicPlayer.tracks[i].setLooping(trackLoopingInfo[i]);
        }
    }

    /**
     * Only names processed after this call get the new extension; files already loaded keep
     * theirs.
     */
    public static void setExtension(String extension)
    {
        MusicPlayer.extension = extension;
    }

}
