/*
 * Login kinds that SessionStore saves by name; renaming a constant makes saved values read back as
 * null.
 */
package ir.zallarex.trackpro.customer.data

enum class LoginKind {
    SERIAL,
    ACCOUNT,
    DEMO,
}
