/*
 * A sprite whose position, animation frame set and frame within that set all come from its
 * keyframes, sampled at the frame counter of a Level used as its timer. draw shows it only while
 * the timer frame is within [start, end). It interpolates the position between keyframes, picks
 * the frame set by keyframe value, and picks the frame by how long that value has been held.
 * positionAt also stores the computed point into the sprite's x and y.
 */
package com.nordelor.marble2.track;

import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.sprite2.StaticSprite;
import com.nordelor.marble2.util.Point;

public class Track extends StaticSprite {

    private int valueAt(int frame) {
        int value = 0;
        // Returns the value of the keyframe before the first one later than frame; with times 0,
        // 10, 20 and values 4, 5, 6, frame 12 gives 5. When no later keyframe exists, it returns
        // 0.
        for (int i = 1; i < keyframes.length; i++) {
            Keyframe kf = keyframes[i];
            if (kf.time > frame) {
                value = keyframes[i - 1].value;
                break;
            }
        }
        return value;
    }

    // frames elapsed since the start of the run of keyframes sharing the current value
    private int frameOffset(int frame) {
        int offset = 0;
        Keyframe kf = null;
        int kfIndex = -1;
        for (int i = 0; i < keyframes.length; i++) {
            // With times 0, 10, 20, values 4, 4, 6 and frame 12, kf is index 1 with offset 2; the
            // backward scan finds no different value, so runStart is index 0 and the result is 10
            // - 0 + 2 = 12.
            if (keyframes[i].time > frame) {
                kfIndex = i - 1;
                kf = keyframes[i - 1];
                offset = frame - kf.time;
                break;
            } else if (keyframes[i].time == frame) {
                kfIndex = i;
                kf = keyframes[i];
                offset = 0;
                break;
            }
        }
        if (kf != null) {
            Keyframe runStart = null;
            // Walks backward to the first keyframe with a different value; runStart is the
            // keyframe just after it.
            for (int i = kfIndex - 1; i > -1; i--) {
                if (keyframes[i].value != kf.value) {
                    runStart = keyframes[i + 1];
                    break;
                }
            }
            if (runStart == null) {
                runStart = keyframes[0];
            }
            offset = kf.time - runStart.time + offset;
        } else {
            // -1 means frame is later than every keyframe.
            offset = -1;
        }
        return offset;
    }

    @Override
    public void release() {
        if (animation != null)
            animation.release();
        animation = null;
    }

    @Override
    public void draw(FontBatch batch, float offsetX, float offsetY) {
        // Sampling happens only inside [start, end), so positionAt, valueAt and frameOffset are
        // never called for frames outside it.
        if (inRange(timer.frame)) {
            Point p = positionAt(timer.frame);
            int value = valueAt(timer.frame);
            animation.getFrameSet(value).pickFrame(frameOffset(timer.frame)).drawAt(batch, p.x + offsetX, p.y + offsetY, false);
        }
    }

    public boolean inRange(int frame) {
        return frame >= start && frame < end;
    }

    // linear interpolation between the surrounding keyframes
    public Point positionAt(int frame) {
        Point point = null;
        for (int i = 1; i < keyframes.length; i++) {
            Keyframe next = keyframes[i];
            Keyframe prev = keyframes[i - 1];
            // Segments that end before frame are skipped; the first segment ending at or after
            // frame is interpolated.
            if (next.time < frame) {
                continue;
            }
            int dx = next.position.x - prev.position.x;
            int dy = next.position.y - prev.position.y;
            int duration = next.time - prev.time;
            int elapsed = frame - prev.time;
            // Integer division truncates: from (0,0) at time 0 to (10,0) at time 4, frame 3 gives
            // x = 10 * 3 / 4 = 7.
            int px = dx * elapsed / duration + prev.position.x;
            int py = dy * elapsed / duration + prev.position.y;
            point = new Point(px, py);
            break;
        }
        if (point == null) {
            // A frame beyond the last keyframe yields this far-off point, which is also stored
            // into x and y.
            point = new Point(-10000, -10000);
        }
        x = point.x;
        y = point.y;
        return point;
    }

    public int end;
    public int start;
    public Keyframe[] keyframes;
    private Level timer;
    private AnimationPlayer animation;
}
