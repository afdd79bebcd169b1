package ir.zallarex.trackpro.customer.ui.geofence

/**
 * Drag state of the shape editor, shared by the geofence files of this module.
 */
internal enum class DragMode {
  None,
  Move,
  Resize,
}
