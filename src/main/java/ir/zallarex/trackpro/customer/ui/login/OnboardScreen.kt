package ir.zallarex.trackpro.customer.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import ir.zallarex.trackpro.customer.network.OnboardDraftBody
import ir.zallarex.trackpro.customer.network.TrackProApi
import ir.zallarex.trackpro.customer.ui.components.GlassBackground
import ir.zallarex.trackpro.customer.ui.components.TrackProGradientTitle
import ir.zallarex.trackpro.customer.ui.theme.TrackProColors
import kotlinx.coroutines.launch

/**
 * Profile form shown while the server says onboard_required: prefilled from the onboard status,
 * with phone verification, draft saving and completion; onComplete runs once completion succeeds.
 */
@Composable
fun OnboardScreen(api: TrackProApi, onComplete: () -> Unit) {
    var firstName by remember { mutableStateOf("") }
    var lastName by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var province by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var orgCode by remember { mutableStateOf("") }
    var nationalId by remember { mutableStateOf("") }
    var deviceSim by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var job by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var codeSent by remember { mutableStateOf(false) }
    var phoneVerified by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var notice by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        runCatching { api.fetchOnboardStatus() }
            .onSuccess { s ->
                firstName = s.firstName.orEmpty()
                lastName = s.lastName.orEmpty()
                phone = s.phone.orEmpty()
                province = s.province.orEmpty()
                city = s.city.orEmpty()
                orgCode = s.orgCode.orEmpty()
                nationalId = s.nationalId.orEmpty()
                deviceSim = s.deviceSim.orEmpty()
                address = s.address.orEmpty()
                job = s.job.orEmpty()
                phoneVerified = s.phoneVerified
            }
            .onFailure { error = it.message }
    }

    fun body() = OnboardDraftBody(
        firstName = firstName,
        lastName = lastName,
        phone = phone,
        province = province,
        city = city,
        orgCode = orgCode,
        nationalId = nationalId,
        deviceSim = deviceSim,
        address = address,
        job = job,
    )

    // Runs one call on the composition scope; its message, or the failure's, replaces the last one.
    fun runCall(done: String?, call: () -> Unit) {
        scope.launch {
            loading = true
            error = null
            notice = null
            runCatching(call)
                .onSuccess { notice = done }
                .onFailure { error = it.message }
            loading = false
        }
    }

    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Box(modifier = Modifier.fillMaxSize()) {
            GlassBackground()
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
            ) {
                PanelLoginCard {
                    TrackProGradientTitle("تکمیل پروفایل")
                    Text(
                        "پیش از ادامه، مشخصات خود را کامل و شماره موبایل را تأیید کنید.",
                        style = MaterialTheme.typography.bodySmall,
                        color = TrackProColors.TextMuted,
                        modifier = Modifier.padding(bottom = 12.dp),
                    )
                    error?.let { PanelErrorBanner(it) }
                    notice?.let {
                        Text(it, color = TrackProColors.MapRoute, style = MaterialTheme.typography.bodySmall)
                    }
                    PanelFormField("نام", firstName, { firstName = it }, !loading)
                    PanelFormField("نام خانوادگی", lastName, { lastName = it }, !loading)
                    PanelFormField("کد ملی", nationalId, { nationalId = it }, !loading,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                    PanelFormField("استان", province, { province = it }, !loading)
                    PanelFormField("شهر", city, { city = it }, !loading)
                    PanelFormField("سیم‌کارت دستگاه", deviceSim, { deviceSim = it }, !loading,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
                    PanelFormField("کد سازمان (اختیاری)", orgCode, { orgCode = it }, !loading)
                    PanelFormField("آدرس (اختیاری)", address, { address = it }, !loading)
                    PanelFormField("شغل (اختیاری)", job, { job = it }, !loading)
                    // A changed phone number has to be verified again.
                    PanelFormField(
                        label = "شماره موبایل",
                        value = phone,
                        onValueChange = { phone = it; phoneVerified = false; codeSent = false },
                        enabled = !loading,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    )
                    if (phoneVerified) {
                        Text(
                            "شماره موبایل تأیید شد",
                            color = TrackProColors.MapRoute,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    } else if (!codeSent) {
                        OutlinedButton(
                            onClick = { runCall("کد تأیید ارسال شد") { api.sendOnboardOtp(phone); codeSent = true } },
                            enabled = !loading,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("ارسال کد تأیید") }
                    } else {
                        PanelFormField("کد تأیید", code, { code = it }, !loading,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                        OutlinedButton(
                            onClick = { runCall(null) { api.verifyOnboardOtp(phone, code); phoneVerified = true } },
                            enabled = !loading,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("تأیید کد") }
                    }
                    Row(
                        modifier = Modifier.padding(top = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        OutlinedButton(
                            onClick = { runCall("پیش‌نویس ذخیره شد") { api.saveOnboardingDraft(body()) } },
                            enabled = !loading,
                            modifier = Modifier.weight(1f),
                        ) { Text("ذخیره پیش‌نویس") }
                        Button(
                            onClick = { runCall(null) { api.completeOnboarding(body()); onComplete() } },
                            enabled = !loading,
                            modifier = Modifier.weight(1f),
                        ) { Text("ثبت و ادامه") }
                    }
                }
            }
        }
    }
}
