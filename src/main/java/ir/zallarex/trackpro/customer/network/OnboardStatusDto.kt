/*
 * Holds an onboarding profile status for Moshi, which maps the snake_case JSON keys named in @Json
 * to camelCase properties; properties without @Json use their own names as keys.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Json

/**
 * Every property has a default: null for each string, false for phoneVerified.
 */
data class OnboardStatusDto(
    val serial: String? = null,
    @Json(name = "first_name") val firstName: String? = null,
    @Json(name = "last_name") val lastName: String? = null,
    val phone: String? = null,
    @Json(name = "phone_verified") val phoneVerified: Boolean = false,
    val province: String? = null,
    val city: String? = null,
    @Json(name = "national_id") val nationalId: String? = null,
    @Json(name = "device_sim") val deviceSim: String? = null,
    val address: String? = null,
    val job: String? = null,
    @Json(name = "org_code") val orgCode: String? = null,
    @Json(name = "login_username") val loginUsername: String? = null,
)
