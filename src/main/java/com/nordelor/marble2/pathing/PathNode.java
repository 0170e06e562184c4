/*
 * A search cell with a parent link for rebuilding the path and a next link for PathFinder's lists;
 * its priority is steps from the start plus Manhattan distance to the goal.
 */
package com.nordelor.marble2.pathing;

public class PathNode {

    public PathNode parent;
    public PathNode next;
    public int x;
    public int y;
    public int priority;
    public int depth;
    public int heuristic;
    public boolean inOpen;

    public PathNode reset() {
        this.parent = null;
        this.next = null;
        return this;
    }

    public PathNode init(int x, int y, PathNode parent) {
        this.x = x;
        this.y = y;
        this.parent = parent;
        // Goal (5,3), cell (2,1) at depth 2: heuristic 5, priority 7.
        this.heuristic = Math.abs(PathFinder.goalY - (y)) + Math.abs(PathFinder.goalX - (x));
        if (parent != null) {
            this.depth = parent.depth + 1;
        } else {
            this.depth = 0;
        }
        this.priority = this.depth + this.heuristic;
        inOpen = true;
        return this;
    }

    public String toString() {
        return super.toString() + " " + x + " " + y;
    }
}
