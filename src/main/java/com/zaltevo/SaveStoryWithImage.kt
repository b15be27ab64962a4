/*
 * Saves one story and its picture into a new folder in app storage named by the current
 * millisecond time, then returns a SavedStory built from the same values. The story text, title
 * and genre each go to their own text file. The bitmap is written as a full JPEG plus a 100 by 100
 * thumbnail. The story and image paths are then stored in preferences under that timestamp id.
 */
package com.zaltevo

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.delay

class SaveStoryWithImage(
    private val context: Context,
    private val storyText: String,
    private val title: String,
    private val genre: String,
    private val bitmap: Bitmap
) {
    suspend operator fun invoke(): SavedStory? {
        val timestamp: Long = System.currentTimeMillis()
        val dir = File(context.filesDir, "saved_stories/$timestamp")

        if (!dir.exists()) {
            dir.mkdirs()
            // Retry directory creation a few times before giving up
            var attempts = 0
            // Makes up to five more tries 200 ms apart using a suspending delay, so it waits about
            // one second at most before returning null.
            while (!dir.exists() && attempts < 5) {
                delay(200)
                attempts++
                dir.mkdirs()
            }
            if (!dir.exists()) {
                Log.e("SaveStoryWithImage", "Failed to create directory after multiple attempts: ${dir.absolutePath}")
                return null
            }
        }

        val imageFile = File(dir, "saved_image.jpg")
        val thumbnailFile = File(dir, "saved_thumbnail.jpg")

        val storyFile = File(dir, "saved_story.txt")
        storyFile.writeText(storyText)

        val titleFile = File(dir, "saved_title.txt")
        titleFile.writeText(title)

        val genreFile = File(dir, "saved_genre.txt")
        genreFile.writeText(genre)

        FileOutputStream(imageFile).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        }

        // The false filter flag picks nearest-neighbour scaling, and the aspect ratio is not kept,
        // so a 400x200 bitmap becomes 100x100.
        val thumbBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, false)
        FileOutputStream(thumbnailFile).use { out ->
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        }

        val story = SavedStory(
            id = timestamp,
            imagePath = imageFile.absolutePath,
            storyText = storyText,
            title = title,
            genre = genre,
            thumbnailPath = thumbnailFile.absolutePath
        )

        val sharedPrefs = savedStoriesPreferences(context)

        with(sharedPrefs.edit()) {
            // Each key joins the id and a suffix, so id 42 gives "42_storyPath". apply() saves the
            // edit without waiting for the disk write.
            putString("${story.id}_storyPath", storyFile.absolutePath)
            putString("${story.id}_imagePath", imageFile.absolutePath)
            apply()
        }

        return story
    }
}
