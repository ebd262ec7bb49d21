/*
 * Robolectric tests of the search form, which launch the activity the manifest names as launcher.
 * `search()` fills fields by id, taps the fab and idles the looper, so callers can then read the
 * started intent or the Snackbar text. The tests cover assembling the query from every field,
 * validation that blocks the search and marks fields, the safe-search row, and the settings and
 * about buttons.
 */
package com.branolin.advancedsearch

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

	/** Starts the launcher activity as the manifest declares it. */
	private fun launch(): Activity {
		val app = RuntimeEnvironment.getApplication()
		// `!!` fails the test outright if the manifest declares no launcher activity.
		val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
		@Suppress("UNCHECKED_CAST")
		val launcher = Class.forName(intent.component!!.className) as Class<Activity>
		return Robolectric.buildActivity(launcher, intent).setup().get()
	}

	/** Fills the fields given by id and taps the fab. */
	private fun search(vararg fields: Pair<Int, String>): Activity {
		val activity = launch()
		// An empty vararg leaves every field blank, which is how the empty-search case is driven.
		for ((id, text) in fields) activity.findViewById<EditText>(id).setText(text)
		activity.findViewById<View>(R.id.fab).performClick()
		// a Snackbar still shown by an earlier activity is dismissed before the new one shows
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
		return activity
	}

	/**
	 * This view lookup finds text only while a Snackbar is attached to the activity's view tree.
	 */
	private fun snackbarText(activity: Activity) =
		activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()

	@Test
	fun launcherStartsSearchForm() {
		val activity = launch()
		assertTrue(activity is MainActivity)
		assertTrue(activity.findViewById<EditText>(R.id.normal_search).isShown)
		assertTrue(activity.findViewById<View>(R.id.fab).isShown)
	}

	@Test
	fun fullFormOpensQueryInCustomTab() {
		val activity = search(
			R.id.normal_search to "C++ & C# 100%", R.id.exact_words to "fast engine",
			R.id.between_words to "cat dog", R.id.remove_words to "cheap used",
			R.id.specific_website_remove to "ebay.com", R.id.number_from to "1990",
			R.id.number_to to "2005", R.id.specific_website to "wikipedia.org")
		val started = shadowOf(activity).nextStartedActivity
		assertEquals(Intent.ACTION_VIEW, started.action)
		// the engine reads back every typed character of the query
		assertTrue(started.dataString!!.startsWith("https://www.google.com/search?=&q="))
		// The expected query shows the assembly: main terms verbatim, the exact phrase in quotes,
		// between words joined by OR, removed words and the removed site prefixed with `-`, the
		// numbers joined by `..`, then `site:`. The double spaces come from the separators between
		// parts.
		assertEquals("C++ & C# 100%  \"fast engine\" cat OR dog  -cheap -used  -ebay.com 1990..2005 site:wikipedia.org",
			started.data!!.getQueryParameter("q"))
		// The Custom Tab must show the page title and use the theme's `colorBackground` as toolbar
		// color.
		assertEquals(CustomTabsIntent.SHOW_PAGE_TITLE,
			started.getIntExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, -1))
		assertEquals(activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground)).getColor(0, 0),
			started.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0))
	}

	@Test
	fun mistakesOpenNothingAndSayWhy() {
		val empty = search()
		// A form with nothing typed starts nothing and shows `search_empty` rather than the
		// general error message.
		assertNull(shadowOf(empty).nextStartedActivity)
		assertEquals(empty.getString(R.string.search_empty), snackbarText(empty))

		// a range without its end; one without its start, then a valid site; a site with a space
		for ((fields, field, error) in listOf(
			Triple(listOf(R.id.number_from to "10"), R.id.number_to, R.string.cannot_be_empty),
			Triple(listOf(R.id.number_to to "50", R.id.specific_website to "example.com"), R.id.number_from, R.string.cannot_be_empty),
			Triple(listOf(R.id.specific_website to "a.com b.org"), R.id.specific_website, R.string.web_domain_error))) {
			// "cars" fills the main field, so each failure comes only from the extra fields; each
			// case expects the general `snackbar_errors` text plus the named field's own error.
			val activity = search(R.id.normal_search to "cars", *fields.toTypedArray())
			assertNull(shadowOf(activity).nextStartedActivity)
			assertEquals(activity.getString(R.string.snackbar_errors), snackbarText(activity))
			assertEquals(activity.getString(error), activity.findViewById<EditText>(field).error.toString())
		}
	}

	@Test
	fun safeSearchRowTogglesSwitchTintAndUrl() {
		val activity = launch() as MainActivity
		val switch = activity.findViewById<Switch>(R.id.safe_mode_switch)
		val icon = activity.findViewById<ImageView>(R.id.safe_search_icon)
		activity.findViewById<EditText>(R.id.normal_search).setText("cars")
		// The switch starts off, so the first row tap turns it on and the second turns it off;
		// each pass taps the row and then the fab.
		for ((on, color) in listOf(true to R.attr.colorAccent, false to android.R.attr.textColorPrimary)) {
			activity.findViewById<View>(R.id.safe_search_rel).performClick()
			activity.findViewById<View>(R.id.fab).performClick()
			assertEquals(on, switch.isChecked)
			val tint = activity.theme.obtainStyledAttributes(intArrayOf(color)).getColor(0, 0)
			// The icon tint follows the switch: accent color when on, primary text color when off.
			assertEquals(tint, (icon.colorFilter as PorterDuffColorFilter).color)
			// The URL is the base, then the query, then the safe-search suffix only when the
			// switch is on, using the constants the activity itself holds.
			assertEquals(activity.GOOGLE_URL + "cars" + (if (on) activity.SAFE_SEARCH_URL else ""),
				shadowOf(activity).nextStartedActivity.dataString)
		}
	}

	@Test
	fun buttonsOpenSettingsAndAbout() {
		val activity = launch()
		activity.findViewById<View>(R.id.settings_button).performClick()
		assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
		activity.findViewById<View>(R.id.about_button).performClick()
		assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
	}
}
