// Stand-in for AppMetrica's BillingInfoManager (letter-named, as the copied billing/BillingConnector hands it out).
package com.yandex.metrica.impl.ob

interface l_2
