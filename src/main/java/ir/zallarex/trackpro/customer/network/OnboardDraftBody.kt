package ir.zallarex.trackpro.customer.network

/** بدنه ذخیره پیش‌نویس پروفایل. */
data class OnboardDraftBody(
    val firstName: String,
    val lastName: String,
    val phone: String,
    val province: String,
    val city: String,
    val orgCode: String = "",
    val nationalId: String,
    val deviceSim: String,
    val address: String = "",
    val job: String = "",
)
