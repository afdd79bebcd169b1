/*
 * Moshi-mapped province whose city count defaults to zero when absent.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

data class ProvinceDto(
    val id: String,
    val name: String,
    @Json(name = "cityCount") val cityCount: Int = 0
)
