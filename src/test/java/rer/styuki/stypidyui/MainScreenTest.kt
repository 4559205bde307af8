/*
 * Checks the main screen under Robolectric and holds helpers that DetailScreenTest shares:
 * openMainScreen runs past the splash, waitFor polls until background work lands, rows reads the
 * laid-out list, and text and markResource read a row's title or mark. The tests cover the full
 * list, a recreation during the splash, a mark read back by a second activity, and the menu's
 * favourites filter and panel.
 */
package rer.styuki.stypidyui

import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import rer.styuki.stypidyui.ui.fragments.SplashFragment
import rer.styuki.stypidyui.ui.fragments.general.MainContentFragment
import rer.styuki.stypidyui.ui.odnoklac
import java.time.Duration

/** Opens the main screen and waits out its splash. */
fun openMainScreen(controller: ActivityController<odnoklac> = Robolectric.buildActivity(odnoklac::class.java).setup()): odnoklac {
    // Moves the looper's fake clock five seconds on, so delayed tasks such as the end of the
    // splash run without real waiting.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    return controller.get()
}

/** Lets the database's background work finish and the main thread handle what it posted. */
fun waitFor(done: () -> Boolean) {
    // The deadline is in real time because the database work runs on other threads that the fake
    // clock does not drive; on timeout the final assertTrue fails the test.
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue(done())
}

fun odnoklac.rows(): List<View> {
    val list = findViewById<RecyclerView>(R.id.mainfragmentlist)
    // childCount counts only the views the RecyclerView has laid out, not the adapter's items.
    return (0 until list.childCount).map { list.getChildAt(it) }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * The shadow of the background drawable tells which resource it was made from, for comparing with
 * R.drawable ids.
 */
fun View.markResource(id: Int) = shadowOf(findViewById<ImageButton>(id).background).createdFromResId

/** Taps a row's mark and waits until the list shows it as [shown]. */
fun odnoklac.tapMark(row: Int, shown: Int) {
    rows()[row].findViewById<View>(R.id.checkboxatlist).performClick()
    waitFor { rows()[row].markResource(R.id.checkboxatlist) == shown }
}

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun listsEveryItemAfterTheSplash() {
        val main = openMainScreen()
        assertEquals(0, main.supportFragmentManager.fragments.count { it is SplashFragment })
        waitFor { main.rows().size == 4 }
        assertEquals(listOf("Stone Castle", "Dragons", "Furniture", "Skyblock"), main.rows().map { it.text(R.id.titleatlist) })
        assertEquals("Adds fire-breathing dragons to the world.", main.rows()[1].text(R.id.subtaitleatlist))
    }

    @Test
    fun rotationDuringTheSplashKeepsOneMainScreen() {
        // Built without setup() or idling, so the splash is still up when recreate runs.
        val controller = Robolectric.buildActivity(odnoklac::class.java).create().start().resume()
        val main = openMainScreen(controller.recreate())
        // Exactly one fragment, the main content, may remain once the recreated splash has ended.
        assertEquals(listOf(MainContentFragment::class.java), main.supportFragmentManager.fragments.map { it.javaClass })
        waitFor { main.rows().size == 4 }
    }

    @Test
    fun markingAnItemIsKeptAcrossRestartsAndUndone() {
        var main = openMainScreen()
        waitFor { main.rows().size == 4 }
        main.tapMark(1, R.drawable.favitem)

        // A second activity in the same test must read row 1's mark back from storage.
        main = openMainScreen()
        waitFor { main.rows().size == 4 && main.rows()[1].markResource(R.id.checkboxatlist) == R.drawable.favitem }
        assertEquals(R.drawable.faveitemunselected, main.rows()[0].markResource(R.id.checkboxatlist))
        main.tapMark(1, R.drawable.faveitemunselected)
    }

    @Test
    fun menuFiltersFavouritesAndOpensAndCloses() {
        val main = openMainScreen()
        waitFor { main.rows().size == 4 }
        main.tapMark(2, R.drawable.favitem)

        main.findViewById<View>(R.id.menuFaves).performClick()
        waitFor { main.rows().map { it.text(R.id.titleatlist) } == listOf("Furniture") }
        main.findViewById<View>(R.id.menuMods).performClick()
        waitFor { main.rows().size == 4 }

        val panel = main.findViewById<View>(R.id.openedMenuLayout)
        assertEquals(View.VISIBLE, panel.visibility)
        main.findViewById<View>(R.id.closeMenuButton).performClick()
        assertEquals(View.GONE, panel.visibility)
        main.findViewById<View>(R.id.showMenuButton).performClick()
        assertEquals(View.VISIBLE, panel.visibility)
    }
}
