/*
 * Collects URL-like substrings from free text with one case-insensitive regex and returns the
 * matches in order. Null text gives an empty list.
 */
package app.ui

import java.util.regex.Pattern

object UrlExtractor {
    /**
     * Returns all URLs found in the given text, in the order they appear.
     */
    fun extractUrls(text: String?): List<String> {
        if (text == null) {
            return emptyList<String>()
        }

        val matches: MutableList<String> = ArrayList<String>()
        // Matches a listed scheme, a colon, one or more "//" or backslashes, then a run of allowed
        // characters. Whitespace ends a match.
        val pattern: Pattern = Pattern.compile(
            "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;\$()~_?\\+\\-=\\\\\\.&]*)",
            Pattern.CASE_INSENSITIVE
        )
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            val start: Int = matcher.start(0)
            val end: Int = matcher.end(0)

            matches.add(text.substring(start, end))
        }
        return matches
    }
}
