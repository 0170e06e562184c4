/*
 * Plays one action of a sprite sheet as a looping list of shared Frame objects, each shown for its
 * weight in time units. readAnimation fills the frames and weights from the sheet stream, and
 * pickFrame turns a tick count into the current frame.
 */
package com.nordelor.marble2.config.sprite;

import com.nordelor.marble2.config.GameConfig;

import java.io.DataInputStream;

public class FrameSequence {
    public Frame[] frames;
    public short[] weights;
    public int actionId;

    // Each frame lasts for its weight; the sequence loops over the total weight.
    public Frame pickFrame(int tick) {
        int time = tick * GameConfig.frameStep;
        int total = 0;

        int index;
        for(index = 0; index < this.frames.length; ++index) {
            total += this.weights[index];
        }

        // With frameStep 50 and weights 100 and 50, tick 3 gives 150, which wraps to 0 and picks
        // the first frame; tick 2 gives 100, which the first running total of 100 does not exceed,
        // so the second frame is picked.
        if (time >= total) {
            time %= total;
        }

        total = 0;
        index = 0;

        while(true) {
            while(index < this.frames.length) {
                total += this.weights[index];
                if (total > time) {
                    return this.frames[index];
                }

                ++index;
            }

            return null;
        }
    }

    public void readAnimation(int actionId, DataInputStream stream, SpriteSheet sheet) {
        try {
            this.actionId = actionId;
            // One leading byte is read and dropped before the frame count.
            stream.readByte();
            short count = stream.readShort();
            this.frames = new Frame[count];
            this.weights = new short[count];

            for(int i = 0; i < count; ++i) {
                this.frames[i] = sheet.frames[stream.readShort()];
                this.weights[i] = stream.readShort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
