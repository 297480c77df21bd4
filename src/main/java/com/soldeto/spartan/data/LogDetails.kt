package com.soldeto.spartan.data

data class Workout(val name: String, val description: String)

data class LogDetails(val log: WorkoutLog, val workout: Workout)

data class WorkoutLog(val duration: Long)
