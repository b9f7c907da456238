/*
 * Sets the fragment's gender to the entry at the clicked position in its gender list; the item
 * text is unused.
 */
package app.screens

import app.inputtype.ItemClickListener

class GenderSelector internal constructor(private val fragment: NewCandidateFragment) : ItemClickListener {

        override fun onItemClick(item: String, position: Int) {
            setGenderOf(fragment, getGendersOf(fragment)[position])
        }

}
