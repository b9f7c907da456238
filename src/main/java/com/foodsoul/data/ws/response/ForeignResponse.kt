package com.foodsoul.data.ws.response

/**
 * An answer of a service other than the FoodSoul API (a geocoder): it has no FoodSoul envelope,
 * is never cached and carries the service's own body of type [T].
 */
abstract class ForeignResponse<T>
