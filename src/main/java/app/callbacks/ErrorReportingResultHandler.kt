/*
 * Passes every error to an ErrorHandler, then runs the inherited error handling.
 */
package app.callbacks

import app.errors.ErrorHandler

class ErrorReportingResultHandler<T> : ResultHandler<T>() {
    private val reporter = ErrorHandler()

    override fun onError(exception: Throwable) {
        reporter.handleError(exception)
        super.onError(exception)
    }
}
