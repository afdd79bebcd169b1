package ir.zallarex.trackpro.customer.ui.shell

/** Top-level app routes for the customer shell. */
enum class CustomerRoute { Home, DeviceTree, More, Reports, Support, Geofences, Playback }
