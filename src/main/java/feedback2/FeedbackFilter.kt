package feedback2

/**
 * A two-value choice between FEEDBACK_ALL and FEEDBACK_USER.
 */
enum class FeedbackFilter {

    FEEDBACK_ALL, FEEDBACK_USER
}
