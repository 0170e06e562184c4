/*
 * Loads a binary sprite file and builds its images, parts, frames and actions, in that order,
 * because each later section refers to earlier ones by index. Images go through a static cache of
 * three parallel Vectors keyed by path, so sheets that use the same image share one TextureSlice
 * and a reference count. release lowers those counts and frees images whose count was 1. The slots
 * array tracks the AnimationPlayer objects registered through addSlot and removeSlot.
 */
package com.nordelor.marble2.config.sprite;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.assets.FileResolver;
import com.nordelor.marble2.font.TextureSlice;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class SpriteSheet {
    // Shared image cache: parallel lists of images, file names and reference counts.
    private static Vector cachedImages = new Vector();
    private static Vector cachedNames = new Vector();
    private static Vector refCounts = new Vector();
    public String name;
    public SpriteFrame[] parts;
    public String[] imageNames;
    public TextureSlice[] images;
    public Frame[] frames;
    public FrameSequence[] actions;
    /**
     * Current length of slots; it doubles when addSlot finds no free entry.
     */
    public int capacity = 16;
    public AnimationPlayer[] slots;
    /**
     * Counts appended players; removeSlot, and reuse of a cleared entry, leave it unchanged.
     */
    public int slotCount = 0;
    public byte[] data = null;
    public boolean extended;
    /**
     * Set by the first release call, so later calls do nothing.
     */
    private boolean released;
    /**
     * Cache index found by the latest loadImage, or -1 when that call loaded a new image.
     */
    private int lastIndex;

    /**
     * Resolves the name through FileResolver, parses it and closes the stream; extended selects
     * the longer layout that Frame.readFrame expects.
     */
    public SpriteSheet(String name, boolean extended) {
        this.slots = new AnimationPlayer[this.capacity];
        this.name = name;
        this.extended = extended;

        try (DataInputStream stream = new DataInputStream(FileResolver.resolveDefault(name).read())) {
            this.parse(stream, extended);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void warmUp() {
    }

    private void parse(DataInputStream stream, boolean extended) {
        try {
            byte imageCount = stream.readByte();
            this.imageNames = new String[imageCount];
            this.images = new TextureSlice[imageCount];

            for(int i = 0; i < imageCount; ++i) {
                // resPath and ".png" are added, so a stored name "hero" becomes resPath +
                // "hero.png". A name repeated within the same sheet is only logged, and loadImage
                // then counts it a second time.
                this.imageNames[i] = GameConfig.resPath + stream.readUTF() + ".png";

                for(int j = 0; j < i; ++j) {
                    if (this.imageNames[i].equals(this.imageNames[j])) {
                        Gdx.app.error("engine", "Sprite Image Error " + this.name);
                    }
                }

                this.images[i] = this.loadImage(this.imageNames[i]);
            }

            short partCount = stream.readShort();
            this.parts = new SpriteFrame[partCount];

            for(int i = 0; i < partCount; ++i) {
                this.parts[i] = new SpriteFrame();
                this.parts[i].read(i, stream, this);
                // Each part's region is cut from its image at the part's offset and size, so
                // fileIndex must be below the image count.
                this.parts[i].setRegion(new TextureRegion(this.images[this.parts[i].fileIndex].texture, this.parts[i].offsetX, this.parts[i].offsetY, this.parts[i].width, this.parts[i].height));
            }

            short frameCount = stream.readShort();
            this.frames = new Frame[frameCount];

            for(int i = 0; i < frameCount; ++i) {
                this.frames[i] = new Frame();
                this.frames[i].readFrame(i, stream, this);
            }

            short actionCount = stream.readShort();
            this.actions = new FrameSequence[actionCount];

            for(int i = 0; i < actionCount; ++i) {
                this.actions[i] = new FrameSequence();
                this.actions[i].readAnimation(i, stream, this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches cachedNames one by one. A hit adds one to that entry's count and returns the shared
     * image; a miss loads from path and appends the name, the image and a count of 1, so all three
     * lists share the index.
     */
    public TextureSlice loadImage(String path) {
        TextureSlice image = null;
        int found = -1;

        for(int i = 0; i < cachedNames.size(); ++i) {
            if (((String)cachedNames.get(i)).equals(path)) {
                found = i;
                break;
            }
        }

        if (found != -1) {
            int count = (Integer)refCounts.get(found) + 1;
            refCounts.set(found, count);
            this.lastIndex = found;
            image = (TextureSlice)cachedImages.get(found);
        } else {
            try {
                image = TextureSlice.load(path);
            } catch (IOException e) {
                e.printStackTrace();
            }

            cachedNames.add(path);
            cachedImages.add(image);
            refCounts.add(new Integer(1));
            this.lastIndex = -1;
        }

        return image;
    }

    /**
     * Appends at slotCount while there is room. When full, it first reuses the first entry cleared
     * by removeSlot; otherwise it doubles capacity and puts the player at the old length, so 16
     * full slots grow to 32 with the new player at index 16 and slotCount 17.
     */
    public void addSlot(AnimationPlayer player) {
        if (this.slotCount == this.capacity) {
            for(int i = 0; i < this.slots.length; ++i) {
                if (this.slots[i] == null) {
                    this.slots[i] = player;
                    return;
                }
            }

            this.capacity <<= 1;
            AnimationPlayer[] grown = new AnimationPlayer[this.capacity];
            System.arraycopy(this.slots, 0, grown, 0, this.slots.length);
            this.slots = grown;
            this.slots[this.capacity >> 1] = player;
            ++this.slotCount;
        } else {
            this.slots[this.slotCount] = player;
            ++this.slotCount;
        }

    }

    /**
     * For each image name, every matching cache entry with a count of 1 has its image released and
     * its count set to 0, and counts above 1 drop by one so other sheets keep the image. After
     * this call, images is null.
     */
    public void release() {
        while(!this.released) {
            this.released = true;
            Vector releasedNames = new Vector();
            Vector releasedImages = new Vector();
            Vector releasedIndices = new Vector();
            Gdx.app.debug("engine", "clear " + this.name + " - " + cachedNames.size() + " " + cachedImages.size() + " " + refCounts.size());

            for(int i = 0; i < this.imageNames.length; ++i) {
                for(int j = 0; j < cachedNames.size(); ++j) {
                    if (((String)cachedNames.get(j)).equals(this.imageNames[i])) {
                        if (refCounts.size() > j) {
                            int count = (Integer)refCounts.get(j);
                            if (count == 1) {
                                releasedNames.add(cachedNames.get(j));
                                releasedImages.add(cachedImages.get(j));
                                releasedIndices.add(Integer.valueOf(j));
                                refCounts.set(j, 0);
                                this.images[i].release();
                            } else if (count > 1) {
                                --count;
                                refCounts.set(j, count);
                            }
                        } else {
                            Gdx.app.error("engine", "===========================================================Clear Image Error " + this.name);
                        }
                    }
                }
            }

            // Names and images are removed by value, then the zeroed counts are dropped by a scan
            // that steps i back after each removal so the next element is not skipped.
            cachedNames.removeAll(releasedNames);
            cachedImages.removeAll(releasedImages);

            for(int i = 0; i < refCounts.size(); ++i) {
                if ((Integer)refCounts.get(i) == 0) {
                    refCounts.removeElementAt(i);
                    --i;
                }
            }

            for(int i = 0; i < this.images.length; ++i) {
                this.images[i] = null;
            }

            this.images = null;
        }

    }

    /**
     * Clears only the first entry equal to player and leaves slotCount as is; addSlot can refill
     * the hole once the array is full.
     */
    public void removeSlot(AnimationPlayer player) {
        for(int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i] != null && this.slots[i].equals(player)) {
                this.slots[i] = null;
                break;
            }
        }

    }

    @Override
    public String toString() {
        return "frames=" + (this.frames == null ? "null" : this.frames.length) + " action=" + (this.actions == null ? "null" : this.actions.length);
    }
}
