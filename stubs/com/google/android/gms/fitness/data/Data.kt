// Stand-in for Google Fit's DataType and Session.
package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

object DataType {
    const val TYPE_STEP_COUNT_DELTA = "steps"
    const val AGGREGATE_STEP_COUNT_DELTA = "steps.aggregate"
    const val TYPE_ACTIVITY_SEGMENT = "activity"
}

/**
 * Here Session is a plain map of the builder's fields, unlike Google Fit's Session class.
 */
class Session : LinkedHashMap<String, Any>() {

    class Builder {
        private val s = Session()

        private fun set(key: String, value: Any) = apply { s[key] = value }
        fun setName(name: String) = set("name", name)
        fun setDescription(description: String) = set("description", description)
        fun setIdentifier(identifier: String) = set("identifier", identifier)
        fun setActivity(activity: String) = set("activity", activity)
        fun setStartTime(time: Long, unit: TimeUnit) = set("start", unit.toMillis(time))
        fun setEndTime(time: Long, unit: TimeUnit) = set("end", unit.toMillis(time))
        fun build() = s
    }
}
