/*
 * Wraps an optional list of top-level group tree nodes, defaulting to null.
 */
package ir.zallarex.trackpro.customer.network

data class GroupTreePayload(val tree: List<GroupTreeNode>? = null)
