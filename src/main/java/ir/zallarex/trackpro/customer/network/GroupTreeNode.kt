package ir.zallarex.trackpro.customer.network

/** درخت گروه‌ها */
data class GroupTreeNode(
    val id: Long,
    val name: String,
    val children: List<GroupTreeNode>? = null,
)
