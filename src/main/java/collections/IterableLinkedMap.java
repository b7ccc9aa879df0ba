/*
 * Keeps key-value entries in a doubly linked list in insertion order, found by a linear key scan
 * in findNode unless a subclass overrides it. Each iterator created by the three iterator methods
 * is registered as a removal listener, and remove notifies them before unlinking the node, so they
 * can step past it while its neighbour links are still intact. Entries are immutable Node objects,
 * and putIfAbsent never replaces a value. equals compares entries pairwise in order, while
 * hashCode sums the entry hashes.
 */
package collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Map that keeps its entries in insertion order in a double-linked list
 * and gives access to the eldest and newest entries (head and tail).
 * <p>
 * Entries may be removed while iterating with
 * {@link IterableLinkedMap#iterator() ascending iterator},
 * {@link IterableLinkedMap#iteratorWithRemoval() mutable ascending iterator} and
 * {@link IterableLinkedMap#descendingIterator() descending iterator}.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
public class IterableLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {

    public Node<K, V> head;
    public Node<K, V> tail;
    /**
     * Weak keys let iterators that callers no longer hold drop out of the listener set; the
     * Boolean value is never read here.
     */
    public WeakHashMap<NodeRemovalListener<K, V>, Boolean> iterators =
            new WeakHashMap<>();
    public int size = 0;

    public Node<K, V> findNode(K k) {
        Node<K, V> cur = head;
        // Lookup is linear in size and matches by equals on the stored key.
        while (cur != null && !cur.key.equals(k)) {
            cur = cur.next;
        }
        return cur;
    }

    public Node<K, V> appendNode(K k, V v) {
        Node<K, V> newNode = new Node<>(k, v);
        size++;
        // An empty list has a null tail, and in that case the new node becomes both head and tail.
        if (tail == null) {
            head = newNode;
            tail = newNode;
            return newNode;
        }

        tail.next = newNode;
        newNode.prev = tail;
        tail = newNode;
        return newNode;
    }

    /**
     * Returns the existing value without replacing it, or returns null after appending the pair at
     * the tail.
     */
    public V putIfAbsent(K k, V v) {
        Node<K, V> current = findNode(k);
        if (current != null) {
            return current.value;
        }
        appendNode(k, v);
        return null;
    }

    public V remove(K key) {
        Node<K, V> entryToRemove = findNode(key);
        if (entryToRemove == null) return null;
        size--;
        // Listeners run before the links are cut: an iterator whose cursor sits on this node reads
        // next or prev to move on, and those would be null afterwards.
        if (!iterators.isEmpty()) {
            for (NodeRemovalListener<K, V> iterator : iterators.keySet()) {
                iterator.onNodeRemoved(entryToRemove);
            }
        }

        if (entryToRemove.prev != null) {
            entryToRemove.prev.next = entryToRemove.next;
        } else {
            head = entryToRemove.next;
        }

        if (entryToRemove.next != null) {
            entryToRemove.next.prev = entryToRemove.prev;
        } else {
            tail = entryToRemove.prev;
        }

        // Clearing the removed node's links keeps it from pointing back into the list.
        entryToRemove.next = null;
        entryToRemove.prev = null;

        return entryToRemove.value;
    }

    public int size() {
        return size;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // The end is fixed to the current tail, so entries appended after this call are not
        // visited by this iterator.
        AscendingIterator<K, V> iterator = new AscendingIterator<>(head, tail);
        iterators.put(iterator, false);
        return iterator;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> iterator = new DescendingIterator<>(tail, head);
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * Unlike the other iterators, this one reads head live. When its current node is removed, it
     * steps back to the predecessor, so the following next lands on the successor.
     */
    public ListHeadIterator iteratorWithRemoval() {
        ListHeadIterator iterator = new ListHeadIterator();
        iterators.put(iterator, false);
        return iterator;
    }

    public Map.Entry<K, V> getEldest() {
        return head;
    }

    public Map.Entry<K, V> getNewest() {
        return tail;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<Map.Entry<K, V>> i = iterator();
        while (i.hasNext()) {
            sb.append(i.next().toString());
            if (i.hasNext())
                sb.append(", ");
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IterableLinkedMap)) {
            return false;
        }
        IterableLinkedMap map = (IterableLinkedMap) obj;
        // Equality is order-sensitive: the same entries in a different insertion order compare
        // unequal. hashCode sums the entry hashes, so equal maps still get equal hashes.
        if (size() != map.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator<Map.Entry<K, V>> iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Map.Entry<K, V> next2 = iterator2.next();
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public int hashCode() {
        int h = 0;
        Iterator<Map.Entry<K, V>> i = iterator();
        while (i.hasNext()) {
            h += i.next().hashCode();
        }
        return h;
    }

    public interface NodeRemovalListener<K, V> {
        void onNodeRemoved(Node<K, V> node);
    }

    public static class Node<K, V> implements Map.Entry<K, V> {
        public final K key;
        public final V value;
        public Node<K, V> next;
        public Node<K, V> prev;

        public Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node entry = (Node) obj;
            // Keys and values are compared with equals, and hashCode is the key hash XOR the value
            // hash, matching the Map.Entry contract.
            return key.equals(entry.key) && value.equals(entry.value);
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            // Entries cannot be modified, since value is final.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }
    }

    public abstract static class BaseIterator<K, V> implements Iterator<Map.Entry<K, V>>,
            NodeRemovalListener<K, V> {

        /**
         * end is the last node this iterator will return; when it is removed, it moves to its
         * neighbour on the cursor's side.
         */
        public Node<K, V> end;
        public Node<K, V> cursor;

        public BaseIterator(Node<K, V> start, Node<K, V> end) {
            this.end = end;
            this.cursor = start;
        }

        public abstract Node<K, V> getEndNeighbor(Node<K, V> node);

        public abstract Node<K, V> getNextNode(Node<K, V> node);

        @Override
        public void onNodeRemoved(Node<K, V> removedNode) {
            // Removing a node that is both cursor and end finishes the iteration; the later checks
            // then see nulls and do nothing.
            if (end == removedNode && removedNode == cursor) {
                cursor = null;
                end = null;
            }

            if (end == removedNode) {
                end = getEndNeighbor(end);
            }

            if (cursor == removedNode) {
                // computeNext still sees the removed node's links, because remove notifies before
                // unlinking. For example, in A-B-C ascending with the cursor on B, removing B
                // moves the cursor to C.
                cursor = computeNext();
            }
        }

        @Override
        public boolean hasNext() {
            return cursor != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            Node<K, V> result = cursor;
            cursor = computeNext();
            return result;
        }

        public final Node<K, V> computeNext() {
            // Reaching end stops the walk. A null end means the range was emptied, as for an
            // iterator made on an empty map.
            if (cursor == end || end == null) {
                return null;
            }
            return getNextNode(cursor);
        }
    }

    public static class DescendingIterator<K, V>
            extends BaseIterator<K, V> {

        public DescendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        public Node<K, V> getEndNeighbor(Node<K, V> node) {
            // Walking from tail to head, a removed end is replaced by the node after it, which
            // lies between end and cursor.
            return node.next;
        }

        @Override
        public Node<K, V> getNextNode(Node<K, V> node) {
            return node.prev;
        }
    }

    public static class AscendingIterator<K, V> extends BaseIterator<K, V> {

        public AscendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        public Node<K, V> getNextNode(Node<K, V> node) {
            return node.next;
        }

        @Override
        public Node<K, V> getEndNeighbor(Node<K, V> node) {
            return node.prev;
        }
    }

    public class ListHeadIterator implements Iterator<Map.Entry<K, V>>, NodeRemovalListener<K, V> {
        public boolean atStart = true;
        public Node<K, V> current;

        @Override
        public boolean hasNext() {
            if (atStart) {
                return head != null;
            }
            return (current != null) && (current.next != null);
        }

        @Override
        public Map.Entry<K, V> next() {
            if (atStart) {
                atStart = false;
                current = head;
            } else {
                current = current != null ? current.next : null;
            }
            return current;
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            if (node == current) {
                // Stepping back to the predecessor, or to the start state when the removed node
                // was head, makes the next call return the node that followed it.
                current = current.prev;
                atStart = current == null;
            }
        }
    }
}
