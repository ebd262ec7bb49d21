/*
 * Builds an about screen: the saved theme is applied before the layout is inflated, a text view
 * shows the package name and version, a remote image loads in the background, and three buttons
 * open external pages through a chooser. The toolbar serves as the action bar, and its up arrow
 * acts as back.
 */
package com.branolin.advancedsearch

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class AboutActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {

        // The theme must be set before setContentView, or the inflated views keep the default
        // style.
        setTheme()
        
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val appVer = findViewById<TextView>(R.id.app_ver)
        val rateApp = findViewById<Button>(R.id.rate_app)
        val twitterButton = findViewById<Button>(R.id.twitter_button)
        val githubButton = findViewById<Button>(R.id.github_button)

        var appVerData = "N/A"

        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            // For example, versionName "1.0" and versionCode 3 show the package name, then "1.0 (
            // 3 )" on a second line.
            appVerData = pInfo.packageName + "\n" + pInfo.versionName + " ( " + pInfo.versionCode.toString() + " )"
        } catch (e: PackageManager.NameNotFoundException) {
            // Version info stays "N/A"
        }

        appVer.text = appVerData


        val imageView = findViewById<ImageView>(R.id.ic_branolin)
        // The fetch runs off the main thread; if it fails, the view receives a null bitmap.
        DownloadImageTask(imageView).execute("https://pbs.twimg.com/profile_images/0000000000000000000/example_400x400.jpg")




        // Each button sends an ACTION_VIEW intent inside a chooser, so the user picks the app that
        // opens the address.
        rateApp.setOnClickListener {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.branolin.advancedsearch")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            startActivity(Intent.createChooser(goToMarket, getString(R.string.twitter)))
        }

        githubButton.setOnClickListener {
            val uri = Uri.parse("https://github.com/exampledev")
            val goToGithub = Intent(Intent.ACTION_VIEW, uri)
            startActivity(Intent.createChooser(goToGithub, getString(R.string.twitter)))
        }

        twitterButton.setOnClickListener {
            val uri = Uri.parse("https://twitter.com/exampledev")
            val goToTwitter = Intent(Intent.ACTION_VIEW, uri)
            startActivity(Intent.createChooser(goToTwitter, getString(R.string.twitter)))
        }


        // The !! relies on the toolbar installed above.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

    }

    /**
     * Reads "theme_key", which defaults to "0": "0", "1" and "2" select the light, dark and
     * blackout styles, and any other value leaves the manifest theme.
     */
    private fun setTheme() {

        val preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val themeName = preferences.getString("theme_key", "0")

        if (themeName == "0")
            setTheme(R.style.AppThemeLight)

        if (themeName == "1")
            setTheme(R.style.AppThemeDark)

        if (themeName == "2")
            setTheme(R.style.AppThemeBlackOut)

    }



    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
