// Stand-in for AppMetrica's UrlProvider (mobmetricalib-network, not served); the copied CallImpl (c_2) only takes one.
package com.yandex.metrica.network.impl

class d_2
