package ir.zallarex.trackpro.customer.ui.geofence

/**
 * Visible to the geofence files of this module; province and city default empty.
 */
internal data class GeofenceDraft(
  val fenceType: String,
  val shape: String,
  val area: String,
  val province: String = "",
  val city: String = "",
  val polylineDistance: Double? = null,
)
