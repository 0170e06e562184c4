/*
 * Plays short libGDX sounds held in static arrays indexed by sound number, and throttles how often
 * and how many play at once. loadSounds fills paths and sounds and allocates lastPlayed,
 * durations, minIntervals and playTimes at the same length, all zeroed or empty, so setDurations
 * and allocatePlayTimes must be called after it. Every play goes through playThrottled, which
 * returns silently while GameState.inputEnabled is false, when too many sounds are still running,
 * or when the sound failed to load.
 */
package com.nordelor.marble2.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.nordelor.marble2.config.GameState;

import java.io.File;

public class SoundPlayer {

    public static int maxConcurrent = Integer.MAX_VALUE;
    public static String extension = ".ogg";
    public static String[] paths;
    public static String[] aliases;
    public static Sound[] sounds;
    public static long[] minIntervals;
    /**
     * Time of the latest start per sound in milliseconds; it is 0 until the first play, so every
     * sound counts as finished at first.
     */
    private static long[] lastPlayed;
    public static long[] durations;
    /**
     * Optional per-sound slots of start times; a null row means no limit on overlapping copies
     * when bypass is allowed.
     */
    public static long[][] playTimes;
    private static float volume = 1f;

    // Limits how many sounds may be playing at once; default is no limit.
    public static void setMaxConcurrent(int maxConcurrent)
    {
        SoundPlayer.maxConcurrent = maxConcurrent;
    }

    // Allocates slots that let the same sound play several times at once.
    public static void allocatePlayTimes(int voiceNum, int slotCount)
    {
        // Needs loadSounds first, since it fills a row of the array that loadSounds creates.
        SoundPlayer.playTimes[voiceNum] = new long[slotCount];
    }

    public static void play(int voiceNum, boolean allowBypass)
    {
        playThrottled(voiceNum, allowBypass, false);
    }

    public static void playThrottled(int voiceNum, boolean allowBypass, boolean bypassThrottle)
    {
        if(GameState.inputEnabled == false)
            return;

        if(bypassThrottle == false)
        {
            // Here we restrict the max number of concurrent play operations.
            long now = System.currentTimeMillis();
            int concurrent = 0;
            for(int i=0;i<lastPlayed.length;i++)
            {
                // A sound counts as playing while less than its duration has passed since its last
                // start; durations left at 0 never count.
                if(now - lastPlayed[i] < durations[i])
                    concurrent++;
            }

            if(concurrent >= maxConcurrent)
            {
                return;
            }
        }

        if(sounds[voiceNum] == null) {
            return;
        }

        // With the default interval of 0, this only blocks a repeat within the same millisecond.
        if(System.currentTimeMillis() - lastPlayed[voiceNum] <= minIntervals[voiceNum])
        {
            return;
        }

        // Without bypass, a sound that is still running is neither restarted nor overlapped; the
        // call just does nothing.
        if(allowBypass == false && System.currentTimeMillis() - lastPlayed[voiceNum] > durations[voiceNum] )
        {
            // Play only once the previous playing has finished.
            sounds[voiceNum].play(volume);
            lastPlayed[voiceNum] = System.currentTimeMillis();
        }
        else if(allowBypass == true)
        {
            if(playTimes[voiceNum] != null)
            {
                // Find the oldest play time and reuse its slot once that playing has finished.
                long minimum = Long.MAX_VALUE;
                int minIndex = 0;
                for(int i=0;i<playTimes[voiceNum].length;i++)
                {
                    if(playTimes[voiceNum][i] < minimum)
                    {
                        minimum = playTimes[voiceNum][i];
                        minIndex = i;
                    }
                }
                // Example: duration 500 and slots holding 1000 and 1200; at time 1600, slot 0
                // (1000 + 500 < 1600) is reused and set to 1600, while at time 1400 nothing plays.
                if(minimum + durations[voiceNum] < System.currentTimeMillis())
                {
                    sounds[voiceNum].play(volume);
                    playTimes[voiceNum][minIndex] = System.currentTimeMillis();
                    lastPlayed[voiceNum] = System.currentTimeMillis();
                }
                return;
            }
            // With no slots allocated, every call that passed the interval check starts another
            // overlapping copy.
            sounds[voiceNum].play(volume);
            lastPlayed[voiceNum] = System.currentTimeMillis();
        }
    }

    public static void playByName(String name)
    {
        if(GameState.inputEnabled == false)
            return;
        if(!name.endsWith(extension))
            name += extension;
        if(aliases != null)
        {
            for(int i=0;i<aliases.length;i++)
            {
                if(aliases[i].equals(name))
                {
                    name = paths[i];
                    break;
                }
            }
        }
        for(int i=0;i<paths.length;i++)
        {
            if(paths[i].endsWith(name))
            {
                play(i, true);
                return;
            }
        }
    }


    /**
     * The given array is stored directly, so it needs one entry per loaded sound and must be set
     * after loadSounds, which replaces durations with zeros.
     */
    public static void setDurations(long[] soundDurations)
    {
        durations = soundDurations;
    }

    public static void loadSounds(String[] soundFileNames)
    {
        if(soundFileNames.length == 0)
            return;
        // The extension is appended in place in the caller's array, which then becomes paths.
        for(int i=0;i<soundFileNames.length;i++)
        {
            if(!soundFileNames[i].endsWith(extension))
                soundFileNames[i] += extension;
        }
        SoundPlayer.paths = soundFileNames;
        SoundPlayer.sounds = new Sound[SoundPlayer.paths.length];
        SoundPlayer.lastPlayed = new long[SoundPlayer.paths.length];
        SoundPlayer.durations = new long[SoundPlayer.paths.length];
        SoundPlayer.minIntervals = new long[SoundPlayer.paths.length];
        SoundPlayer.playTimes = new long[SoundPlayer.paths.length][];

        for(int i=0;i<SoundPlayer.sounds.length;i++)
        {
            try
            {
                // A failed load is logged and leaves the entry null, which playThrottled later
                // skips.
                SoundPlayer.sounds[i] = Gdx.audio.newSound(FileResolver.resolveDefault(SoundPlayer.paths[i]));
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        for(int i=0;i<SoundPlayer.sounds.length;i++)
        {
            // A sound the first pass loaded is kept, so it is neither decoded again nor leaked.
            if(SoundPlayer.sounds[i] != null)
                continue;
            try
            {
                new File(FileResolver.resolveDefault(SoundPlayer.paths[i]).path());
                SoundPlayer.sounds[i] = Gdx.audio.newSound(FileResolver.resolveDefault(SoundPlayer.paths[i]));
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public static void setExtension(String theExtension)
    {
        extension = theExtension;
    }

}
