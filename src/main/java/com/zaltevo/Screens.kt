/*
 * Compose screens tied together by route strings on a NavController: the splash moves on to
 * "main_screen", the main screen links to "saved_stories" and "settings_screen", and a saved entry
 * opens "main_screen/<id>". The main screen shows the storyData it is given and asks the
 * activity's view model for a new story, with a status line that reports progress or failure. Text
 * size and dark theme live in PreferencesManager flows; the settings screen writes both, and the
 * main screen reads the text size back.
 */
package com.zaltevo

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.selection.*
import androidx.compose.material.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.*
import androidx.navigation.NavController
import kotlinx.coroutines.*

@Composable
fun ZalteVoTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    // The positional arguments are primary, primary variant and secondary; both palettes share
    // Yellow200 as secondary.
    val colors = if (darkTheme) darkColors(LightBlue200, LightBlue700, Yellow200) else lightColors(Blue500, Blue700, Yellow200)
    MaterialTheme(colors) {
        Surface(Modifier.fillMaxSize(), content = content)
    }
}

@Composable
fun SplashScreen(navController: NavController) {
    // Keyed on Unit, the effect starts once on entering composition, so recompositions do not
    // restart the 1.5 s wait.
    LaunchedEffect(Unit) {
        delay(1500)
        // Popping up to and including "splash_screen" takes the splash off the back stack, so Back
        // from the main screen never returns to it.
        navController.navigate("main_screen") { popUpTo("splash_screen") { inclusive = true } }
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("ZalteVo", style = MaterialTheme.typography.h3) }
}

@Composable
fun MainScreen(navController: NavController, storyData: StoryData?, preferencesManager: PreferencesManager) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Until the flow emits, "Medium" stands in, which the font-size choice below maps to its 18 sp
    // default.
    val textSize by preferencesManager.textSizeFlow.collectAsState("Medium")
    var genre by remember { mutableStateOf(Genre.FANTASY) }
    // An empty status means idle or success; the Write button sets a progress text that the
    // coroutine then replaces with "" or an error.
    var status by remember { mutableStateOf("") }
    Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button({ navController.navigate("saved_stories") }) { Text("Saved stories") }
            Button({ navController.navigate("settings_screen") }) { Text("Settings") }
        }
        Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp)) {
            // The chosen genre's button is disabled, which is the only mark of the selection.
            Genre.entries.forEach { OutlinedButton({ genre = it }, enabled = it != genre) { Text(it.displayName) } }
        }
        Button({
            status = "Writing a story…"
            scope.launch {
                // runCatching catches both a failed cast, when the context is not a MainActivity,
                // and any exception from writeStory. The story is not returned here, because
                // writeStory posts it to the view model's LiveData.
                status = runCatching { (context as MainActivity).viewModel.writeStory(genre) }
                    .fold({ "" }, { "The story service failed: ${it.message}" })
            }
        }) { Text("Write a story") }
        Text(status)
        storyData?.let { story ->
            Text(story.title, style = MaterialTheme.typography.h5)
            Text(story.genre)
            Button({
                scope.launch {
                    // SaveStoryWithImage is built and then invoked, and a null result is reported
                    // as "Not saved".
                    val saved = SaveStoryWithImage(context, story.text, story.title, story.genre, story.image)()
                    status = if (saved != null) "Story saved" else "Not saved"
                }
            }) { Text("Save") }
            // The title is also the image's content description, which is how the tests find the
            // picture.
            Image(story.image.asImageBitmap(), story.title, Modifier.fillMaxWidth())
            // Any value other than Small or Large gets 18 sp, so Small gives 14 and Large 22.
            Text(story.text, fontSize = when (textSize) { "Small" -> 14.sp; "Large" -> 22.sp; else -> 18.sp })
        }
    }
}

@Composable
fun SettingsScreen(navController: NavController, preferencesManager: PreferencesManager) {
    val scope = rememberCoroutineScope()
    val darkTheme by preferencesManager.darkThemeFlow.collectAsState(true)
    val textSize by preferencesManager.textSizeFlow.collectAsState("Medium")
    Column(Modifier.padding(16.dp)) {
        // The whole row toggles, so tapping the label works too. The new value goes straight to
        // preferences, and the switch changes only when the flow emits it.
        Row(Modifier.toggleable(darkTheme) { scope.launch { preferencesManager.updateDarkTheme(it) } }) {
            Text("Dark theme", Modifier.weight(1f))
            Switch(darkTheme, null)
        }
        // Each row writes its size to preferences; the radio button follows the flow, with no
        // local state, and its null onClick leaves clicks to the row.
        listOf("Small", "Medium", "Large").forEach { size ->
            Row(Modifier.selectable(size == textSize) { scope.launch { preferencesManager.updateTextSize(size) } }) {
                RadioButton(size == textSize, null)
                Text(size)
            }
        }
        Button({ navController.popBackStack() }) { Text("Back") }
    }
}

@Composable
fun SavedStoriesScreen(
    loadSavedStories: (Context) -> List<SavedStory>,
    deleteSavedStory: (Context, SavedStory) -> Unit,
    navController: NavController,
    isNavigatingFromMainScreenState: MutableState<Boolean>
) {
    val context = LocalContext.current
    // The list is loaded once on entering composition; deletions then update storage through
    // deleteSavedStory and this copy separately.
    var stories by remember { mutableStateOf(loadSavedStories(context)) }
    LazyColumn(Modifier.padding(16.dp)) {
        items(stories) { story ->
            Row(Modifier.clickable {
                isNavigatingFromMainScreenState.value = false
                // The id travels as text in the route; fetchAndSetStoryById matches it against
                // id.toString().
                navController.navigate("main_screen/${story.id}")
            }) {
                // Remembered per story, so recompositions do not decode the thumbnail file again.
                Image(remember(story) { BitmapFactory.decodeFile(story.thumbnailPath).asImageBitmap() }, null, Modifier.size(64.dp))
                Column(Modifier.weight(1f).padding(8.dp)) { Text(story.title); Text(story.genre) }
                Button({
                    deleteSavedStory(context, story)
                    // Reassigns a new list without the first element equal to story; the new
                    // reference is what triggers recomposition.
                    stories -= story
                }) { Text("Delete") }
            }
        }
    }
}
