/*
 * Application subclass that builds the Room DAO at startup and whose companion object holds
 * process-wide state and handles billing callbacks. The companion keeps the application context,
 * the billing client and the DAO in lateinit fields. Context and DAO are set in onCreate, while
 * billingClient is assigned by ModsData's initializer, so it must be constructed before any
 * billing call. Purchases reported to onPurchasesUpdated are acknowledged, and each successful
 * acknowledgement opens odnoklac in a new task.
 */
package rer.styuki.stypidyui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import androidx.room.Room
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import rer.styuki.stypidyui.database.ModsDao
import rer.styuki.stypidyui.database.ModsRoomDatabase
import rer.styuki.stypidyui.ui.odnoklac

class HappyApp : Application() {

    override fun onCreate() {

        super.onCreate()

        context = applicationContext

        // allowMainThreadQueries lets DAO calls run on the UI thread instead of throwing.
        modsDao = Room.databaseBuilder(applicationContext, ModsRoomDatabase::class.java, AppConstants.DATABASE_FILE)
            .allowMainThreadQueries()
            .build()
            .modsDao
    }

    companion object : AcknowledgePurchaseResponseListener,
        PurchasesUpdatedListener {

        lateinit var context: Context

        lateinit var billingClient : BillingClient

        /**
         * The BillingResult argument is not checked; only the purchase list drives the work, and a
         * null list does nothing.
         */
        override fun onPurchasesUpdated(responseCode: BillingResult, purchases: MutableList<Purchase>?) {
            if (purchases != null) {
                try {
                    for (purchase in purchases) {
                        // Purchases from another package, or ones still pending, are skipped and
                        // stay unacknowledged.
                        if (purchase.packageName == context.packageName &&
                            purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            // Passing this as the listener routes the acknowledgement result to
                            // onAcknowledgePurchaseResponse below.
                            billingClient.acknowledgePurchase(
                                AcknowledgePurchaseParams
                                    .newBuilder()
                                    .setPurchaseToken(
                                        purchase.purchaseToken
                                    )
                                    .build(), this
                            )
                        }
                    }
                }
                catch(e : Exception) {
                    // A failure partway through the loop stops acknowledging the remaining
                    // purchases; the error only goes to standard output.
                    val error = e.toString()
                    print(error)
                }
            }
        }

        lateinit var modsDao: ModsDao

        override fun onAcknowledgePurchaseResponse(responseCode: BillingResult) {
            if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                // FLAG_ACTIVITY_NEW_TASK is required because the launch comes from the application
                // context, not from an activity.
                context.startActivity(
                    Intent(
                        context,
                        odnoklac::class.java
                    ).setFlags(FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
