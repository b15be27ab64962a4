/*
 * Produces stories for the screens. writeStory asks a chat endpoint for a story in one genre and
 * takes its first line as the title. It then asks an image endpoint for a picture of that title
 * and posts the result to storyData. fetchAndSetStoryById instead fills storyData from a saved
 * story and records its id as last viewed. Both requests share one base URL and key, read from
 * system properties on each call.
 */
package com.zaltevo

import android.content.Context
import android.graphics.*
import android.util.Base64
import androidx.lifecycle.*
import java.net.*
import kotlinx.coroutines.*
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.*

data class StoryData(val title: String, val genre: String, val text: String, val image: Bitmap)

@Serializable
data class ChatResponse(val choices: List<Choice>, val usage: Usage)

class StoryViewModel : ViewModel() {
    val storyData = MutableLiveData<StoryData>()
    private val json = Json { ignoreUnknownKeys = true }

    private fun post(path: String, body: JsonObject): String {
        // The story.baseUrl property overrides the base, and the tests point it at a loopback
        // server; path is appended as given.
        val url = URL(System.getProperty("story.baseUrl", "https://api.openai.com/v1") + path)
        with(url.openConnection() as HttpURLConnection) {
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Authorization", "Bearer " + System.getProperty("story.apiKey"))
            outputStream.use { it.write(body.toString().toByteArray()) }
            // getInputStream throws an IOException on an error status or a failed connection, and
            // that exception reaches writeStory's caller.
            return inputStream.use { it.readBytes().decodeToString() }
        }
    }

    // Both blocking requests run on the IO dispatcher, and callers learn of failure only through a
    // thrown exception.
    suspend fun writeStory(genre: Genre) = withContext(Dispatchers.IO) {
        val prompt = "Write a short story of the genre \"${genre.displayName}\", its title alone on the first line."
        val messages = json.encodeToJsonElement(listOf(Message("user", prompt)))
        val chat = post("/chat/completions", buildJsonObject { put("model", "gpt-4o-mini"); put("messages", messages) })
        val lines = json.decodeFromString<ChatResponse>(chat).choices[0].message.content.trim().lines()
        // For example, the first line Title: "The Mystery Tale" loses its prefix and then any
        // quotes, stars, hashes or spaces at either end, which leaves The Mystery Tale.
        val title = lines[0].removePrefix("Title:").trim(' ', '"', '*', '#')
        val picture = post("/images/generations", buildJsonObject {
            put("prompt", "A picture for the story \"$title\"")
            put("response_format", "b64_json")
        })
        // A reply without data or b64_json throws here, which the main screen shows as a failure.
        val image = json.parseToJsonElement(picture).jsonObject["data"]!!.jsonArray[0].jsonObject["b64_json"]!!
        val bytes = Base64.decode(image.jsonPrimitive.content, Base64.DEFAULT)
        val text = lines.drop(1).joinToString("\n").trim()
        // postValue is used because this runs off the main thread.
        storyData.postValue(StoryData(title, genre.displayName, text, BitmapFactory.decodeByteArray(bytes, 0, bytes.size)))
    }

    fun fetchAndSetStoryById(id: String, context: Context) {
        val story = loadSavedStories(context).find { it.id.toString() == id } ?: return
        // Setting value directly requires the main thread, unlike the postValue in writeStory.
        storyData.value = StoryData(story.title, story.genre, story.storyText, BitmapFactory.decodeFile(story.imagePath))
        savedStoriesPreferences(context).edit().putString(LAST_VIEWED_KEY, id).apply()
    }
}
