// Stand-in for Google Fit's DataType and Session.
package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

class DataType(val name: String) {

    companion object {
        val TYPE_STEP_COUNT_DELTA = DataType("step_count.delta")
        val AGGREGATE_STEP_COUNT_DELTA = DataType("step_count.delta.aggregate")
    }
}

class Session : LinkedHashMap<String, Any>() {

    class Builder {
        private val s = Session()

        fun setName(name: String) = apply { s["name"] = name }
        fun setDescription(description: String) = apply { s["description"] = description }
        fun setIdentifier(identifier: String) = apply { s["identifier"] = identifier }
        fun setActivity(activity: String) = apply { s["activity"] = activity }
        fun setStartTime(time: Long, unit: TimeUnit) = apply { s["start"] = unit.toMillis(time) }
        fun setEndTime(time: Long, unit: TimeUnit) = apply { s["end"] = unit.toMillis(time) }
        fun build() = s
    }
}
