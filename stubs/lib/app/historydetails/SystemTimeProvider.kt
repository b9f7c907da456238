// Stand-in for AppMetrica's SystemTimeProvider, as TimePassedChecker takes it (nothing is read from it).
package app.historydetails

class SystemTimeProvider
