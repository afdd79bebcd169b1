package ir.zallarex.trackpro.customer.ui.geofence

/**
 * Private top-level, visible to this file only; province and city default empty.
 */
private data class GeofenceDraft(
  val fenceType: String,
  val shape: String,
  val area: String,
  val province: String = "",
  val city: String = "",
  val polylineDistance: Double? = null,
)
