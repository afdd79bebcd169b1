package ir.zallarex.trackpro.customer.ui.util

/** Turns the digits 0–9 into Persian ۰–۹; every other character stays. */
fun String.toPersianDigits(): String = map { if (it in '0'..'9') '۰' + (it - '0') else it }.joinToString("")
