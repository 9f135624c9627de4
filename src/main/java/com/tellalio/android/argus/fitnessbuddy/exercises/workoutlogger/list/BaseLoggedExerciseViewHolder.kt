/*
 * Abstract base for RecyclerView row holders that adds nothing beyond wrapping the given view.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseLoggedExerciseViewHolder(view: View) : RecyclerView.ViewHolder(view) {}
