package feedback2

enum class FeedbackType2 {

    FEEDBACK_ALL, FEEDBACK_USER
}
