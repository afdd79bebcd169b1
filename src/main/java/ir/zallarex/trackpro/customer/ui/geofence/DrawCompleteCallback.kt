package ir.zallarex.trackpro.customer.ui.geofence

internal class DrawCompleteCallback(
    private val isDemo: Boolean,
    private val draft: androidx.compose.runtime.MutableState<GeofenceDraft?>,
    private val showSave: androidx.compose.runtime.MutableState<Boolean>
) : Function1<GeofenceDrawResult, Unit> {
    /**
     * Each draw result goes to onDrawComplete along with the captured flag and state holders.
     */
    override fun invoke(result: GeofenceDrawResult) {
        onDrawComplete(isDemo, draft, showSave, result)
    }
}
