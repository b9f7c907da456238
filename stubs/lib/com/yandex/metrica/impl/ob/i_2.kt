// Stand-in for AppMetrica's BillingConfig (letter-named, as the copied billing/BillingConnector uses it).
package com.yandex.metrica.impl.ob

interface i_2
