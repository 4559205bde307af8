/*
 * Drives the detail screen that a main-list row opens as a DetailContentFragment inside odnoklac,
 * under Robolectric. Every test goes through openDetail, which waits for the four rows, taps one
 * and returns the activity with the fragment's view. The tests cover the item's text and mark, the
 * mark staying in step with the list, the storage permission asked before a download, a pending
 * download surviving recreation, and the install button's intent to the game or to its store page.
 */
package rer.styuki.stypidyui

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.Button
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import rer.styuki.stypidyui.ui.fragments.DetailContentFragment
import rer.styuki.stypidyui.ui.odnoklac
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DetailScreenTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun openDetail(row: Int, main: odnoklac = openMainScreen()): Pair<odnoklac, View> {
        waitFor { main.rows().size == 4 }
        main.rows()[row].performClick()
        // Runs the click's fragment transaction so the fragment exists before it is looked up;
        // single() fails unless exactly one is attached.
        shadowOf(Looper.getMainLooper()).idle()
        val detail = main.supportFragmentManager.fragments.filterIsInstance<DetailContentFragment>().single()
        return main to detail.requireView()
    }

    /**
     * The app's own external folder, where a finished download is expected.
     */
    private fun savedFile(name: String) = File(app.getExternalFilesDir(null), name)

    /** Moves the main thread's clock on until the copy and the pause after it are over. */
    private fun waitUntilReady(button: Button) = waitFor {
        // idleFor moves the looper's clock on by 100 ms on each poll, so delayed posts fire;
        // waitFor's own idle() only runs what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        button.text == app.getString(R.string.readytoinstall)
    }

    @Test
    fun showsTheItemAndBackClosesIt() {
        val (main, detail) = openDetail(0)
        assertEquals("Stone Castle", detail.text(R.id.detailstitletext))
        assertEquals("A walled castle with towers and a gate.", detail.text(R.id.detailssubtitletext))
        assertEquals(R.drawable.fragmentcheck, detail.markResource(R.id.frgamentcheckbox))
        detail.findViewById<View>(R.id.backfromfragment).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.supportFragmentManager.fragments.any { it is DetailContentFragment })
    }

    @Test
    fun markTogglesAndTheListFollows() {
        val (main, detail) = openDetail(3)
        detail.findViewById<View>(R.id.frgamentcheckbox).performClick()
        assertEquals(R.drawable.fragmentcheckselected, detail.markResource(R.id.frgamentcheckbox))
        // The list row changes later than the detail's mark, so it is polled; row 3 goes to
        // favitem here and back to faveitemunselected below.
        waitFor { main.rows()[3].markResource(R.id.checkboxatlist) == R.drawable.favitem }
        detail.findViewById<View>(R.id.frgamentcheckbox).performClick()
        assertEquals(R.drawable.fragmentcheck, detail.markResource(R.id.frgamentcheckbox))
        waitFor { main.rows()[3].markResource(R.id.checkboxatlist) == R.drawable.faveitemunselected }
    }

    @Test
    fun downloadAsksForThePermissionThenCopiesTheFile() {
        // Pretends the device runs API 32, below Android 13, so the storage permission is still
        // asked for.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        val (main, detail) = openDetail(1)
        val button = detail.findViewById<Button>(R.id.bigbutton)
        button.performClick()
        val request = shadowOf(main).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        // Robolectric answers no permission request, so the result is fed in by hand with the
        // recorded request code; a denial must show a toast and write no file.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.denied_message), ShadowToast.getTextOfLatestToast())
        assertFalse(savedFile("dragons.mcpack").exists())

        button.performClick()
        val again = shadowOf(main).lastRequestedPermission
        // Granting it in the shadow as well makes any later permission check by the app pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The label shows the copying text first; waitUntilReady then waits for the ready one.
        waitFor { button.text == app.getString(R.string.downding) }
        waitUntilReady(button)
        assertArrayEquals(app.assets.open("vonlaine/dragons.mcpack").readBytes(), savedFile("dragons.mcpack").readBytes())
    }

    @Test
    fun rotationKeepsTheItemAndTheAskedDownload() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
        val controller = Robolectric.buildActivity(odnoklac::class.java).setup()
        // A controller of its own is kept so that the activity can be recreated later.
        val (main, detail) = openDetail(0, openMainScreen(controller))
        detail.findViewById<View>(R.id.bigbutton).performClick()
        val request = shadowOf(main).lastRequestedPermission
        // Recreation swaps the activity; the result below goes to the new one with the old request
        // code, and castle.mcpack, the file of row 0, must still appear.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        val restored = controller.get().supportFragmentManager.fragments.filterIsInstance<DetailContentFragment>().single()
        assertEquals("Stone Castle", restored.requireView().text(R.id.detailstitletext))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitFor { savedFile("castle.mcpack").exists() }
    }

    /** Android 13 and later always refuse the legacy storage permission; the app's own folder needs none. */
    @Test
    fun installHandsTheFileToTheGameOrOpensItsStorePage() {
        val (_, detail) = openDetail(2)
        val button = detail.findViewById<Button>(R.id.bigbutton)
        button.performClick()
        waitUntilReady(button)

        button.performClick()
        // nextStartedActivity pops the oldest started intent; after the copy, a tap must hand the
        // file to the game as a readable content URI.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("com.mojang.minecraftpe", install.`package`)
        assertEquals("content://rer.styuki.stypidyui.modsprovider/mods/furniture.mcpack", install.data.toString())
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)

        val storePage = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"))
        shadowOf(app.packageManager).addResolveInfoForIntent(storePage, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store"; name = "StorePage" }
        })
        // With activity checks on, an intent that resolves to nothing cannot start; only the store
        // page resolves, so the next tap is expected to open it.
        shadowOf(app).checkActivities(true)
        button.performClick()
        assertEquals(storePage.data, shadowOf(app).nextStartedActivity.data)
    }
}
