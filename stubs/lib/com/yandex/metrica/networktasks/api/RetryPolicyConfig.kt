// Stand-in for AppMetrica's RetryPolicyConfig (mobmetricalib-network-tasks, not served); NetworkTaskRunnable only passes it on.
package com.yandex.metrica.networktasks.api

class RetryPolicyConfig
