/*
 * Region boundary where only the area text is required; other fields default to null.
 */
package ir.zallarex.trackpro.customer.network

data class RegionBoundaryDto(
    val name: String? = null,
    val province: String? = null,
    val city: String? = null,
    val area: String
)
