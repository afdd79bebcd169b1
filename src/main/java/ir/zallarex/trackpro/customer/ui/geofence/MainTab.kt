/*
 * Value holder for a tab: an id plus short and full labels.
 */
package ir.zallarex.trackpro.customer.ui.geofence

data class MainTab(val id: String, val shortLabel: String, val label: String)
