/*
 * Holds a group's id, name and nesting depth as one value.
 */
package ir.zallarex.trackpro.customer.ui.geofence

data class FlatGroup(
  val id: Long,
  val name: String,
  val depth: Int,
)
