package ir.zallarex.trackpro.customer.ui.geofence

/**
 * Private top-level, so only this file can use it.
 */
private enum class DragMode {
  None,
  Move,
  Resize,
}
