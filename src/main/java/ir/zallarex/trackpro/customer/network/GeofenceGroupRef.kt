package ir.zallarex.trackpro.customer.network

/** گروه ژئوفنس */
data class GeofenceGroupRef(
    val id: Long,
    val name: String? = null,
)
