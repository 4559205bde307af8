/*
 * Runs the launcher against the billing stub and follows the screen it opens: while unpaid it is
 * the join screen with the price from products.json, a completed flow acknowledges the purchase
 * and opens odnoklac, and a purchase already held skips the join screen.
 */
package rer.styuki.stypidyui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rer.styuki.stypidyui.ui.odnoklac

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun resetStore() {
        // The stub's store lives in its companion object and outlives each test, so it is reset
        // after every one.
        BillingClient.completesFlow = false
        BillingClient.purchases.clear()
    }

    /** Starts the launcher as a device does and returns the intent of the screen it opens. */
    private fun startApp(): Intent {
        Robolectric.buildActivity(StartActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity removes the intent it returns; null means the launcher started
        // nothing.
        return shadowOf(app).nextStartedActivity
    }

    private fun open(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun unpaidStartOpensJoinScreenWithThePrice() {
        val join = open(startApp())
        assertTrue(join is lecochek)
        assertEquals("$4.99", join.findViewById<TextView>(R.id.joinprice).text.toString())
    }

    @Test
    fun subscribingAcknowledgesThePurchaseAndOpensMainScreen() {
        val join = open(startApp())
        join.findViewById<Button>(R.id.joinbutton).performClick()
        // With completesFlow false the stub cancels, so no purchase is made and no screen opens.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(BillingClient.purchases.isEmpty())

        BillingClient.completesFlow = true
        join.findViewById<Button>(R.id.joinbutton).performClick()
        assertTrue(BillingClient.purchases.single().isAcknowledged)
        assertEquals(odnoklac::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun heldPurchaseOpensMainScreenDirectly() {
        BillingClient.purchases.add(Purchase(app.packageName, BillingClient.SkuType.SUBS, "held"))
        assertEquals(odnoklac::class.java.name, startApp().component!!.className)
        // startApp already took the main-screen intent, so null means the join screen was not
        // opened as well.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
