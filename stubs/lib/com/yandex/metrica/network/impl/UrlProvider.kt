// Stand-in for AppMetrica's UrlProvider (mobmetricalib-network, not served); CallImpl only takes one.
package com.yandex.metrica.network.impl

class UrlProvider
