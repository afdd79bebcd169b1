/*
 * Carries a drawn fence's type, shape, area and optional polyline distance.
 */
package ir.zallarex.trackpro.customer.ui.geofence

data class GeofenceDrawResult(
  val fenceType: String,
  val shape: String,
  val area: String,
  val polylineDistance: Double? = null,
)
