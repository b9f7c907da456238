// Stand-in for AppMetrica's BillingInfoStorage, as billing/BillingConnector takes it.
package com.yandex.metrica.impl.ob

interface BillingInfoStorage
