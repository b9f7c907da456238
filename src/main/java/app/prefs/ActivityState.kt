/*
 * Holds display and state values for one activity field. Every property starts as null, so null
 * means "not set", which is distinct from false or empty.
 */
package app.prefs

import com.foodsoul.data.dto.ActivityField

class ActivityState {
    var activityField: ActivityField? = null
    var enabled: Boolean? = null
    var visible: Boolean? = null
    var title: String? = null
    var subtitle: String? = null
    var flagged: Boolean? = null
    var selected: Boolean? = null
    var expanded: Boolean? = null
    var iconUrl: String? = null
    var actionUrl: String? = null
    var actionText: String? = null
    var locked: Boolean? = null
    var hidden: Boolean? = null
}
