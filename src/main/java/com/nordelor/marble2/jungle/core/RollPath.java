/*
 * Samples a chain of cubic Bezier segments into evenly spaced path points, each holding x, y,
 * heading in degrees and 0. It also records index ranges where flagged control points open and
 * close a gap. selectSpeed turns a position index and the engine's front value into a Speed. Gaps
 * and gap segments are static, so every instance shares them until clearGaps. setRollEngine must
 * run before selectSpeed, which reads rollEngine.frontValue.
 */
package com.nordelor.marble2.jungle.core;

import com.nordelor.lib.math.curve.bezier.BezierCurve;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.jungle.JungleGame;
import com.nordelor.marble2.jungle.JungleScene;

import java.util.ArrayList;
import java.util.Vector;

public class RollPath {
    public boolean nearEnd;
    private static int scale = 1;
    /**
     * Computed once when the class loads: 36 / 1 = 36.
     */
    private static int ballSpacing = getBallDiameter() / scale;

    /**
     * Static and shared across every RollPath; each pair holds a start index and an exclusive end
     * index into path.
     */
    private static ArrayList<int[]> gaps = new ArrayList<int[]>();

    private static ArrayList<int[]> gapSegments = new ArrayList<int[]>();
    public ArrayList<float[]> path = new ArrayList<float[]>();

    private boolean slowPhase;

    private RollEngine rollEngine;

    private Speed[] speeds = new Speed[5];
    private Vector<double[]> points;
    public int startX;
    public int startY;
    private Speed endSpeed;

    public static int getBallDiameter() {
        return 36;
    }

    public RollPath(Vector<double[]> data, boolean isInGap) {
        // Half the difference between the design dimensions. For example, 800 by 480 gives startX
        // 160 and startY -160, the offset applied in landscape unless the path is in a gap.
        startX = (GameState.designWidth - GameState.designHeight) / 2;
        startY = (GameState.designHeight - GameState.designWidth) / 2;
        points = data;

        if (JungleGame.landscape && !isInGap) {
            buildPath(startX, startY);
        } else {
            buildPath(0, 0);
        }
        // Runs after buildPath because the speed thresholds scale with path.size().
        createSpeeds();
    }

    private void buildPath(float offsetX, float offsetY) {
        double[] xArray = new double[4];
        double[] yArray = new double[4];

        // A point is emitted each time the accumulated sampled length reaches 1.0, so points come
        // out roughly one unit apart along the curve.
        double threshold = 1.0 * scale;
        double distance = 0;

        double nextX = 0;
        double nextY = 0;

        boolean gapOpen = false;
        int gapStart = -1;

        boolean closeGap = false;

        // Control points are chained in groups of four sharing their end points
        for (int i = 0; i < points.size(); i += 3) {
            // i advances by 3, so each segment's last point is the next one's first. Seven points
            // give segments 0-3 and 3-6; an eighth point is ignored.
            if (points.size() - i < 4) {
                break;
            }

            double[] p1 = points.elementAt(i + 0);
            double[] p2 = points.elementAt(i + 1);
            double[] p3 = points.elementAt(i + 2);
            double[] p4 = points.elementAt(i + 3);

            // The first segment whose start point has flag 1 opens a gap. The next flagged start,
            // once gapStart has been set, marks it for closing on that segment's first sample.
            if (p1[2] == 1) {
                if (p1[2] == 1 && !gapOpen) {
                    gapOpen = true;
                }

                if (p1[2] == 1 && gapOpen && gapStart >= 0) {
                    closeGap = true;
                }
            }
            xArray[0] = p1[0];
            xArray[1] = p2[0];
            xArray[2] = p3[0];
            xArray[3] = p4[0];

            yArray[0] = p1[1];
            yArray[1] = p2[1];
            yArray[2] = p3[1];
            yArray[3] = p4[1];

            BezierCurve curveX = new BezierCurve(BezierCurve.DEFAULT_MODE,
                    xArray);
            BezierCurve curveY = new BezierCurve(BezierCurve.DEFAULT_MODE,
                    yArray);

            // 0.00002 gives about 50,000 samples per segment.
            double step = 0.00002f;
            double currentX, currentY;

            for (double t = 0; t < 1.0; t += step) {
                currentX = curveX.valueAt(t);
                currentY = curveY.valueAt(t);

                // On the last step t + step can pass 1.0, so this samples slightly beyond the
                // segment end.
                nextX = curveX.valueAt(t + step);
                nextY = curveY.valueAt(t + step);

                distance += Math.sqrt(((currentX - nextX) * (currentX - nextX)) + ((currentY - nextY) * (currentY - nextY)));

                // The point sits at the midpoint of the sample pair. Its heading is the direction
                // from current to next: 0 when moving toward +x, and 90 toward +y.
                if (distance >= threshold) {
                    float[] point = new float[4];
                    point[0] = (float) ((currentX + nextX) / 2 + offsetX);
                    point[1] = (float) ((currentY + nextY) / 2 + offsetY);

                    point[2] = (float) (Math.atan2(nextY - currentY, nextX - currentX) * 180f / (float) Math.PI);
                    point[3] = 0f;
                    // The gap starts at the index this point is about to take.
                    if (gapOpen && gapStart < 0) {
                        gapStart = path.size();
                    }
                    path.add(point);
                    distance = 0;
                }

                // gap closed
                if (closeGap && gapStart >= 0) {
                    // path.size() makes the end exclusive, so the gap covers every point added
                    // between opening and closing.
                    addGap(gapStart, path.size());
                    gapStart = -1;
                    closeGap = false;
                    gapOpen = false;
                }
            }
        }

        // Always added, so the path is never empty. With fewer than four control points, nextX and
        // nextY stay 0 and this is the only point, at the offset.
        float[] lastPoint = new float[4];
        lastPoint[0] = (float) nextX + offsetX;
        lastPoint[1] = (float) nextY + offsetY;
        lastPoint[2] = 0;
        lastPoint[3] = 0;
        path.add(lastPoint);
    }

    public static int getBallSpacing() {
        return ballSpacing;
    }

    /**
     * Returns the live static list, not a copy.
     */
    public static ArrayList<int[]> getGaps() {
        return gaps;
    }

    public static void clearGaps() {
        gaps.clear();
        gapSegments.clear();
    }

    /**
     * Thresholds are fractions of the path length. For example, with 1000 points and a zone start
     * of 0.9 the threshold is 900. speeds[3] has threshold 0, and speeds[4] uses maxDistance
     * unscaled.
     */
    private void createSpeeds() {
        speeds[0] = new Speed(Ball.crawlSpeed, 0.025f,
                (int) (path.size() * JungleGame.crawlZoneStart));
        speeds[1] = new Speed(Ball.slowSpeed, 0.025f,
                (int) (path.size() * JungleGame.slowZoneStart));
        speeds[2] = new Speed(Ball.normalSpeed, 0.025f,
                (int) (path.size() * JungleGame.normalZoneStart));
        speeds[3] = new Speed(2 * Ball.normalSpeed, 0.025f, 0);
        speeds[4] = new Speed(Ball.minSpeed, 0.025f, JungleGame.maxDistance);
        endSpeed = new Speed(Ball.minSpeed, 0.025f,
                (int) (path.size() * JungleGame.rushInEnd));
    }

    public void addGap(int start, int end) {
        int[] gap = new int[2];
        gap[0] = start;
        gap[1] = end;

        gaps.add(gap);
    }

    public void setRollEngine(RollEngine rollEngine) {
        this.rollEngine = rollEngine;
    }

    /**
     * A fractional index is truncated. An index out of range, or NaN, yields the first point.
     */
    public float[] getPoint(float index) {
        if (index < path.size() && index >= 0) {
            return path.get((int) index);
        } else {
            return path.get(0);
        }
    }

    /**
     * The slow phase is set while frontValue is below maxDistance. The clearing check runs after
     * it, so passing endSpeed.threshold or maxDistance wins.
     */
    public Speed selectSpeed(float index) {
        if (rollEngine.frontValue < JungleGame.maxDistance) {
            slowPhase = true;
        }

        if (index > endSpeed.threshold || rollEngine.frontValue > JungleGame.maxDistance) {
            slowPhase = false;
        }

        // Outside the slow phase, entries 0 to 3 are checked in order and the first with threshold
        // <= index wins. speeds[3] catches any index of 0 or more, so speeds[2] remains only for a
        // negative index.
        Speed speed = null;
        if (!slowPhase) {
            speed = speeds[2];
            for (int i = 0; i < speeds.length - 1; i++) {
                if (index >= speeds[i].threshold) {
                    speed = speeds[i];
                    break;
                }
            }
        } else {
            speed = endSpeed;
        }

        // dangerous is only ever set here, so the music starts once; nearEnd follows frontValue on
        // every call.
        if (rollEngine.frontValue > speeds[0].threshold) {
            if (!JungleScene.instance.dangerous) {
                JungleScene.instance.dangerous = true;
                JungleScene.instance.playMusic();
            }

            if (!nearEnd) {
                nearEnd = true;
            }

        } else {
            nearEnd = false;
        }
        return speed;
    }

    public int getPointCount() {
        return path.size();
    }

    public ArrayList<float[]> getPath() {
        return path;
    }

    /**
     * Appends the stretches between gaps to the shared gapSegments list, keeping 50 points of
     * margin around each gap. For example, 1000 points with gaps [200,300] and [600,700] give
     * [0,150], [350,550] and [750,1000]. No gaps add nothing, and the list is not cleared between
     * calls.
     */
    public ArrayList<int[]> buildGapSegments() {
        int total = getPointCount();
        for (int i = 0; i < gaps.size(); i++) {
            if (i == 0) {
                if (gaps.get(i)[0] == 0) {
                    gapSegments.add(new int[]{0, gaps.get(i)[0]});
                } else {
                    gapSegments.add(new int[]{0, gaps.get(i)[0] - 50});
                }

                if (gaps.size() == 1) {
                    gapSegments.add(new int[]{gaps.get(i)[1] + 50, total});
                }
            } else if (i >= 1) {
                if (gaps.size() > 1) {
                    gapSegments.add(new int[]{gaps.get(i - 1)[1] + 50, gaps.get(i)[0] - 50});
                }
                if (i == gaps.size() - 1) {
                    gapSegments.add(new int[]{gaps.get(i)[1] + 50, total});
                }
            }
        }
        return gapSegments;
    }

    /**
     * Speed value and step interval for the zone beginning at the path index threshold.
     */
    public static class Speed {
        public float speed, stepInterval;
        public int threshold;

        public Speed(float speed, float stepInterval, int threshold) {
            this.speed = speed;
            this.stepInterval = stepInterval;
            this.threshold = threshold;
        }
    }

    /**
     * Restores only the speed values; step intervals and thresholds keep what createSpeeds set.
     */
    public void resetSpeeds() {
        speeds[0].speed = Ball.crawlSpeed;
        speeds[1].speed = Ball.slowSpeed;
        speeds[2].speed = Ball.normalSpeed;
        speeds[3].speed = 2 * Ball.normalSpeed;
        speeds[4].speed = Ball.minSpeed;
        endSpeed.speed = Ball.minSpeed;
    }
}
