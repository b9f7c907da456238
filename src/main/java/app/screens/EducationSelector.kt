/*
 * Sets the fragment's education to the entry at the clicked position; the item text is ignored, so
 * the position must index the fragment's education list.
 */
package app.screens

import app.inputtype.ItemClickListener

    class EducationSelector internal constructor(private val fragment: NewCandidateFragment) : ItemClickListener {
        override fun onItemClick(item: String, position: Int) {
            setEducationOf(fragment, getEducationsOf(fragment)[position])
        }
    }
