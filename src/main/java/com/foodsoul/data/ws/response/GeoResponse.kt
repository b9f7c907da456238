package com.foodsoul.data.ws.response

// A geocoder's answer as parsed JSON (maps and lists); the stored GeoProtocol tells where the addresses are in it.
class GeoResponse(val locationObject: Any?) : ForeignResponse<Any>()
