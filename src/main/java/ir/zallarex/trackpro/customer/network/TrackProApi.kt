/*
 * Wraps the TrackPro HTTP API in blocking calls: each public method builds a JSON body or path,
 * goes through get, post, put or delete, and maps the reply to a Kotlin type with Moshi. Those
 * helpers build the request, add a bearer token from tokenProvider when it gives one, and pass it
 * to execute on one shared OkHttpClient. execute returns the body on a 2xx status and otherwise
 * throws the IOException that parseApiError builds from it.
 */
package ir.zallarex.trackpro.customer.network

import com.squareup.moshi.Moshi
import ir.zallarex.trackpro.customer.BuildConfig
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.net.URLEncoder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * tokenProvider is asked again on every request, so a token stored after login is used at once; a
 * null result sends the request without an Authorization header.
 */
class TrackProApi(private val tokenProvider: () -> String?) {
    private val client = OkHttpClient()
    /**
     * KotlinJsonAdapterFactory lets Moshi use the data classes' constructor defaults and
     * nullability; a missing non-null field with no default makes fromJson throw instead of
     * returning null.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    private fun url(path: String): String {
        // The base is trimmed and the path gets one leading slash, so "tickets" and "/tickets"
        // both give ".../api/tickets".
        // The system property trackpro.api.base, when set, points runs and tests at another server.
        val base = (System.getProperty("trackpro.api.base") ?: BuildConfig.API_BASE_URL).trimEnd('/')
        val p = if (path.startsWith("/")) path else "/$path"
        return "$base$p"
    }

    fun loginWithPassword(login: String, password: String): AuthResponse {
        val body = JSONObject().put("login", login).put("password", password).toString()
        val text = post("/mobile/v1/auth/login", body, auth = false)
        // fromJson gives null only for a literal JSON null body; that case, here and in each
        // similar method below, becomes an IOException with a fixed message.
        return moshi.adapter(AuthResponse::class.java).fromJson(text)
            ?: throw IOException("پاسخ نامعتبر")
    }

    fun fetchMe(): SessionUserDto {
        val text = get("/mobile/v1/auth/me")
        return moshi.adapter(SessionUserDto::class.java).fromJson(text)
            ?: throw IOException("پاسخ نامعتبر")
    }

    fun sendOtp(phone: String) {
        post("/mobile/v1/auth/otp/send", JSONObject().put("phone", phone).toString(), auth = false)
    }

    fun verifyOtp(phone: String, code: String): AuthResponse {
        val text = post(
            "/mobile/v1/auth/otp/verify",
            JSONObject().put("phone", phone).put("code", code).toString(),
            auth = false
        )
        return moshi.adapter(AuthResponse::class.java).fromJson(text)
            ?: throw IOException("پاسخ نامعتبر")
    }

    fun fetchOnboardStatus(): OnboardStatusDto {
        val text = get("/onboard/status")
        return moshi.adapter(OnboardStatusDto::class.java).fromJson(text)
            ?: throw IOException("پاسخ نامعتبر")
    }

    fun saveOnboardingDraft(body: OnboardDraftBody) {
        val json = moshi.adapter(OnboardDraftBody::class.java).toJson(body)
        post("/onboard/draft", json, auth = true)
    }

    fun completeOnboarding(body: OnboardDraftBody) {
        val json = moshi.adapter(OnboardDraftBody::class.java).toJson(body)
        post("/onboard/complete", json, auth = true)
    }

    fun sendOnboardOtp(phone: String) {
        post("/onboard/otp/send", JSONObject().put("phone", phone).toString(), auth = true)
    }

    fun verifyOnboardOtp(phone: String, code: String) {
        post(
            "/onboard/otp/verify",
            JSONObject().put("phone", phone).put("code", code).toString(),
            auth = true
        )
    }

    fun changePassword(body: ChangePasswordBody): SessionUserDto {
        val json = moshi.adapter(ChangePasswordBody::class.java).toJson(body)
        // The password change goes out as PUT, and the server's reply is read as the updated
        // session user.
        val res = put("/account/password", json)
        return moshi.adapter(SessionUserDto::class.java).fromJson(res)
            ?: throw IOException("پاسخ نامعتبر")
    }

    /**
     * Returns the raw body of the same endpoint that fetchDeviceData and fetchDeviceList parse
     * into other shapes.
     */
    fun fetchDevicesJson(): String = get("/devices/data")

    fun fetchDeviceData(): DeviceDataResponse {
        val text = get("/devices/data")
        // Unlike most fetches, a JSON null body yields a default DeviceDataResponse instead of an
        // error.
        return moshi.adapter(DeviceDataResponse::class.java).fromJson(text)
            ?: DeviceDataResponse()
    }

    fun fetchTickets(): List<TicketDto> {
        val text = get("/tickets")
        // Reading as an array and converting turns a null body into an empty list; a body that is
        // a JSON object rather than an array makes Moshi throw.
        val arr = moshi.adapter(Array<TicketDto>::class.java).fromJson(text)
        return arr?.toList() ?: emptyList()
    }

    fun createTicket(req: CreateTicketRequest): CreateTicketResponse {
        val json = moshi.adapter(CreateTicketRequest::class.java).toJson(req)
        val text = post("/tickets", json, auth = true)
        return moshi.adapter(CreateTicketResponse::class.java).fromJson(text)
            ?: throw IOException("پاسخ نامعتبر")
    }

    fun fetchTicket(id: Long): TicketDetailDto {
        val text = get("/tickets/$id")
        return moshi.adapter(TicketDetailDto::class.java).fromJson(text)
            ?: throw IOException("پاسخ نامعتبر")
    }

    fun postTicketReply(ticketId: Long, bodyText: String): TicketReplyDto {
        val json = moshi.adapter(TicketReplyRequest::class.java).toJson(TicketReplyRequest(bodyText))
        val res = post("/tickets/$ticketId/replies", json, auth = true)
        return moshi.adapter(TicketReplyDto::class.java).fromJson(res)
            ?: throw IOException("پاسخ نامعتبر")
    }

    fun closeTicket(ticketId: Long): TicketDetailDto {
        // The close endpoint takes no fields, but POST needs a body, so an empty JSON object is
        // sent.
        val res = post("/tickets/$ticketId/close", "{}", auth = true)
        return moshi.adapter(TicketDetailDto::class.java).fromJson(res)
            ?: throw IOException("پاسخ نامعتبر")
    }

    fun fetchGeofences(): List<GeofenceDto> {
        val text = get("/geofences")
        val arr = moshi.adapter(Array<GeofenceDto>::class.java).fromJson(text)
        return arr?.toList() ?: emptyList()
    }

    fun createGeofence(body: CreateGeofenceBody) {
        val json = moshi.adapter(CreateGeofenceBody::class.java).toJson(body)
        post("/geofences", json, auth = true)
    }

    fun updateGeofence(id: Long, body: UpdateGeofenceBody) {
        val json = moshi.adapter(UpdateGeofenceBody::class.java).toJson(body)
        // The PUT reply is discarded; only a failing status matters, and execute throws for it.
        put("/geofences/$id", json)
    }

    fun deleteGeofence(id: Long) {
        delete("/geofences/$id")
    }

    fun fetchGeofenceProvinces(): List<ProvinceDto> {
        val text = get("/geofences/regions/provinces")
        val arr = moshi.adapter(Array<ProvinceDto>::class.java).fromJson(text)
        return arr?.toList() ?: emptyList()
    }

    fun fetchGeofenceCities(province: String): List<CityDto> {
        // URLEncoder form-encodes the name in UTF-8, so a space becomes + and non-ASCII letters
        // become %XX bytes, which keeps the query well-formed.
        val q = URLEncoder.encode(province, Charsets.UTF_8.name())
        val text = get("/geofences/regions/cities?province=$q")
        val arr = moshi.adapter(Array<CityDto>::class.java).fromJson(text)
        return arr?.toList() ?: emptyList()
    }

    fun fetchProvinceBoundary(provinceId: String): RegionBoundaryDto {
        val q = URLEncoder.encode(provinceId, Charsets.UTF_8.name())
        val text = get("/geofences/regions/province/$q")
        return moshi.adapter(RegionBoundaryDto::class.java).fromJson(text)
            ?: throw IOException("پاسخ نامعتبر")
    }

    fun fetchCityBoundary(province: String, city: String): RegionBoundaryDto {
        val p = URLEncoder.encode(province, Charsets.UTF_8.name())
        val c = URLEncoder.encode(city, Charsets.UTF_8.name())
        // Both values are encoded separately so that a name containing & or = can't split the
        // query: "a b&c" becomes "a+b%26c".
        val text = get("/geofences/regions/city?province=$p&city=$c")
        return moshi.adapter(RegionBoundaryDto::class.java).fromJson(text)
            ?: throw IOException("پاسخ نامعتبر")
    }

    fun fetchDeviceList(): List<GeofenceDeviceRef> {
        val text = get("/devices/data")
        // Only the devices list of the payload is kept; a null body or null devices gives an empty
        // list.
        val payload = moshi.adapter(DeviceDataPayload::class.java).fromJson(text)
        return payload?.devices ?: emptyList()
    }

    fun fetchGroupTree(): List<GroupTreeNode> {
        val text = get("/groups/tree")
        val payload = moshi.adapter(GroupTreePayload::class.java).fromJson(text)
        return payload?.tree ?: emptyList()
    }

    private fun get(path: String): String {
        // GET requests always carry the token when one is available; unlike post, this helper has
        // no auth switch.
        val req = Request.Builder().url(url(path)).get().applyAuthIfAny().build()
        return execute(req)
    }

    /**
     * auth defaults to true; the login and OTP endpoints pass false, so no Authorization header is
     * added even when a token exists.
     */
    private fun post(path: String, json: String, auth: Boolean = true): String {
        val builder = Request.Builder().url(url(path))
            .post(json.toRequestBody(jsonMedia))
        if (auth) builder.applyAuthIfAny()
        return execute(builder.build())
    }

    private fun put(path: String, json: String): String {
        val req = Request.Builder().url(url(path))
            .put(json.toRequestBody(jsonMedia))
            .applyAuthIfAny()
            .build()
        return execute(req)
    }

    private fun delete(path: String) {
        val req = Request.Builder().url(url(path)).delete().applyAuthIfAny().build()
        // The body is discarded; execute still throws for a failing status.
        execute(req)
    }

    private fun Request.Builder.applyAuthIfAny(): Request.Builder {
        val t = tokenProvider()
        // header replaces any Authorization value already set on the builder rather than adding a
        // second one.
        if (t != null) header("Authorization", "Bearer $t")
        return this
    }

    private fun execute(req: Request): String {
        // use closes the response on both the return path and the throw path.
        client.newCall(req).execute().use { res ->
            val text = res.body?.string().orEmpty()
            if (!res.isSuccessful) {
                throw parseApiError(text, res.code)
            }
            return text
        }
    }

    /**
     * Builds the error from the body. {"error":"bad code"} gives "bad code". A JSON object without
     * a non-blank error field, or any other text, gives the trimmed body itself. An empty body on
     * a 500 gives "HTTP 500".
     */
    private fun parseApiError(text: String, code: Int): IOException {
        val trimmed = text.trim()
        if (trimmed.startsWith("{")) {
            // runCatching swallows the JSONException from a body like "{oops", which then falls
            // through to the plain-text message; the return inside is non-local because
            // runCatching is inline, so it leaves parseApiError.
            runCatching {
                val msg = JSONObject(trimmed).optString("error")
                if (msg.isNotBlank()) return IOException(msg)
            }
        }
        return IOException(trimmed.ifBlank { "HTTP $code" })
    }
}
