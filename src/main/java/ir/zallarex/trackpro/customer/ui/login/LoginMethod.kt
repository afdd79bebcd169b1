/*
 * Names the two sign-in methods, credentials or SMS.
 */
package ir.zallarex.trackpro.customer.ui.login

enum class LoginMethod { Credential, Sms }
