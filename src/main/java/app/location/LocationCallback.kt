/*
 * Receives a location as a latitude and longitude pair.
 */
package app.location

interface LocationCallback {
    fun onLocation(location: Pair<Double, Double>)
}
