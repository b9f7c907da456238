// Stand-in for AppMetrica's BillingInfoManager, as billing/BillingConnector hands it out.
package com.yandex.metrica.impl.ob

interface BillingInfoManager
