// Stand-in for AppMetrica's BillingInfoStorage (letter-named, as the copied billing/BillingConnector takes it).
package com.yandex.metrica.impl.ob

interface n_2
