package ru.bratanor.prostopark.utils

import android.content.SharedPreferences

/** Removes the stored sign-in: empties these preferences */
fun SharedPreferences.killAuth() {
	this.edit().clear().apply()
}
