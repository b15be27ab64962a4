/*
 * Robolectric tests that drive MainActivity's Compose UI against a loopback story server, created
 * for each test instance and stopped afterwards. The steps run on the compose rule's virtual
 * clock: click advances it 3 s before and after each tap, which also covers the 1.5 s splash, and
 * await polls for up to 5 s. The server builds titles and story text from the genre name, so
 * checks such as "The Mystery Tale" or "in a Mystery world" follow from the genre chosen.
 */
package com.zaltevo

import androidx.compose.ui.semantics.SemanticsActions.GetTextLayoutResult
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.android.gms.ads.MobileAds
import java.io.File
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.startStoryServer

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Port 0 lets the system pick a free port, and the property must be set before the first
     * request because post reads it on every call.
     */
    private val server = startStoryServer(0).also { System.setProperty("story.baseUrl", "http://127.0.0.1:${it.address.port}") }

    @After
    fun stop() = server.stop(0)

    private fun pass() = rule.mainClock.advanceTimeBy(3000)

    private fun shown(text: String) = rule.onNodeWithText(text, true).assertExists()

    /**
     * Advancing the clock first lets pending navigation settle so the node exists; advancing again
     * lets the tap's effects finish.
     */
    private fun click(text: String) = pass().also { rule.onNodeWithText(text).performClick() }.also { pass() }

    /**
     * Substring matching lets a prefix such as the failure message match.
     */
    private fun await(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text, true).fetchSemanticsNodes().any() }

    private fun write(genre: String) {
        click(genre)
        click("Write a story")
        await("The $genre Tale")
    }

    /**
     * Calls the node's GetTextLayoutResult action to collect its layout, then reads the style
     * actually used to draw it, so size and colour can be compared.
     */
    private fun style(text: String) = mutableListOf<TextLayoutResult>().also {
        rule.onNodeWithText(text, true).fetchSemanticsNode().config[GetTextLayoutResult].action!!(it)
    }[0].layoutInput.style

    private fun restart() {
        // A fresh activity checks that state survives through preferences and saved files.
        rule.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java)
        pass()
    }

    @Test
    fun startsWithSplashThenMainScreen() {
        // Expects launch to have set both privacy flags and initialised the ads SDK.
        assertTrue(AppLovinPrivacySettings.hasUserConsent && AppLovinPrivacySettings.doNotSell && MobileAds.initialized)
        shown("ZalteVo")
        pass()
        shown("Write a story")
        rule.onNodeWithText("ZalteVo").assertDoesNotExist()
    }

    @Test
    fun showsTheServiceFailure() {
        // With the server gone, the connection fails and the main screen shows the failure text.
        server.stop(0)
        click("Write a story")
        await("The story service failed")
    }

    @Test
    fun writesSavesListsOpensDeletesAndResumesStories() {
        for (genre in listOf("Science Fiction", "Mystery")) {
            write(genre)
            rule.onNodeWithContentDescription("The $genre Tale").assertExists()
            click("Save")
            await("Story saved")
        }
        click("Saved stories")
        shown("The Mystery Tale")
        click("The Science Fiction Tale")
        shown("in a Science Fiction world")
        rule.onNodeWithContentDescription("The Science Fiction Tale").assertExists()
        rule.activity.onBackPressedDispatcher.onBackPressed()
        // Relies on loadSavedStories listing the Mystery story first, the same entry that the
        // first Delete button removes.
        val mystery = File(loadSavedStories(rule.activity)[0].imagePath).parentFile!!
        rule.onAllNodesWithText("Delete")[0].performClick()
        rule.onNodeWithText("The Mystery Tale").assertDoesNotExist()
        assertFalse(mystery.exists())
        // Matches the remaining entry's genre and title as substrings.
        shown("Science Fiction")
        restart()
        // After restart, the story opened last is expected back, which agrees with the
        // LAST_VIEWED_KEY written by fetchAndSetStoryById.
        shown("The Science Fiction Tale")
    }

    @Test
    fun setsDarkThemeAndTextSize() {
        write("Mystery")
        val medium = style("in a Mystery world").fontSize
        click("Settings")
        val dark = style("Dark theme").color
        click("Dark theme")
        // waitUntil is needed because the preference write reaches the theme asynchronously
        // through the flow.
        rule.waitUntil { style("Dark theme").color != dark }
        click("Dark theme")
        rule.waitUntil { style("Dark theme").color == dark }
        click("Large")
        click("Back")
        assertTrue(style("in a Mystery world").fontSize > medium)
        restart()
        click("Settings")
        rule.onNodeWithText("Dark theme").assertIsOn()
        rule.onNodeWithText("Large").assertIsSelected()
    }
}
