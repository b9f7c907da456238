// Stand-in for AppMetrica's RetryPolicyConfig (mobmetricalib-network-tasks, not served); the copied code only passes it on.
package com.yandex.metrica.networktasks.api

class RetryPolicyConfig
