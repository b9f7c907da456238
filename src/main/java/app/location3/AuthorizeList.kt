/*
 * Groups AuthorizeData entries under one serviceId for AuthService notifications.
 */
package app.location3

data class AuthorizeList(val serviceId: Int, val list: ArrayList<AuthorizeData>)
