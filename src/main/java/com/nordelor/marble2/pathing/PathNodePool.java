/*
 * Hands out reusable search nodes from one static array filled with 1024 nodes at class load.
 * obtain returns the first slot that is empty or whose inOpen is false, and init then sets inOpen,
 * so a node stays taken until releaseAll clears every flag after a search.
 */
package com.nordelor.marble2.pathing;

public class PathNodePool {

    private static PathNode[] nodes;

    public PathNodePool(int size) {
        nodes = new PathNode[size];

        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = new PathNode();
        }
    }

    protected static PathNode obtain() {
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] == null) {
                nodes[i] = new PathNode();
                return nodes[i];
            } else if (!nodes[i].inOpen) {
                return nodes[i].reset();
            }
        }

        // When every node is taken the array doubles, keeping the old nodes, and obtain retries.
        PathNode[] grown = new PathNode[nodes.length * 2];
        for (int j = 0; j < nodes.length; j++) {
            grown[j] = nodes[j];
        }
        nodes = grown;
        return obtain();
    }

    protected static void releaseAll() {
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                nodes[i].inOpen = false;
            }
        }
    }

    // Creating this instance fills the shared node array at class load.
    private static PathNodePool instance = new PathNodePool(1024);
}
