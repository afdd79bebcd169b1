package ir.zallarex.trackpro.customer.ui.geofence

/**
 * An area shape the area tab offers: id is the shape type the draw surface takes, label the chip text.
 */
data class AreaTool(val id: String, val label: String)
