/*
 * Sets up the shared billing client and, on connection, decides which screen to open from the
 * user's subscription state. The constructor builds the client with HappyApp's companion as its
 * purchase listener and stores it in HappyApp.billingClient. create must be called after
 * construction. It connects, then on a successful setup queries the details of one subscription
 * product for the caller's listener. It also checks cached purchases: an active purchase for this
 * package opens odnoklac, otherwise lecochek opens.
 */
package rer.styuki.stypidyui

import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import rer.styuki.stypidyui.ui.odnoklac
import java.util.Collections

class ModsData (context: Context)
{
    /**
     * Set to true once an active subscription is found. Only init resets it, so a later create
     * call on the same instance never opens lecochek.
     */
    var b : Boolean

    init {

        b = false

        // The companion object itself implements PurchasesUpdatedListener, so purchase updates go
        // to HappyApp.onPurchasesUpdated.
        val purchasesUpdatedListener : PurchasesUpdatedListener = HappyApp

        HappyApp.billingClient = BillingClient
            .newBuilder(context)
            .enablePendingPurchases()
            .setListener(purchasesUpdatedListener)
            .build()
    }

    fun create (skuDetailsResponseListener: SkuDetailsResponseListener) {

        HappyApp.billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingServiceDisconnected() {
                // No reconnection is attempted; the client stays disconnected until
                // startConnection runs again.
                print("DISCONNECTED")
            }

            override fun onBillingSetupFinished(responseCode: BillingResult) {
                // On any non-OK setup result, neither activity is started and the listener is
                // never called.
                if (responseCode.responseCode == BillingClient.BillingResponseCode.OK
                ) {
                    // This runs asynchronously; its result reaches only the caller's listener and
                    // does not affect the navigation below.
                    HappyApp.billingClient.querySkuDetailsAsync(SkuDetailsParams
                         .newBuilder()
                         .setType(BillingClient.SkuType.SUBS)
                         .setSkusList(Collections.singletonList("quertu_askili_poremora"))
                         .build(), skuDetailsResponseListener
                     )

                    // This reads the client's cached subscription purchases synchronously, so the
                    // decision is made before the async query returns.
                    val billingResult : Purchase.PurchasesResult = HappyApp.billingClient.queryPurchases(BillingClient.SkuType.SUBS)

                    val purchases : MutableList<Purchase>? = billingResult.purchasesList

                    if (purchases != null) {
                        for (purchase in purchases) {
                            // The same package and PURCHASED checks as in onPurchasesUpdated. For
                            // example, a pending purchase leaves b false and leads to lecochek.
                            if (purchase.packageName == HappyApp.context.packageName &&
                                purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                HappyApp.context.startActivity(
                                    Intent(
                                        HappyApp.context,
                                        odnoklac::class.java
                                    ).setFlags(FLAG_ACTIVITY_NEW_TASK)
                                )
                                b = true
                            }
                        }
                    }

                    // lecochek is the fallback when there is no purchase list or no matching
                    // active subscription.
                    if (!b) {
                        HappyApp.context.startActivity(
                            Intent(
                                HappyApp.context,
                                lecochek::class.java
                            ).setFlags(FLAG_ACTIVITY_NEW_TASK)
                        )
                    }
                }
            }
        })
    }
}
