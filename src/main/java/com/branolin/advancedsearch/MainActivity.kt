/*
 * Builds a Google search URL from several input fields and opens it in a Custom Tab. Pressing the
 * floating button clears ADD_GOOGLE_URL and sets noErrors. Each non-empty field then appends its
 * operator form through checkIfAddUrlEmpty and removeFromSearch, while checkIfNumberEmpty and
 * checkIfMultipleUrlOrDomain can flag errors. The query is percent-encoded and joined to
 * GOOGLE_URL, with SAFE_SEARCH_URL added when the safe-search row is toggled on. Before the layout
 * is inflated, checkIfFirstStart and setTheme read the shared preference theme_key, which
 * SettingsActivity writes.
 */
package com.branolin.advancedsearch

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar

class MainActivity : AppCompatActivity() {
	
	/**
	 * Fixed prefix; the encoded query is appended directly after q=.
	 */
	var GOOGLE_URL = "https://www.google.com/search?=&q="
	/**
	 * Query text being assembled; every search begins by clearing it, and the field blocks append
	 * to it in their fixed order.
	 */
	var ADD_GOOGLE_URL = ""
	/**
	 * Appended after encoding, so its & and = stay as parameter separators; safe=active asks
	 * Google for filtered results.
	 */
	var SAFE_SEARCH_URL = "&as_sitesearch=&as_occt=any&safe=active"
	/**
	 * Changed only by the safe-search row's click listener; it starts false each time a new
	 * activity instance is created.
	 */
	var SAFE_SEARCH = false
	var urlToLoad = ""
	var fromNumb = ""
	var toNumb = ""
	/**
	 * Set true at each search; a failed check sets it false, and the search is then not launched
	 * whatever the later checks find.
	 */
	var noErrors = true
	// 3 errors: Cannot be empty numbers, Cannot be both web and domain, Cannot be empty snackbar
	
	override fun onCreate(savedInstanceState: Bundle?) {
		// Runs before setTheme so that on a first launch the default theme_key it writes is
		// already stored when the theme is read; both must come before super.onCreate and
		// setContentView so the views inflate with the chosen theme.
		checkIfFirstStart()
		setTheme()
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		val editTextNormalWords: EditText = findViewById(R.id.normal_search)
		val editTextExactWords: EditText = findViewById(R.id.exact_words)
		val editTextBetweenWords: EditText = findViewById(R.id.between_words)
		val editTextRemoveWords: EditText = findViewById(R.id.remove_words)
		val editTextFromNumb: EditText = findViewById(R.id.number_from)
		val editTextToNumb: EditText = findViewById(R.id.number_to)
		val editTextWebsite: EditText = findViewById(R.id.specific_website)
		val editTextWebsiteRemove: EditText = findViewById(R.id.specific_website_remove)
		val safeSearchIcon: ImageView = findViewById(R.id.safe_search_icon)
		val safeSearchLayout: RelativeLayout = findViewById(R.id.safe_search_rel)
		val safeSearchSwitch: Switch = findViewById(R.id.safe_mode_switch)
		val settingsButton: Button = findViewById(R.id.settings_button)
		val aboutButton: Button = findViewById(R.id.about_button)
		// Safe Mode
		safeSearchLayout.setOnClickListener {
			// Toggles the flag and keeps the switch in step. The icon is tinted with the accent
			// color when on and the primary text color when off.
			if (SAFE_SEARCH) {
				SAFE_SEARCH = false
				safeSearchSwitch.isChecked = false
				safeSearchIcon.setColorFilter(fetchPrimaryTextColor(), android.graphics.PorterDuff.Mode.SRC_IN)
			} else {
				SAFE_SEARCH = true
				safeSearchSwitch.isChecked = true
				safeSearchIcon.setColorFilter(fetchAccentColor(), android.graphics.PorterDuff.Mode.SRC_IN)
			}
		}
		
		
		aboutButton.setOnClickListener {
			val intent = Intent(this, AboutActivity::class.java)
			startActivity(intent)
		}
		
		settingsButton.setOnClickListener {
			val intent = Intent(this, SettingsActivity::class.java)
			startActivity(intent)
		}
		// Main Search
		val fab: ExtendedFloatingActionButton = findViewById(R.id.fab)
		fab.setOnClickListener { view ->
			//Reset ADD_GOOGLE_URL
			resetAddUrl()
			// Reset on each press; any check below may clear it, and it then stays false for the
			// rest of this press.
			noErrors = true
			//Normal Words
			if (editTextNormalWords.text.length > 0) {
				checkIfAddUrlEmpty()
				ADD_GOOGLE_URL += editTextNormalWords.text
			}
			//Exact Words
			if (editTextExactWords.text.length > 0) {
				checkIfAddUrlEmpty()
				// The exact phrase is wrapped in double quotes, so black cat is added as "black
				// cat".
				ADD_GOOGLE_URL += " \"" + editTextExactWords.text + "\""
			}
			//Any words
			if (editTextBetweenWords.text.length > 0) {
				checkIfAddUrlEmpty()
				// Each space becomes an OR, so red blue green becomes red OR blue OR green.
				ADD_GOOGLE_URL += editTextBetweenWords.text.toString().replace(" ", " OR ")
			}
			//Remove words
			if (editTextRemoveWords.text.length > 0) {
				checkIfAddUrlEmpty()
				removeFromSearch(editTextRemoveWords.text.toString())
			}
			//Remove website
			if (editTextWebsiteRemove.text.length > 0) {
				checkIfAddUrlEmpty()
				removeFromSearch(editTextWebsiteRemove.text.toString())
			}
			//From and To numbers
			checkIfNumberEmpty(editTextFromNumb, editTextToNumb)
			checkIfNumberEmpty(editTextToNumb, editTextFromNumb)
			if (editTextFromNumb.text.length > 0) {
				if (editTextToNumb.text.length > 0) {
					checkIfAddUrlEmpty()
					fromNumb = editTextFromNumb.text.toString()
					toNumb = editTextToNumb.text.toString()
					// Range operator; for example, from 10 and to 50 appends 10..50.
					ADD_GOOGLE_URL += "$fromNumb..$toNumb"
				}
			}
			//Search web or domain
			if (editTextWebsite.text.length > 0) {
				checkIfAddUrlEmpty()
				// A space in the site field sets noErrors false, but the text is still appended;
				// the press then shows the error snackbar instead of launching.
				checkIfMultipleUrlOrDomain(editTextWebsite)
				ADD_GOOGLE_URL += "site:" + editTextWebsite.text
			}
			//Check if safe search enable
			if (SAFE_SEARCH) {
				// Uri.encode percent-encodes the whole query, spaces and quotes included, while
				// SAFE_SEARCH_URL is added unencoded.
				urlToLoad = GOOGLE_URL + Uri.encode(ADD_GOOGLE_URL) + SAFE_SEARCH_URL
			} else {
				urlToLoad = GOOGLE_URL + Uri.encode(ADD_GOOGLE_URL)
			}
			// Errors take priority over emptiness: an empty query is reported only when no check
			// failed.
			if (noErrors) {
				if (ADD_GOOGLE_URL.isEmpty()) {
					snackBar(view, getString(R.string.search_empty))
				} else {
					customTab(urlToLoad)

				}
			} else {
				snackBar(view, getString(R.string.snackbar_errors))
			}
		}
	}
	
	
	private fun checkIfFirstStart() {
		// Get default shared preferences
		val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
		// Boolean first start variable
		val flagFirstStart: Boolean = prefs.getBoolean("first_start_key", true)
		// Get option to edit prefs
		val editPrefs = prefs.edit()
		// Check if first start
		if (flagFirstStart) {
			// Check if API 28+
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				// On API 28 and up the first-start default is theme 3; on older versions nothing
				// is written, and later reads fall back to 0.
				editPrefs.putString("theme_key", "3")
				editPrefs.commit()
				print("Set default theme for API 28+")
			}
			// Cleared after the first run, so the default theme is not written again and a later
			// user choice is kept.
			editPrefs.putBoolean("first_start_key", false)
			editPrefs.commit()
		}
	}
	
	private fun setTheme() {
		val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
		val theme = prefs.getString("theme_key", "0")
		
		// Only 0, 1 and 2 pick a style here; for 3 or any other stored value no setTheme call is
		// made.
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
	
	fun snackBar(view: View, message: String) {
		Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
			.setAction("Action", null).show()
	}
	
	/**
	 * Prefixes each space-separated term with a minus: dog fox appends " -dog -fox". Used for both
	 * removed words and removed websites.
	 */
	fun removeFromSearch(textToRemove: String) {
		// NOT in Google Search = " -"
		ADD_GOOGLE_URL += " -"
		// Add text
		ADD_GOOGLE_URL += textToRemove.replace(" ", " -")
	}
	
	private fun customTab(url: String) {
		// Build Custom Tabs Intent
		val customTabsIntent = CustomTabsIntent.Builder()
			.setShowTitle(true)
			.setToolbarColor(fetchBackgroundColor())
			.build()
		
		// Launch it
		customTabsIntent.launchUrl(this, Uri.parse(url))
	}
	
	/**
	 * Adds a single space separator only when the query already has text, so the first term is not
	 * preceded by a space.
	 */
	private fun checkIfAddUrlEmpty() {
		if (ADD_GOOGLE_URL.isNotEmpty()) {
			ADD_GOOGLE_URL += " "
		}
	}
	
	/**
	 * Only a space is tested; when one is found, the field gets an error message and noErrors is
	 * set false.
	 */
	private fun checkIfMultipleUrlOrDomain(editText: EditText) {
		if (editText.text.toString().contains(" ")) {
			editText.error = getString(R.string.web_domain_error)
			noErrors = false
		}
	}
	
	/**
	 * If editText1 has text and editText2 is empty, marks editText2, clears the query and sets
	 * noErrors to false.
	 */
	private fun checkIfNumberEmpty(editText1: EditText, editText2: EditText) {
		if (editText1.text.isNotEmpty()) {
			if (editText2.text.isEmpty()) {
				resetAddUrl()
				editText2.error = getString(R.string.cannot_be_empty)
				noErrors = false
			}
		}
	}
	
	private fun resetAddUrl() {
		ADD_GOOGLE_URL = ""
	}
	
	@Suppress("DEPRECATION")
	private fun fetchAccentColor(): Int {
		// Reads the single requested attribute as a color, with 0 if it cannot be resolved, and
		// recycles the TypedArray after use; the two functions below work the same way.
		val typedValue = TypedValue()
		val a =
			obtainStyledAttributes(typedValue.data, intArrayOf(R.attr.colorAccent))
		val color = a.getColor(0, 0)
		a.recycle()
		return color
	}
	
	@Suppress("DEPRECATION")
	private fun fetchPrimaryTextColor(): Int {
		val typedValue = TypedValue()
		val a =
			obtainStyledAttributes(typedValue.data, intArrayOf(android.R.attr.textColorPrimary))
		val color = a.getColor(0, 0)
		a.recycle()
		return color
	}
	
	@Suppress("DEPRECATION")
	private fun fetchBackgroundColor(): Int {
		val typedValue = TypedValue()
		val a =
			obtainStyledAttributes(typedValue.data, intArrayOf(android.R.attr.colorBackground))
		val color = a.getColor(0, 0)
		a.recycle()
		return color
	}
}
