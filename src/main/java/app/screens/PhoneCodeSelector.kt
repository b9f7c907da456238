package app.screens

import app.inputtype.ItemClickListener

    class PhoneCodeSelector internal constructor(private val fragment: NewCandidateFragment) : ItemClickListener {
        override fun onItemClick(item: String, position: Int) {
            setEducationOf(fragment, getEducationsOf(fragment)[position])
        }
    }
