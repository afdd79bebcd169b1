/*
 * Holds a snapshot of the region selector's values, callbacks and changed and defaults ints, and
 * replays them into recomposeRegionSelector when invoked with a Composer.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.runtime.Composer
import ir.zallarex.trackpro.customer.network.ProvinceDto

// Re-runs the region selector part of the geofences screen when Compose restarts its group.
class RegionSelectorRecomposer(
    private val tab: String,
    private val provinces: List<ProvinceDto>,
    private val cities: List<String>,
    private val selectedProvince: String,
    private val selectedCity: String,
    private val regionLoading: Boolean,
    private val hasPendingRegion: Boolean,
    private val onProvinceSelected: (String) -> Unit,
    private val onCitySelected: (String) -> Unit,
    private val onLoadRegion: () -> Unit,
    private val saving: Boolean,
    private val onSave: () -> Unit,
    private val changed: Int,
    private val defaults: Int
) : (Composer, Int) -> Unit {
    /**
     * force is passed through alongside changed, and the stored snapshot is reused, so a restart
     * redraws with the values captured when this object was built.
     */
    override fun invoke(composer: Composer, force: Int) {
        recomposeRegionSelector(tab, provinces, cities, selectedProvince, selectedCity, regionLoading, hasPendingRegion, onProvinceSelected, onCitySelected, onLoadRegion, saving, onSave, changed, defaults, composer, force)
    }
}
