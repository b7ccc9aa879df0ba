/*
 * An incomplete state with no node list, reported as either active or new.
 */
package continuation

public class EmptyState(@JvmField val active: Boolean) : Incomplete {
    override val isActive: Boolean get() = active
    override val node: NodeList? get() = null
    override fun toString(): String = "Empty{${if (isActive) "Active" else "New"}}"
}
