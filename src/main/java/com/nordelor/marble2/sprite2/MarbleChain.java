/*
 * Keeps marbles in a singly linked list from head through Marble.next. findByType returns the
 * first marble with a matching typeId, or null. sortByBottom reorders the links into ascending
 * getBottom order by selection sort, then rebuilds every prev link after head from the new next
 * order.
 */
package com.nordelor.marble2.sprite2;

import com.nordelor.marble2.sprite.TileMap;

public class MarbleChain {
    public Marble head;
    public int count;
    private TileMap level;

    public MarbleChain(TileMap level) {
        this.level = level;
    }

    public Marble findByType(int targetType) {
        Marble cursor = head;

        while (cursor != null) {
            if (cursor.typeId == targetType) {
                return cursor;
            }
            cursor = cursor.next;
        }
        return null;
    }

    public void sortByBottom() {
        if (head != null) {
            Marble current = head;

            Marble previous = null;

            // selection sort by bottom edge
            while (current.next != null) {
                Marble min, pointer;

                min = pointer = current;
                Marble pointerPrev = null;
                // try to find min element
                while (pointer.next != null) {
                    // Strict comparison means a later marble with an equal bottom never replaces
                    // min.
                    if (min.getBottom() > pointer.next.getBottom()) {
                        min = pointer.next;
                        pointerPrev = pointer;
                    }
                    pointer = pointer.next;
                }

                // swaps them if necessary
                if (current != min) {
                    if (current == head) {
                        head = min;
                    } else
                        previous.next = min;

                    Marble next = min.next;

                    // When min sits right after current the two just swap; otherwise min takes
                    // current's place and current drops into min's old slot after pointerPrev.
                    if (current.next == min) {
                        min.next = current;
                        current.next = next;
                    } else {
                        min.next = current.next;
                        pointerPrev.next = current;
                        current.next = next;
                    }
                }

                previous = min;
                // min now fills this slot, so scanning resumes at the link after it.
                current = min.next;
            }

            // rebuild prev
            current = head;
            // Only the prev links of marbles after head are set; head.prev keeps whatever value it
            // had.
            while (current != null && current.next != null) {
                current.next.prev = current;
                current = current.next;
            }
        }
    }
}
