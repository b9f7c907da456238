// Stand-in for AppMetrica's SystemTimeProvider (letter-named, as the copied TimePassedChecker g_2 takes it; nothing is read from it).
package app.historydetails

class h_2
