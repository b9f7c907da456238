/*
 * Identity and content fingerprint that DiffCallback compares between list versions.
 */
package app.ui.diff

interface DiffItem {

    val diffId: Int

    val hash: Int

}
