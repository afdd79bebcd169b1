/*
 * Maps geofence codes to display text through fixed tab and area-tool lists, per-code drawing
 * hints, and lookups for type and shape labels.
 */
package ir.zallarex.trackpro.customer.ui.geofence

object GeofenceLabels {
  /**
   * Entries keep this order, and their codes match those fenceTypeLabel knows, except manage.
   */
  val mainTabs: List<MainTab> =
    listOf(
      MainTab("area", "محدوده", "محدوده"),
      MainTab("route", "مسیر", "مسیر تردد"),
      MainTab("city", "شهر", "شهر"),
      MainTab("province", "استان", "استان"),
      MainTab("manage", "لیست", "حصارهای تعریف‌شده"),
    )

  val areaShapes: List<AreaTool> =
    listOf(
      AreaTool("circle", "دایره"),
      AreaTool("rectangle", "مستطیل (طول و عرض)"),
      AreaTool("polygon", "چندضلعی"),
      AreaTool("freehand", "دستی (آزاد)"),
    )

  /**
   * Keyed by the area tool codes plus route, so a code with no entry gets null from the map.
   */
  val drawHints: Map<String, String> =
    mapOf(
      "circle" to "شکل روی نقشه است؛ وسط را بکشید تا جابه‌جا شود — نقطه کناری را برای اندازه",
      "rectangle" to "گوشه پایین را بکشید تا طول و عرض عوض شود؛ داخل شکل را بکشید تا جابه‌جا شود",
      "polygon" to "پس از تعیین تعداد ضلع، شکل را جابه‌جا کنید یا نقطه بالایی را برای بزرگ‌نمایی بکشید",
      "freehand" to "انگشت را روی نقشه بکشید تا محدوده آزاد بسازید",
      "route" to "مبدأ و مقصد مسیر را روی نقشه بزنید",
    )

  /**
   * An unknown code returns unchanged, so manage yields manage.
   */
  fun fenceTypeLabel(type: String): String = when (type) {
    "area" -> "محدوده"
    "city" -> "شهر"
    "province" -> "استان"
    "route" -> "مسیر"
    else -> type
  }

  /**
   * Rectangle and square share one label, and an unknown shape is returned as given.
   */
  fun shapeLabel(shape: String): String = when (shape) {
    "circle" -> "دایره"
    "rectangle", "square" -> "مستطیل"
    "polygon" -> "چندضلعی"
    "freehand" -> "دستی"
    "route" -> "مسیر"
    "city" -> "شهر"
    "province" -> "استان"
    else -> shape
  }
}
