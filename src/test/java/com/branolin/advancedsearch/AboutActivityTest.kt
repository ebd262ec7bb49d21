/*
 * Robolectric tests for the about screen, each building its own activity. They check the package
 * and version line, the link buttons and up navigation, and the image download task. The download
 * test serves real bytes from a loopback HTTP server and stops it in `finally`, so no test leaves
 * a port bound.
 */
package com.branolin.advancedsearch

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

	/**
	 * `setup()` runs the activity through create, start and resume, so views exist and click
	 * listeners are attached before a test touches them.
	 */
	private fun start() = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

	@Test
	fun showsPackageAndVersionFromTheManifest() {
		val activity = start()
		// The exact format is asserted: package name, a newline, then version name and version
		// code in parentheses with inner spaces.
		assertEquals("com.branolin.advancedsearch\n1.0 ( 1 )", activity.findViewById<TextView>(R.id.app_ver).text.toString())
	}

	@Test
	fun buttonsOpenAChooserForTheirLinkAndUpLeaves() {
		val activity = start()
		val links = mapOf(
			R.id.rate_app to "https://play.google.com/store/apps/details?id=com.branolin.advancedsearch",
			R.id.github_button to "https://github.com/exampledev",
			R.id.twitter_button to "https://twitter.com/exampledev")
		for ((id, link) in links) {
			activity.findViewById<TextView>(id).performClick()
			// `nextStartedActivity` pops the queue, so each loop pass sees only the chooser its
			// own click started.
			val chooser = shadowOf(activity).nextStartedActivity
			assertEquals(Intent.ACTION_CHOOSER, chooser.action)
			// The chooser wraps the real VIEW intent in `EXTRA_INTENT`; this typed overload is
			// deprecated on newer APIs.
			@Suppress("DEPRECATION")
			val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
			assertEquals(Intent.ACTION_VIEW, view.action)
			assertEquals(link, view.dataString)
		}
		assertTrue(activity.onSupportNavigateUp())
		assertTrue(activity.isFinishing)
	}

	@Test
	fun downloadImageTaskSetsTheFetchedImageOrClearsIt() {
		// The path is relative to the module directory that unit tests run in; the width of 48
		// asserted below must match this file's decoded width.
		val png = File("src/main/res/drawable/ic_circle_check_yes.png").readBytes()
		// Port 0 lets the system pick a free port, which is read back when `base` is built.
		val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
		server.createContext("/") { exchange ->
			val found = exchange.requestURI.path == "/image.png"
			// A length of -1 tells `HttpServer` that the 404 has no body.
			exchange.sendResponseHeaders(if (found) 200 else 404, if (found) png.size.toLong() else -1)
			if (found) exchange.responseBody.write(png)
			exchange.close()
		}
		server.start()
		try {
			val base = "http://127.0.0.1:" + server.address.port
			val imageView = ImageView(RuntimeEnvironment.getApplication())
			// The task gets a good URL and then a missing one, and the test expects the image
			// still to be shown; `get()` waits for the background work, and idling the looper
			// delivers the result to the view.
			DownloadImageTask(imageView).execute("$base/image.png", "$base/missing.png").get()
			ShadowLooper.idleMainLooper()
			assertEquals(48, (imageView.drawable as BitmapDrawable).bitmap.width)

			DownloadImageTask(imageView).execute("$base/missing.png").get()
			ShadowLooper.idleMainLooper()
			// A missing image alone leaves a `BitmapDrawable` with no bitmap and logs under the
			// tag "Error".
			assertNull((imageView.drawable as BitmapDrawable).bitmap)
			assertFalse(ShadowLog.getLogsForTag("Error").isEmpty())
		} finally {
			server.stop(0)
		}
	}
}
