// Stand-in for AppMetrica's BillingConfig, as billing/BillingConnector uses it.
package com.yandex.metrica.impl.ob

interface BillingConfig
