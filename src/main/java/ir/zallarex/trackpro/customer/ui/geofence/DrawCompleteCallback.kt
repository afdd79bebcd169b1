/*
 * Wraps onDrawComplete as a (GeofenceDrawResult) -> Unit, binding the demo flag, draft state and
 * showSave state that it passes along with each result.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.runtime.MutableState

internal class DrawCompleteCallback(
    private val isDemo: Boolean,
    private val draft: MutableState<GeofenceDraft?>,
    private val showSave: MutableState<Boolean>
) : (GeofenceDrawResult) -> Unit {
    override fun invoke(result: GeofenceDrawResult) {
        onDrawComplete(isDemo, draft, showSave, result)
    }
}
