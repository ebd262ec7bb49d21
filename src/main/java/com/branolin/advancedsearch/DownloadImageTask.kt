/*
 * Downloads one image from the first URL argument on a background thread and gives the decoded
 * bitmap to the held ImageView on the main thread.
 */
package com.branolin.advancedsearch

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Log
import android.widget.ImageView
import java.net.URL

class DownloadImageTask(var bmImage: ImageView) : AsyncTask<String, Void, Bitmap>() {

    override fun doInBackground(
        vararg url: String
    ): Bitmap? {
        var bitmap: Bitmap? = null
        // Any network or decode failure is logged, and the method returns null.
        try {
            URL(url[0]).openStream().use { `in` ->
                bitmap = BitmapFactory.decodeStream(`in`)
            }
        } catch (e: Exception) {
            Log.e("Error", e.message)
            e.printStackTrace()
        }
        return bitmap
    }

    override fun onPostExecute(result: Bitmap?) {
        bmImage.setImageBitmap(result)

    }

}
