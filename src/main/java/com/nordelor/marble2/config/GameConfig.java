/*
 * Holds the game's global settings as static fields: resource folder paths, font styles, feature
 * switches, tuning numbers and stage unlock flags. Field initializers run first and the static
 * block then overwrites most of them, so the values read at runtime are the ones set in the block,
 * such as frameStep 50 and tileSize 32. Every folder path is built from basePath, and setBasePath
 * rebuilds them all. Because setBasePath reads languageIndex, setLanguageIndex must run before it
 * for fontPath to get a language suffix.
 */
package com.nordelor.marble2.config;

import com.nordelor.marble2.font.TextStyle;

import java.util.Hashtable;

public class GameConfig {
    public static String debugPropertyPath;
    public static String rootPath;
    public static String baseDir;
    public static String addPath;
    public static String modelPath;
    public static String avatarPath;
    public static String scriptPath;
    public static String resPath;
    public static String fontPath;
    public static String imagePath;
    public static String mapPath;
    public static String stagePath;
    public static String soundPath;
    public static String physicsPath;
    public static String particlePath;
    public static String scenePath;
    public static String uiPath;
    public static String xmlPath;
    public static String basePath;
    public static String levelsPath;
    public static TextStyle metrics;
    public static boolean debugMode = false;
    public static boolean soundEnabled = false;
    public static int tileSize = 0;
    public static float lineHeight = 0.0F;
    public static float charWidth = 0.0F;
    public static int stage = 0;
    public static boolean debugOverlay = false;
    /**
     * These styles are fetched once when the class loads; fontSmall, fontMedium, fontPlain and
     * fontTiny differ only in the third argument.
     */
    public static TextStyle fontLarge = TextStyle.getCached(0, 1, 32);
    public static TextStyle fontSmall = TextStyle.getCached(0, 0, 32);
    public static TextStyle fontWide = TextStyle.getCached(0, 2, 32);
    public static TextStyle fontMedium = TextStyle.getCached(0, 0, 16);
    public static TextStyle fontPlain = TextStyle.getCached(0, 0, 0);
    public static TextStyle fontTiny = TextStyle.getCached(0, 0, 8);
    public static int pathMode = 0;
    public static float actDelta = 0.0F;
    public static boolean scoreTracking = false;
    public static int gravity = 0;
    public static int backgroundHeight = 0;
    public static boolean showHud = false;
    public static boolean frameExtraByte = false;
    public static boolean vibration = false;
    public static boolean musicEnabled = false;
    public static boolean collisionsEnabled = false;
    public static boolean showLabels = false;
    public static boolean touchControls = false;
    public static boolean linearFilter = false;
    public static boolean loaded = false;
    public static int scrollSpeed = 0;
    public static int languageIndex = 0;
    public static String startLevel = "lev00";
    public static boolean[] stageFlags;
    public static int frameStep = 0;
    public static String initScript = "init";
    public static int loadProgress = 0;
    public static int loadCount = 0;
    /**
     * Indexed by languageIndex. Index 0 adds no suffix, so setBasePath yields a plain "font/"
     * folder, while index 3 gives "font_ja/". fontImageSuffixes keeps the same order with ".png"
     * appended, and pendingFonts has one slot for each of the 10 entries.
     */
    public static String[] fontSuffixes = new String[]{"", "_cnzh", "_cntw", "_ja", "_ko", "_de", "_ru", "_fr", "_es", "_it"};
    public static String[] fontImageSuffixes;
    public static String[] pendingFonts;
    public static Hashtable imageCache;

    static {
        fontImageSuffixes = new String[]{"", "_cnzh.png", "_cntw.png", "_ja.png", "_ko.png", "_de.png", "_ru.png", "_fr.png", "_es.png", "_it.png"};
        pendingFonts = new String[10];
        imageCache = new Hashtable();
        debugOverlay = false;
        pathMode = 0;
        // FrameSequence.pickFrame multiplies its tick by this value, so tick 3 gives 150 time units.
        frameStep = 50;
        actDelta = 0.05F;
        scoreTracking = true;
        gravity = -6;
        backgroundHeight = 196;
        showHud = true;
        frameExtraByte = true;
        soundEnabled = false;
        touchControls = true;
        musicEnabled = true;
        collisionsEnabled = false;
        showLabels = true;
        debugMode = true;
        tileSize = 32;
        linearFilter = false;
        loaded = false;
        vibration = false;
        scrollSpeed = 10;
        languageIndex = 0;
        stage = 0;
        // Ten flags with only stage 0 set at start; setStageFlags can only add flags, and
        // isStageFlag throws for an index outside 0 to 9.
        stageFlags = new boolean[10];
        stageFlags[0] = true;
        // Sets the same derived paths as setBasePath, except that fontPath here carries no
        // language suffix.
        basePath = "jungle/temple/";
        modelPath = basePath + "model/";
        avatarPath = basePath + "avatar/";
        scriptPath = basePath + "script/";
        resPath = basePath + "res/";
        fontPath = basePath + "font/";
        imagePath = basePath + "img/";
        mapPath = basePath + "map/";
        stagePath = basePath + "stage/";
        soundPath = basePath + "sound/";
        physicsPath = basePath + "physics/";
        particlePath = basePath + "particle/";
        scenePath = basePath + "scene/";
        rootPath = basePath;
        addPath = basePath + "add/";
        uiPath = basePath + "ui/";
        xmlPath = basePath + "xml/";
        baseDir = basePath;
        debugPropertyPath = basePath + "debug.property";
        levelsPath = basePath + "levels/";
        loadProgress = 0;
        loadCount = 0;
        // metrics uses the same arguments as fontTiny. lineHeight and charWidth are computed once
        // here, so replacing metrics later does not update them; charWidth is the measured width
        // of one fixed character.
        metrics = TextStyle.getCached(0, 0, 8);
        lineHeight = metrics.getFontHeight();
        charWidth = metrics.measureChar('\u554a');
    }

    // The font folder carries the suffix of the current language.
    public static void setBasePath(String path) {
        basePath = path;
        modelPath = basePath + "model/";
        avatarPath = basePath + "avatar/";
        scriptPath = basePath + "script/";
        resPath = basePath + "res/";
        // With languageIndex 3 and path "a/", fontPath becomes "a/font_ja/". An index outside 0 to
        // 9 throws here, after basePath and the paths above have already changed.
        fontPath = basePath + "font" + fontSuffixes[languageIndex] + "/";
        imagePath = basePath + "img/";
        mapPath = basePath + "map/";
        stagePath = basePath + "stage/";
        soundPath = basePath + "sound/";
        physicsPath = basePath + "physics/";
        particlePath = basePath + "particle/";
        scenePath = basePath + "scene/";
        rootPath = basePath;
        addPath = basePath + "add/";
        uiPath = basePath + "ui/";
        xmlPath = basePath + "xml/";
        baseDir = basePath;
        debugPropertyPath = basePath + "debug.property";
        levelsPath = basePath + "levels/";
    }

    /**
     * Sets each listed index and never clears one; duplicates are harmless and an empty array
     * changes nothing.
     */
    public static void setStageFlags(int[] flags) {
        for (int i = 0; i < flags.length; ++i) {
            stageFlags[flags[i]] = true;
        }
    }

    public static boolean isStageFlag(int index) {
        return stageFlags[index];
    }

    /**
     * Only stores the index; fontPath keeps its old folder until setBasePath runs again.
     */
    public static void setLanguageIndex(int index) {
        languageIndex = index;
    }

    public static int getStage() {
        return stage;
    }

    public static void reset() {
    }
}
