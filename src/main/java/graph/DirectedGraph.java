/*
 * Directed graph over arbitrary nodes, with depth-first topological ordering and cycle detection.
 * Nodes must be added with addNode before addEdge can link them. Each node maps to a lazily
 * created list of its outgoing targets, and these lists are drawn from a small pool and returned
 * to it by clear so they can be reused. topologicalSort reuses the same result and path-tracking
 * collections on every call.
 */
package graph;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class DirectedGraph<T> {
    /**
     * A null value means the node exists but has no outgoing edges yet.
     */
    public final SimpleArrayMap<T, ArrayList<T>> graph = new SimpleArrayMap<>();
    public final ArrayList<T> sortResult = new ArrayList<>();
    public final HashSet<T> visitedSet = new HashSet<>();
    /**
     * Holds up to ten emptied edge lists for reuse after clear.
     */
    public final Pools.Pool<ArrayList<T>> pool = new Pools.SimplePool<>(10);

    public void addEdge(T node, T target) {
        // Both ends must already be nodes, so an edge never names a node missing from the key set.
        if (!this.graph.containsKey(node) || !this.graph.containsKey(target)) {
            throw new IllegalArgumentException("All nodes must be present in the graph before being added as an edge");
        }
        ArrayList<T> edges = this.graph.get(node);
        if (edges == null) {
            edges = obtainList();
            this.graph.put(node, edges);
        }
        edges.add(target);
    }

    public void addNode(T t) {
        if (!this.graph.containsKey(t)) {
            this.graph.put(t, null);
        }
    }

    public void clear() {
        int size = this.graph.size();
        for (int i = 0; i < size; i++) {
            ArrayList<T> edges = this.graph.valueAt(i);
            if (edges != null) {
                recycleList(edges);
            }
        }
        this.graph.clear();
    }

    public boolean containsNode(T t) {
        return this.graph.containsKey(t);
    }

    // Depth-first visit; a node seen again while still on the path means a cycle
    public final void visit(T node, ArrayList<T> result, HashSet<T> visiting) {
        // Post-order: a node joins result only after all its targets have joined. For A→B→C the
        // order is C, B, A.
        if (result.contains(node)) {
            return;
        }
        if (visiting.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visiting.add(node);
        ArrayList<T> edges = this.graph.get(node);
        if (edges != null) {
            int size = edges.size();
            for (int i = 0; i < size; i++) {
                visit(edges.get(i), result, visiting);
            }
        }
        // Removing the node after its subtree lets a node reached by two paths (a diamond) pass
        // without being taken for a cycle.
        visiting.remove(node);
        result.add(node);
    }

    public final ArrayList<T> obtainList() {
        ArrayList<T> list = this.pool.acquire();
        return list == null ? new ArrayList<>() : list;
    }

    public List getEdges(T node) {
        return this.graph.get(node);
    }

    public List<T> getPredecessors(T node) {
        ArrayList<T> result = null;
        int size = this.graph.size();
        for (int i = 0; i < size; i++) {
            ArrayList<T> list = this.graph.valueAt(i);
            if (list != null && list.contains(node)) {
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add(this.graph.keyAt(i));
            }
        }
        // Returns null, not an empty list, when no node has an edge to this one.
        return result;
    }

    public ArrayList<T> topologicalSort() {
        this.sortResult.clear();
        this.visitedSet.clear();
        int size = this.graph.size();
        for (int i = 0; i < size; i++) {
            visit(this.graph.keyAt(i), this.sortResult, this.visitedSet);
        }
        // The same list object is cleared and refilled on the next call, so keep a copy if the
        // result must be held.
        return this.sortResult;
    }

    public boolean hasIncoming(T node) {
        int size = this.graph.size();
        for (int i = 0; i < size; i++) {
            ArrayList<T> list = this.graph.valueAt(i);
            if (list != null && list.contains(node)) {
                return true;
            }
        }
        return false;
    }

    public final void recycleList(ArrayList<T> list) {
        list.clear();
        this.pool.release(list);
    }
}
