/*
 * Pairs an id with optional success and error callbacks, each taking a message.
 */
package app.location3

data class AuthorizeData(val id: Int, val success: ((String) -> Unit)?, val error: ((String) -> Unit)?)
