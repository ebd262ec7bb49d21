/*
 * Robolectric tests of the theme settings, which live in the default shared preferences under
 * "theme_key" as an index string. Tapping a card stores its index, the activity recreates, and the
 * check moves to the matching card. Every screen reads the index at start, the first launch stores
 * "3" just once, and up or back from settings kills the process.
 */
package com.branolin.advancedsearch

import android.app.Activity
import android.os.Process
import android.preference.PreferenceManager
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

	private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

	/**
	 * These lists are parallel: index i of cards, checks and the theme list below all refer to the
	 * same theme, and i is the stored value.
	 */
	private val cards = listOf(R.id.set_theme_light, R.id.set_theme_dark, R.id.set_theme_black_out, R.id.set_theme_auto)
	private val checks = listOf(R.id.theme_check_light, R.id.theme_check_dark, R.id.theme_check_black_out, R.id.theme_check_auto)

	@Test
	fun eachCardStoresItsThemeAndMovesTheCheck() {
		val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
		for (i in cards.indices) {
			controller.get().findViewById<android.view.View>(cards[i]).performClick()
			assertEquals(i.toString(), prefs.getString("theme_key", null))
			// Idling runs the pending recreate; the test expects `controller.get()` to return the
			// new instance.
			ShadowLooper.idleMainLooper()
			val recreated = controller.get()
			for (j in checks.indices) {
				val check = recreated.findViewById<ImageView>(checks[j])
				// Exactly one check, the one matching the stored index, must show the yes
				// drawable.
				assertEquals(i == j, shadowOf(check.drawable).createdFromResId == R.drawable.ic_circle_check_yes)
			}
		}
	}

	@Test
	fun everyScreenStartsInTheStoredTheme() {
		val themes = listOf(R.style.AppThemeLight, R.style.AppThemeDark, R.style.AppThemeBlackOut, R.style.AppTheme)
		// Clearing the first-start flag keeps first-start handling from overwriting the index
		// written below; `commit()` writes synchronously, so the activity reads the new value at
		// creation.
		prefs.edit().putBoolean("first_start_key", false).commit()
		for (screen in listOf(MainActivity::class.java, SettingsActivity::class.java, AboutActivity::class.java)) {
			for (i in themes.indices) {
				prefs.edit().putString("theme_key", i.toString()).commit()
				val activity: Activity = Robolectric.buildActivity(screen).setup().get()
				// Index 3 maps to `AppTheme`, the auto entry; the message names the screen and
				// index on failure.
				assertEquals(screen.name + " " + i, themes[i], shadowOf(activity).callGetThemeResId())
			}
		}
	}

	@Test
	fun firstStartFollowsTheSystemOnce() {
		Robolectric.buildActivity(MainActivity::class.java).setup()
		// This test expects preferences to start empty. The first launch stores "3" and clears the
		// flag, so the second launch keeps the "1" written in between.
		assertEquals("3", prefs.getString("theme_key", null))
		assertFalse(prefs.getBoolean("first_start_key", true))
		prefs.edit().putString("theme_key", "1").commit()
		Robolectric.buildActivity(MainActivity::class.java).setup()
		assertEquals("1", prefs.getString("theme_key", null))
	}

	@Test
	fun autoThemeInfoReadsTheApi29Text() {
		val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
		// This expects the text for API 29, so it depends on the SDK level Robolectric runs at.
		assertEquals(activity.getString(R.string.system_sub_v29),
			activity.findViewById<TextView>(R.id.auto_theme_info).text.toString())
	}

	@Test
	fun upAndBackEndTheProcess() {
		val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
		assertTrue(activity.onSupportNavigateUp())
		// `ShadowProcess` records the kill instead of killing; `reset()` clears it so the second
		// check proves back also kills.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()))
		ShadowProcess.reset()
		activity.onBackPressed()
		assertTrue(ShadowProcess.wasKilled(Process.myPid()))
		assertTrue(activity.isFinishing)
	}
}
