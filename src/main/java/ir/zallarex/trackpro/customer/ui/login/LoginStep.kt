/*
 * Names three login steps, with SMS split into phone and code.
 */
package ir.zallarex.trackpro.customer.ui.login

enum class LoginStep { Credential, SmsPhone, SmsCode }
