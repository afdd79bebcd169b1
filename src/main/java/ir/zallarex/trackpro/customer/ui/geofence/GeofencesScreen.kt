/*
 * Builds the geofence screen. One composable holds all screen state in remembered MutableState
 * holders and passes the holders themselves to the helpers (reload, toggleGeofenceEnabled,
 * removeGeofence, loadRegionBoundary, saveGeofence), which change them from the screen's coroutine
 * scope. A shape drawn on the map reaches draft and showSave through DrawCompleteCallback. A
 * boundary loaded on the province or city tab waits in pendingRegion until the user confirms it,
 * which moves it into draft. The save sheet opens once showSave is set and there is a draft or an
 * edit target. In demo mode fixed sample data replaces network calls, and toggle, delete and save
 * only set an error message.
 */
package ir.zallarex.trackpro.customer.ui.geofence

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ir.zallarex.trackpro.customer.network.CityDto
import ir.zallarex.trackpro.customer.network.GeofenceDeviceRef
import ir.zallarex.trackpro.customer.network.GeofenceDto
import ir.zallarex.trackpro.customer.network.ProvinceDto
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors

// Geofence screen: map-based tabs (area, route, province, city) and a
// manage tab listing saved fences. A drawn shape or a loaded region
// boundary opens the save sheet.
@Composable
fun GeofencesScreen(
    api: TrackProApi,
    isDemo: Boolean,
    onBack: () -> Unit,
) {
    // The holder is kept as well as the delegate because loadRegionBoundary and saveGeofence take
    // tabState. Both read and write the same value. The tab ids used here are "area", "route",
    // "province", "city" and "manage".
    val tabState = remember { mutableStateOf("area") }
    var tab by tabState
    var areaTool by remember { mutableStateOf<String?>(null) }
    // Holder-plus-delegate pairs like this one exist so that reload, toggle, remove and save can
    // write the list, loading flag and error outside composition.
    val geofencesState = remember { mutableStateOf<List<GeofenceDto>>(emptyList()) }
    val geofences by geofencesState
    // Starts true, so the manage tab shows its loading text, not the empty-list text, before the
    // first reload has run.
    val loadingState = remember { mutableStateOf(true) }
    val loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val savingState = remember { mutableStateOf(false) }
    val saving by savingState

    val provincesState = remember { mutableStateOf<List<ProvinceDto>>(emptyList()) }
    var provinces by provincesState
    var cities by remember { mutableStateOf<List<CityDto>>(emptyList()) }
    // An empty string means no province is chosen. RegionPickers disables the city field and,
    // outside demo mode, the load button while it is blank.
    val selectedProvinceState = remember { mutableStateOf("") }
    var selectedProvince by selectedProvinceState
    val selectedCityState = remember { mutableStateOf("") }
    var selectedCity by selectedCityState
    val regionLoadingState = remember { mutableStateOf(false) }
    val regionLoading by regionLoadingState
    // A fetched region boundary waiting for confirmation. When it is non-null, the confirm button
    // appears. It is cleared on a tab switch and when the province or tab effect runs again.
    val pendingRegionState = remember { mutableStateOf<GeofenceDraft?>(null) }
    var pendingRegion by pendingRegionState

    // The shape waiting to be named in the save sheet. It is filled either by DrawCompleteCallback
    // or by openSaveSheet from a confirmed region.
    val draftState = remember { mutableStateOf<GeofenceDraft?>(null) }
    var draft by draftState
    var polygonSidesInput by remember { mutableStateOf("5") }
    // The user's text is parsed and clamped. For example, "7" gives 7, "40" gives 24, "2" gives 3,
    // and "" or "abc" falls back to 5.
    val polygonSides = polygonSidesInput.toIntOrNull()?.coerceIn(3, 24) ?: 5
    // These two are counters. Only their change matters: each increment hands GeofenceDrawSurface
    // a new value on the next recomposition.
    var drawClearSignal by remember { mutableStateOf(0) }
    var confirmShapeSignal by remember { mutableStateOf(0) }
    // Set by the manage tab's edit action and cleared only when the save sheet is dismissed.
    val editTargetState = remember { mutableStateOf<GeofenceDto?>(null) }
    var editTarget by editTargetState
    val showSaveState = remember { mutableStateOf(false) }
    var showSave by showSaveState
    // The device and flattened group lists offered for assignment in the save sheet. They are
    // loaded once per isDemo value.
    var devices by remember { mutableStateOf<List<GeofenceDeviceRef>>(emptyList()) }
    var flatGroups by remember { mutableStateOf<List<FlatGroup>>(emptyList()) }

    val scope = rememberCoroutineScope()

    // The call resolves to the top-level reload overload by its six arguments, so this is not
    // recursion. It binds this screen's holders so callers need no parameters.
    fun reload() {
        reload(scope, isDemo, loadingState, errorState, api, geofencesState)
    }

    // Both assignments are needed, because the sheet is visible only when showSave is true and a
    // draft or edit target exists.
    fun openSaveSheet(d: GeofenceDraft) { draft = d; showSave = true }

    // Runs on first composition and again if isDemo changes. The steps run in order in one
    // coroutine, so the fence list is requested before provinces, devices and groups. Each lookup
    // failure becomes an empty list, and no error is shown.
    LaunchedEffect(isDemo) {
        reload()
        // With no provinces in demo mode, RegionPickers falls back to free-text fields.
        provinces = if (isDemo) emptyList() else runCatching { api.fetchGeofenceProvinces() }.getOrElse { emptyList() }
        // Demo mode offers two fixed devices, with ids 1 and 2.
        devices = if (isDemo) listOf(GeofenceDeviceRef(1, "۰۰۱"), GeofenceDeviceRef(2, "۰۰۲"))
        else runCatching { api.fetchDeviceList() }.getOrElse { emptyList() }
        flatGroups = if (isDemo) emptyList() else flattenGroups(runCatching { api.fetchGroupTree() }.getOrElse { emptyList() })
    }

    // Keyed on tab and province, so this runs again on entering the city tab as well as on a
    // province change. Either way any loaded boundary is cleared, and on the city tab the selected
    // city too, because they may belong to the previous province. Demo mode never fetches cities.
    LaunchedEffect(tab, selectedProvince) {
        if (tab == "city" && selectedProvince.isNotBlank() && !isDemo) {
            // A failed fetch leaves the city dropdown with no items.
            cities = runCatching { api.fetchGeofenceCities(selectedProvince) }.getOrElse { emptyList() }
            selectedCity = ""; pendingRegion = null
        } else pendingRegion = null
    }

    // Non-null only on the route tab. The area tab's shape comes from areaTool through activeShape
    // instead.
    val activeDrawTool = when (tab) {
        "route" -> "route"
        else -> null
    }

    // Resets everything tied to the previous tab and clears any drawn shape. The selected province
    // and city, the city list, editTarget and showSave are kept. Returning to the city tab
    // therefore reruns the city effect with the same province.
    fun switchTab(id: String) {
        tab = id
        areaTool = null
        draft = null
        pendingRegion = null
        error = null
        drawClearSignal++
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Only the manage tab draws its own backdrop here.
        if (tab == "manage") GlassBackground()
        // The manage tab gets the list scaffold, and every other tab id falls through to the map
        // scaffold.
        when (tab) {
            "manage" -> {
                GeofenceManageScaffold(
                    title = "حصار جغرافیایی",
                    isDemo = isDemo,
                    error = error,
                    onBack = onBack,
                    tab = tab,
                    onTabSelect = ::switchTab,
                ) {
                    // In demo mode, toggle and delete only set the view-only message. Otherwise
                    // the helpers receive the holders so they can refresh the list themselves.
                    ManageTab(
                        geofences = geofences,
                        loading = loading,
                        onEdit = { editTarget = it; showSave = true },
                        onToggle = { g ->
                            if (isDemo) error = "حساب دمو فقط مشاهده است"
                            else toggleGeofenceEnabled(isDemo, api, g, loadingState, errorState, geofencesState, scope)
                        },
                        onDelete = { id ->
                            if (isDemo) error = "حساب دمو فقط مشاهده است"
                            else removeGeofence(isDemo, api, id, loadingState, errorState, geofencesState, scope)
                        },
                    )
                }
            }
            else -> {
                // Map-based tabs: draw surface, area tool strip, hint overlay
                // and a drawer panel for the active tab.
                val activeShape = if (tab == "area") areaTool else null
                // On the route tab this looks up drawHints["route"]. On the area tab with, for
                // example, "polygon" selected, it looks up drawHints["polygon"]. With no tool
                // chosen, or no matching key, there is no hint and no overlay.
                val hint = when {
                    activeDrawTool != null -> GeofenceLabels.drawHints[activeDrawTool]
                    activeShape != null -> GeofenceLabels.drawHints[activeShape]
                    else -> null
                }
                // The map surface is enabled for drawing only on the area and route tabs. On the
                // province and city tabs it only shows the map.
                GeofenceMapScaffold(
                    title = "حصار جغرافیایی",
                    isDemo = isDemo,
                    error = error,
                    onBack = onBack,
                    tab = tab,
                    onTabSelect = ::switchTab,
                    map = {
                        GeofenceDrawSurface(
                            drawTool = activeDrawTool,
                            areaShapeType = if (tab == "area") activeShape else null,
                            polygonSides = polygonSides,
                            drawingEnabled = tab == "area" || tab == "route",
                            onComplete = DrawCompleteCallback(isDemo, draftState, showSaveState),
                            clearSignal = drawClearSignal,
                            confirmShapeSignal = confirmShapeSignal,
                        )
                    },
                    mapTools = {
                        if (tab == "area") {
                            // The strip's clear action drops the chosen area tool and increments
                            // the clear signal, so any half-drawn shape is removed as well.
                            GeofenceMapDrawToolStrip(areaTool, {
                                areaTool = null
                                drawClearSignal++
                            })
                        }
                    },
                    mapOverlay = {
                        if (hint != null && (activeDrawTool != null || activeShape != null)) {
                            GeofenceFloatingHint(hint, Modifier.fillMaxWidth())
                        }
                    },
                    drawer = {
                        when (tab) {
                            "area" -> GeofenceAreaPanel(
                                areaTool = areaTool,
                                onAreaToolChange = {
                                    areaTool = it
                                    drawClearSignal++
                                },
                                sidesText = polygonSidesInput,
                                onSidesChange = {
                                    polygonSidesInput = it
                                    if (areaTool == "polygon") drawClearSignal++
                                },
                                onRedraw = { drawClearSignal++ },
                                onConfirmForm = { confirmShapeSignal++ },
                            )
                            "route" -> GeofenceRoutePanel()
                            "province", "city" -> RegionPickers(
                                tab = tab,
                                provinces = provinces,
                                cities = cities,
                                selectedProvince = selectedProvince,
                                selectedCity = selectedCity,
                                regionLoading = regionLoading,
                                isDemo = isDemo,
                                onProvince = { selectedProvince = it },
                                onCity = { selectedCity = it },
                                onLoadBoundary = {
                                    if (isDemo) {
                                        // In demo mode no request is made. A fixed polygon is
                                        // used, with the tab id as the first two arguments. The
                                        // province falls back to the same name the demo field
                                        // displays when blank, so the sheet title matches what the
                                        // user saw.
                                        pendingRegion = GeofenceDraft(tab, tab, "POLYGON ((35.7 51.3, 35.7 51.5, 35.8 51.5, 35.8 51.3, 35.7 51.3))",
                                            selectedProvince.ifBlank { "تهران" }, selectedCity)
                                    } else {
                                        // Outside demo mode, the helper gets the holders so it can
                                        // read the current tab and selection, then write the
                                        // loading flag, error and pendingRegion from a coroutine.
                                        loadRegionBoundary(api, tabState, provincesState, selectedProvinceState, selectedCityState,
                                            regionLoadingState, errorState, pendingRegionState, scope)
                                    }
                                },
                                pendingReady = pendingRegion != null,
                                onConfirmDraft = { pendingRegion?.let { openSaveSheet(it) } },
                            )
                        }
                    },
                )
            }
        }

        // Save sheet for a new draft or for editing an existing geofence.
        val sheetTitle = draft?.let { draftTitle(it) }.orEmpty()
        // The title is empty when editing an existing fence without a draft. Dismissing clears
        // showSave, draft and editTarget together. In demo mode, saving sets the view-only message
        // and closes the sheet without calling saveGeofence.
        GeofenceSaveSheet(
            visible = showSave && (draft != null || editTarget != null),
            draftTitle = sheetTitle,
            editTarget = editTarget,
            devices = devices,
            groups = flatGroups,
            saving = saving,
            onDismiss = { showSave = false; draft = null; editTarget = null },
            onSave = { name, deviceIds, groupIds ->
                if (isDemo) { error = "حساب دمو فقط مشاهده است"; showSave = false; return@GeofenceSaveSheet }
                saveGeofence(isDemo, api, name, deviceIds, groupIds, savingState, editTargetState, draftState,
                    pendingRegionState, tabState, showSaveState, loadingState, errorState, geofencesState, scope)
            },
        )
    }
}

// Lists saved geofences in a scrolling column.
@Composable
private fun ManageTab(
    geofences: List<GeofenceDto>,
    loading: Boolean,
    onEdit: (GeofenceDto) -> Unit,
    onToggle: (GeofenceDto) -> Unit,
    onDelete: (Long) -> Unit,
) {
    // All rows are built eagerly with forEach, so the whole column scrolls rather than using a
    // lazy list.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The header count is the current list size, which is zero while the first load is still
        // running.
        GeofenceListHeader(count = geofences.size)
        // Loading is checked first, so the empty-list message shows only after loading has
        // finished.
        if (loading) {
            Text("در حال بارگذاری…", color = TrackProColors.TextMuted, style = MaterialTheme.typography.bodySmall)
        } else if (geofences.isEmpty()) {
            Text("هنوز حصاری ندارید. از تب محدوده یا استان یک حصار بسازید.", color = TrackProColors.TextMuted, style = MaterialTheme.typography.bodySmall)
        } else {
            geofences.forEach { g ->
                val sub = buildString {
                    // For example, the demo province fence gives the province type label followed
                    // by " · تهران". An area fence also gets " · " plus its shape label. A city is
                    // appended after " / ".
                    append(GeofenceLabels.fenceTypeLabel(g.fenceType))
                    if (g.fenceType == "area") append(" · ${GeofenceLabels.shapeLabel(g.shape)}")
                    if (g.province.isNotBlank()) append(" · ${g.province}")
                    if (g.city.isNotBlank()) append(" / ${g.city}")
                }
                // Delete passes only the id, while edit and toggle pass the whole fence.
                GeofenceListItem(
                    title = g.name, subtitle = sub, enabled = g.enabled,
                    onEdit = { onEdit(g) }, onToggle = { onToggle(g) }, onDelete = { onDelete(g.id) },
                )
            }
        }
        // Adds bottom padding below the last row inside the scrolling column.
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Draws the picker panel for the province and city tabs. In demo mode with no province list, it
 * shows editable text fields. Otherwise it shows read-only dropdowns that change only when an item
 * is picked. The city field appears only on the city tab and stays disabled until a province is
 * chosen. A load button fetches the boundary, and a confirm button appears once pendingReady is
 * true. The dropdown expanded flags are local to this composable.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RegionPickers(
    tab: String,
    provinces: List<ProvinceDto>,
    cities: List<CityDto>,
    selectedProvince: String,
    selectedCity: String,
    regionLoading: Boolean,
    isDemo: Boolean,
    onProvince: (String) -> Unit,
    onCity: (String) -> Unit,
    onLoadBoundary: () -> Unit,
    pendingReady: Boolean,
    onConfirmDraft: () -> Unit,
) {
    var provinceExpanded by remember { mutableStateOf(false) }
    var cityExpanded by remember { mutableStateOf(false) }
    // The title depends on whether this is the province tab or the city tab.
    val title = if (tab == "province") "انتخاب استان" else "انتخاب شهر"
    Text(title, color = TrackProColors.TextPrimary, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
    Spacer(Modifier.height(8.dp))

    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = TrackProColors.TextPrimary, unfocusedTextColor = TrackProColors.TextPrimary,
        cursorColor = TrackProColors.Pink,
        focusedBorderColor = TrackProColors.Pink.copy(alpha = 0.55f), unfocusedBorderColor = Color.White.copy(alpha = 0.12f),
        focusedLabelColor = TrackProColors.TextMuted, unfocusedLabelColor = TrackProColors.TextMuted,
    )

    // Typed text goes straight to onProvince or onCity. Because a blank value is displayed as the
    // default name, clearing a field shows that default again.
    if (isDemo && provinces.isEmpty()) {
        OutlinedTextField(value = selectedProvince.ifBlank { "تهران" }, onValueChange = onProvince,
            modifier = Modifier.fillMaxWidth(), label = { Text("استان (دمو)") }, shape = RoundedCornerShape(12.dp), colors = fieldColors)
        if (tab == "city") {
            Spacer(Modifier.height(8.dp))
            OutlinedTextField(value = selectedCity.ifBlank { "تهران" }, onValueChange = onCity,
                modifier = Modifier.fillMaxWidth(), label = { Text("شهر (دمو)") }, shape = RoundedCornerShape(12.dp), colors = fieldColors)
        }
    } else {
        ExposedDropdownMenuBox(expanded = provinceExpanded, onExpandedChange = { provinceExpanded = it }) {
            OutlinedTextField(
                value = selectedProvince, onValueChange = {}, modifier = Modifier.menuAnchor().fillMaxWidth(),
                readOnly = true, label = { Text("استان") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = provinceExpanded) },
                shape = RoundedCornerShape(12.dp), colors = fieldColors,
            )
            ExposedDropdownMenu(expanded = provinceExpanded, onDismissRequest = { provinceExpanded = false }) {
                provinces.forEach { p ->
                    DropdownMenuItem(
                        text = { Text(p.name) },
                        onClick = {
                            onProvince(p.name)
                            provinceExpanded = false
                        },
                    )
                }
            }
        }
        if (tab == "city") {
            Spacer(Modifier.height(8.dp))
            // The city items come from the list the screen's effect fetched for the selected
            // province. In demo mode that list is not fetched.
            ExposedDropdownMenuBox(expanded = cityExpanded, onExpandedChange = { cityExpanded = it }) {
                OutlinedTextField(
                    value = selectedCity, onValueChange = {}, modifier = Modifier.menuAnchor().fillMaxWidth(),
                    enabled = selectedProvince.isNotBlank(), readOnly = true, label = { Text("شهر") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = cityExpanded) },
                    shape = RoundedCornerShape(12.dp), colors = fieldColors,
                )
                ExposedDropdownMenu(expanded = cityExpanded, onDismissRequest = { cityExpanded = false }) {
                    cities.forEach { c ->
                        DropdownMenuItem(
                            text = { Text(c.name) },
                            onClick = {
                                onCity(c.name)
                                cityExpanded = false
                            },
                        )
                    }
                }
            }
        }
    }
    Spacer(Modifier.height(12.dp))
    // Because && binds tighter than ||, the city tab needs both a province and a city, unless in
    // demo mode. The province tab needs only a province. For example, on the city tab with a
    // province but no city, the button is disabled outside demo mode.
    val canLoad = if (tab == "province") selectedProvince.isNotBlank() || isDemo
        else (selectedProvince.isNotBlank() && selectedCity.isNotBlank() || isDemo)
    // Disabled while a boundary is loading, so a second request cannot start until the first
    // finishes.
    TextButton(onClick = onLoadBoundary, modifier = Modifier.fillMaxWidth(), enabled = canLoad && !regionLoading) {
        Text(
            when {
                regionLoading -> "در حال بارگذاری…"
                tab == "province" -> "نمایش مرز استان"
                else -> "نمایش مرز شهر"
            },
            color = TrackProColors.Pink,
        )
    }
    // Shown only once a boundary is waiting. Pressing it opens the save sheet with that boundary
    // as the draft.
    if (pendingReady) {
        TextButton(onClick = onConfirmDraft, modifier = Modifier.fillMaxWidth()) {
            Text("تأیید و نام‌گذاری", color = TrackProColors.TextPrimary)
        }
    }
}

/**
 * Fixed sample fences for demo mode: an enabled area circle assigned to device 1, and an enabled
 * province fence for تهران.
 */
internal fun demoList(): List<GeofenceDto> = listOf(
    GeofenceDto(1, "محدوده انبار", enabled = true, fenceType = "area", shape = "circle",
        devices = listOf(GeofenceDeviceRef(1, "۰۰۱"))),
    GeofenceDto(2, "تهران", enabled = true, fenceType = "province", shape = "province", province = "تهران"),
)

/**
 * Picks the save sheet heading from the draft's fence type. Province and city titles use their
 * names, and the route title is fixed text. Any other type, including "area", falls back to the
 * shape label.
 */
private fun draftTitle(d: GeofenceDraft): String = when (d.fenceType) {
    "province" -> "استان ${d.province}"
    "city" -> "شهر ${d.city}"
    "route" -> "مسیر تردد (۲۰ متر حاشیه)"
    else -> "محدوده ${GeofenceLabels.shapeLabel(d.shape)}"
}
