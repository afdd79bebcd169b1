package ir.zallarex.trackpro.customer.network

/**
 * One city of a province, as the region pickers list it; only the name is read.
 */
data class CityDto(
    val name: String,
)
