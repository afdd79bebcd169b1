package ir.zallarex.trackpro.customer.data

/** سریال ترکر معمولاً عدد خالص یا حروف+عدد بدون @ است (نه شماره موبایل ۰۹...). */
fun isLikelySerialIdentifier(raw: String): Boolean {
    val id = raw.trim()
    if (id.isEmpty()) return false
    if (id.contains('@')) return false
    // Eleven-digit numbers starting 09 are mobile numbers and are rejected before the all-digits
    // rule.
    if (id.matches(Regex("^09\\d{9}$"))) return false
    if (id.all { it.isDigit() }) return true
    // Mixed ids need 8+ chars and a digit: AB12_cd34 passes, ABCDEFGH fails.
    if (id.length >= 8 &&
        id.matches(Regex("^[0-9A-Za-z_-]+$")) &&
        id.any { it.isDigit() }
    ) {
        return true
    }
    return false
}
