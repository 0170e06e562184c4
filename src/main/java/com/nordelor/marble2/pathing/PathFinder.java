/*
 * Finds a grid path between two cells with an A*-style best-first search and stores it on the
 * marble as packed cells. findPath turns pixel positions into cells and calls searchPath, which
 * keeps open and closed linked lists behind sentinel heads, expands the open node with the lowest
 * priority and stops at the goal. Nodes come from PathNodePool and are released after each search.
 * The goal, lists, direction tables and path buffer are static, so every search shares them.
 */
package com.nordelor.marble2.pathing;

import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.sprite.TileMap;
import com.nordelor.marble2.sprite2.Marble;
import com.nordelor.marble2.weather.WeatherScene;

public class PathFinder {

    /**
     * Read by PathNode.init, so searchPath sets the goal before creating any node.
     */
    protected static int goalX;
    protected static int goalY;
    private static int directionCount = 0;
    public static PathFinder instance;
    private WeatherScene world;
    private static int[] dirX;
    private static int[] dirY;
    /**
     * Sentinel heads: real nodes start at next, and the heads are never expanded.
     */
    private static PathNode openList;
    private static PathNode closedList;
    private static final int[] pathBuffer;

    static {
        // Direction tables are chosen once, at class load, from pathMode. Mode 1 gets eight
        // neighbours, mode 0 the four orthogonal ones, and any other mode only left and right.
        // Changing pathMode later does not change them.
        if (GameConfig.pathMode == 1) {
            // Index order is (-1,-1), (-1,0), (-1,1), (0,1), (1,1), (1,0), (1,-1), (0,-1); unset
            // slots keep the default 0.
            dirX = new int[8];
            dirX[0] = -1;
            dirX[1] = -1;
            dirX[2] = -1;
            dirX[4] = 1;
            dirX[5] = 1;
            dirX[6] = 1;
            dirY = new int[8];
            dirY[0] = -1;
            dirY[2] = 1;
            dirY[3] = 1;
            dirY[4] = 1;
            dirY[6] = -1;
            dirY[7] = -1;
        } else if (GameConfig.pathMode == 0) {
            dirX = new int[4];
            dirX[0] = 1;
            dirX[1] = -1;
            dirY = new int[4];
            dirY[2] = 1;
            dirY[3] = -1;
        } else {
            dirX = new int[] { 1, -1 };
            dirY = new int[2];

        }
        directionCount = dirX.length;

        openList = new PathNode();
        closedList = new PathNode();
        pathBuffer = new int[2048];
    }

    public PathFinder(WeatherScene world) {
        this.world = world;
        instance = this;
    }

    /**
     * Takes the first node with strictly lowest priority, so ties go to the node appended
     * earliest; openList must hold at least one node.
     */
    private static final PathNode findLowestNode() {
        PathNode lowest = openList.next;
        PathNode node = lowest.next;
        while (node != null) {
            if (node.priority < lowest.priority) {
                lowest = node;
            }
            node = node.next;
        }
        return lowest;
    }

    private static final void appendNode(PathNode list, PathNode node) {
        while (list.next != null) {
            list = list.next;
        }
        list.next = node;
    }

    private static final boolean containsNode(int x, int y, PathNode list) {
        PathNode node = list.next;
        while (node != null) {
            if (node.x == x && node.y == y) {
                return true;
            }
            node = node.next;
        }
        return false;
    }

    private final int[] searchPath(int startX, int startY, int endX, int endY, Marble marble, int collisionFlag) {
        goalX = endX;
        goalY = endY;
        openList.next = null;
        closedList.next = null;
        appendNode(openList, PathNodePool.obtain().init(startX, startY, null));
        int dirIdx = 0;
        int nextX = 0;
        int nextY = 0;
        PathNode current = null;
        while (openList.next != null) {
            current = findLowestNode();
            if (current.x == goalX && current.y == goalY) {
                break;
            }
            appendNode(closedList, current);
            removeNode(openList, current);
            for (dirIdx = 0; dirIdx < directionCount; dirIdx++) {
                nextX = current.x + dirX[dirIdx];
                nextY = current.y + dirY[dirIdx];
                if (nextX < 0 || nextX >= world.sceneManager.columns || nextY < 0 || nextY >= world.sceneManager.rows) {
                    continue;
                }
                // Cells already open or closed are skipped, so a cell keeps the first parent that
                // reached it.
                if (containsNode(nextX, nextY, openList) || containsNode(nextX, nextY, closedList)) {
                    continue;
                }
                // Equal absolute steps mark a diagonal, which is taken only when the target and
                // both orthogonal cells beside the corner are walkable, so paths never cut a
                // blocked corner.
                if (Math.abs(dirX[dirIdx]) - Math.abs(dirY[dirIdx]) == 0) {
                    if (world.sceneManager.isWalkableAt(marble, nextX, nextY, collisionFlag)
                            && world.sceneManager.isWalkableAt(marble, current.x + dirX[dirIdx], current.y,
                                    collisionFlag)
                            && world.sceneManager.isWalkableAt(marble, current.x, current.y + dirY[dirIdx],
                                    collisionFlag)) {
                        appendNode(openList, PathNodePool.obtain().init(nextX, nextY, current));
                    }
                } else if (world.sceneManager.isWalkableAt(marble, nextX, nextY, collisionFlag)) {
                    appendNode(openList, PathNodePool.obtain().init(nextX, nextY, current));
                }
            }
        }
        // The loop only ends with nodes still open by breaking at the goal, so this holds exactly
        // when the goal was reached, and current is then the goal node.
        if (openList.next != null || (current.x == goalX && current.y == goalY)) {
            dirIdx = 0;
            PathNode pathNode = current;
            while (pathNode != null) {
                // Packs y into the high 16 bits and x into the low ones: cell (5,3) becomes
                // 3*65536+5 = 196613.
                pathBuffer[dirIdx] = (pathNode.y << 16) + pathNode.x;
                pathNode = pathNode.parent;
                dirIdx++;
            }
            marble.path = new int[dirIdx];
            for (int i = 0; i < dirIdx; i++) {
                // Reverses the chain so path[0] is the start cell and the last entry the goal.
                marble.path[dirIdx - i - 1] = pathBuffer[i];
            }
            marble.stepCount = 0;
        } else {
            marble.path = null;
        }
        openList.next = null;
        closedList.next = null;
        PathNodePool.releaseAll();
        return marble.path;
    }

    private static final void removeNode(PathNode list, PathNode node) {
        List: for (PathNode prev = list, cur = prev.next; cur != null; cur = cur.next) {
            if (cur == node) {
                prev.next = cur.next;
                cur.next = null;
                break List;
            }
            prev = cur;
        }
    }

    /**
     * Divides pixel positions by the tile size, so with 16-pixel tiles an x of 40 is column 2, and
     * passes collision flag 0 to every walkability check. Returns null when the goal is
     * unreachable.
     */
    public final int[] findPath(Marble marble, int targetX, int targetY) {
        return searchPath((int) marble.x / TileMap.tileSize, (int) marble.y / TileMap.tileSize,
                targetX / TileMap.tileSize,
                targetY / TileMap.tileSize, marble, 0);
    }

}
