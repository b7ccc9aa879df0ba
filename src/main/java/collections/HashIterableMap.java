/*
 * Adds a HashMap from key to list node on top of the linked map, so lookups, putIfAbsent and
 * remove find nodes without walking the list, while insertion order still lives in the linked
 * nodes.
 */
package collections;

import java.util.HashMap;
import java.util.Map;

public class HashIterableMap<K, V> extends IterableLinkedMap<K, V> {

    public HashMap<K, Node<K, V>> index = new HashMap<>();

    public boolean contains(K key) {
        return index.containsKey(key);
    }

    @Override
    public Node<K, V> findNode(K key) {
        return index.get(key);
    }

    @Override
    public V putIfAbsent(K key, V val) {
        Node<K, V> current = findNode(key);
        if (current != null) {
            return current.value;
        }
        Node<K, V> newNode = appendNode(key, val);
        index.put(key, newNode);
        return null;
    }

    @Override
    public V remove(K key) {
        // super.remove looks the node up through the overridden findNode, so the index entry must
        // stay in place until after the unlink.
        V removedValue = super.remove(key);
        index.remove(key);
        return removedValue;
    }

    /** The entry added just before k's; null for the first key or a key not in the map. */
    public Map.Entry<K, V> getPreviousEntry(K k) {
        return contains(k) ? index.get(k).prev : null;
    }
}
