/*
 * Lists and deletes saved stories, indexed in the SavedStories shared preferences under an
 * <id>_storyPath and <id>_imagePath key pair. Loading takes each id from its _storyPath key, reads
 * the title and genre from files beside the story file, and sorts by descending id.
 */
package com.zaltevo

import android.content.Context
import android.os.Parcelable
import java.io.File
import kotlinx.parcelize.Parcelize

@Parcelize
data class SavedStory(
    val id: Long,
    val imagePath: String,
    val storyText: String,
    val title: String,
    val genre: String,
    val thumbnailPath: String
) : Parcelable

const val LAST_VIEWED_KEY = "last_viewed_story_id"

fun savedStoriesPreferences(context: Context) = context.getSharedPreferences("SavedStories", Context.MODE_PRIVATE)

fun getLastViewedStoryId(context: Context) = savedStoriesPreferences(context).getString(LAST_VIEWED_KEY, null)

fun loadSavedStories(context: Context): List<SavedStory> {
    val preferences = savedStoriesPreferences(context)
    // Key 17_storyPath yields id 17; an id with no _storyPath key is not listed.
    return preferences.all.keys.filter { it.endsWith("_storyPath") }.map {
        val id = it.removeSuffix("_storyPath")
        val storyFile = File(preferences.getString(it, null)!!)
        fun file(name: String) = File(storyFile.parentFile, name)
        SavedStory(id.toLong(), preferences.getString("${id}_imagePath", null)!!, storyFile.readText(),
            file("saved_title.txt").readText(), file("saved_genre.txt").readText(), file("saved_thumbnail.jpg").path)
    }.sortedByDescending { it.id }
}

fun deleteSavedStory(context: Context, story: SavedStory) {
    // Removes the whole folder holding the image, then drops both keys for the id.
    File(story.imagePath).parentFile!!.deleteRecursively()
    savedStoriesPreferences(context).edit().remove("${story.id}_storyPath").remove("${story.id}_imagePath").apply()
}
