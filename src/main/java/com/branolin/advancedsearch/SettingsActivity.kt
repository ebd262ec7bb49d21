/*
 * Lets the user pick one of four themes, stored as theme_key values 0 to 3 in the default shared
 * preferences that MainActivity also reads. Each card click commits its value and recreates this
 * activity, whose setTheme then applies the new style before super.onCreate. loadSettingsText
 * adjusts the automatic-theme option by API level and marks the card for the stored value. Leaving
 * through the up button or back ends the app's process.
 */
package com.branolin.advancedsearch

import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.card.MaterialCardView

class SettingsActivity : AppCompatActivity() {
	
	override fun onCreate(savedInstanceState: Bundle?) {
		setTheme()
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_settings)
		// Get Actionbar
		setSupportActionBar(findViewById(R.id.toolbar))
		//Get views to set values
		val setThemeLight: MaterialCardView = findViewById(R.id.set_theme_light)
		val setThemeDark: MaterialCardView = findViewById(R.id.set_theme_dark)
		val setThemeBlackOut: MaterialCardView = findViewById(R.id.set_theme_black_out)
		val setThemeKeepAuto: MaterialCardView = findViewById(R.id.set_theme_auto)
		
		// Editor
		val prefs =
			PreferenceManager.getDefaultSharedPreferences(applicationContext)
		val editPrefs = prefs.edit()
		
		// commit writes synchronously, so the value is stored before recreate rebuilds the
		// activity and reads it again.
		setThemeLight.setOnClickListener {
			editPrefs.putString("theme_key", "0")
			editPrefs.commit()
			recreate()
		}
		
		setThemeDark.setOnClickListener {
			editPrefs.putString("theme_key", "1")
			editPrefs.commit()
			recreate()
		}
		
		setThemeBlackOut.setOnClickListener {
			editPrefs.putString("theme_key", "2")
			editPrefs.commit()
			recreate()
		}
		
		// Value 3 maps to no style in setTheme here or in MainActivity.
		setThemeKeepAuto.setOnClickListener {
			editPrefs.putString("theme_key", "3")
			editPrefs.commit()
			recreate()
		}
		// Set Settings text and current theme buttons marked depending of the current theme
		loadSettingsText()
		// Set Actionbar back button, remove label.
		supportActionBar!!.setDisplayShowTitleEnabled(false)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		supportActionBar!!.setDisplayShowHomeEnabled(true)
	}
	
	private fun setTheme() {
		//Get current theme
		val prefs =
			PreferenceManager.getDefaultSharedPreferences(applicationContext)
		// Same mapping as in MainActivity: 0, 1 and 2 choose a style, and other values leave the
		// theme unchanged.
		val theme = prefs.getString("theme_key", "0")
		
		//Set current theme
		if (theme.equals("0")) {
			setTheme(R.style.AppThemeLight)
		}
		if (theme.equals("1")) {
			setTheme(R.style.AppThemeDark)
		}
		if (theme.equals("2")) {
			setTheme(R.style.AppThemeBlackOut)
		}
	}
	
	private fun loadSettingsText() {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			val systemThemeInfo: LinearLayout = findViewById(R.id.systemThemeInfoLinearLayout)
			// The system theme option is hidden on API 21 and lower.
			systemThemeInfo.visibility = View.GONE
			val setThemeKeepAuto: MaterialCardView = findViewById(R.id.set_theme_auto)
			setThemeKeepAuto.visibility = View.GONE
		}
		// Change auto theme info text for running API 29+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			val systemInfoText: TextView = findViewById(R.id.auto_theme_info)
			systemInfoText.setText(R.string.system_sub_v29)
		}
		
		//Get Preferences
		val prefs =
			PreferenceManager.getDefaultSharedPreferences(applicationContext)
		val theme = prefs.getString("theme_key", "0")
		
		//Check themes with ImageViews
		if (theme.equals("0")) {
			val themeCheck: ImageView = findViewById(R.id.theme_check_light)
			themeCheck.setImageDrawable(resources.getDrawable(R.drawable.ic_circle_check_yes))
		}
		if (theme.equals("1")) {
			val themeCheck: ImageView = findViewById(R.id.theme_check_dark)
			themeCheck.setImageDrawable(resources.getDrawable(R.drawable.ic_circle_check_yes))
		}
		if (theme.equals("2")) {
			val themeCheck: ImageView = findViewById(R.id.theme_check_black_out)
			themeCheck.setImageDrawable(resources.getDrawable(R.drawable.ic_circle_check_yes))
		}
		if (theme.equals("3")) {
			val themeCheck: ImageView = findViewById(R.id.theme_check_auto)
			themeCheck.setImageDrawable(resources.getDrawable(R.drawable.ic_circle_check_yes))
		}
	}
	
	override fun onSupportNavigateUp(): Boolean {
		// Returns true to report the up action as handled, after refreshApp has been called.
		refreshApp()
		return true
	}
	
	override fun onBackPressed() {
		// Both exits call refreshApp, so the stored theme is read again when the app next starts.
		refreshApp()
		super.onBackPressed()
	}
	
	fun refreshApp() {
		// Kill the app process
		android.os.Process.killProcess(android.os.Process.myPid())
	}
}
