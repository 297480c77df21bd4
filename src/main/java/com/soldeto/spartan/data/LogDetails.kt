/*
 * Data holders that pair a workout log's date with its workout.
 */
package com.soldeto.spartan.data

class Workout(val name: String, val description: String)

class LogDetails(val log: WorkoutLog, val workout: Workout)

class WorkoutLog(val date: Long)
