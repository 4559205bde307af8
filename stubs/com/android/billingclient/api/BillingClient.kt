// Stand-in for Google Play billing, which no machine here can reach: only the members the app calls.
// It connects at once, lists the products of products.json beside it and holds no purchase, so the
// app stays unpaid; its billing flow is cancelled unless a test sets completesFlow.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class BillingClient private constructor(private val packageName: String, private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ERROR = 6
    }

    object SkuType {
        const val SUBS = "subs"
    }

    class Builder(private val context: Context) {
        private lateinit var listener: PurchasesUpdatedListener
        /**
         * Does nothing in this stub; in Play billing it enables pending purchases.
         */
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(context.packageName, listener)
    }

    companion object {
        /** Set by a test alone: the billing flow then ends in a purchase instead of a cancel. */
        var completesFlow = false

        /** The purchases the store holds; none until a flow completes or a test adds one. */
        val purchases = mutableListOf<Purchase>()

        fun newBuilder(context: Context) = Builder(context)
    }

    fun startConnection(listener: BillingClientStateListener) {
        // Reports OK at once on the calling thread; Play billing connects to the Play service and
        // reports later.
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        // Reads products.json from the stub's own resources instead of asking Google Play, and
        // calls the listener before returning.
        val products = JSONArray(javaClass.getResourceAsStream("products.json")!!.bufferedReader().readText())
        val found = (0 until products.length()).map { products.getJSONObject(it) }
            .filter { it.getString("type") == params.type && it.getString("productId") in params.skusList }
            .map { SkuDetails(it.toString()) }
        listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), found.toMutableList())
    }

    fun queryPurchases(skuType: String) =
        Purchase.PurchasesResult(purchases.filter { it.skuType == skuType }.toMutableList())

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!completesFlow) {
            // The cancel reaches the listener before this returns; Play billing shows its purchase
            // screen and reports only once the user acts.
            listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
            return BillingResult(BillingResponseCode.OK)
        }
        val purchase = Purchase(packageName, params.skuDetails.type, UUID.randomUUID().toString())
        purchases.add(purchase)
        listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = purchases.find { it.purchaseToken == params.purchaseToken }
        purchase?.isAcknowledged = true
        listener.onAcknowledgePurchaseResponse(
            BillingResult(if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ERROR))
    }
}

class BillingResult(val responseCode: Int)

class Purchase(val packageName: String, val skuType: String, val purchaseToken: String) {
    /**
     * Always PURCHASED here; in Play billing a purchase can also be pending.
     */
    val purchaseState = PurchaseState.PURCHASED
    var isAcknowledged = false

    object PurchaseState {
        const val PURCHASED = 1
    }

    class PurchasesResult(val purchasesList: MutableList<Purchase>?)
}

class SkuDetails(json: String) {
    private val fields = JSONObject(json)
    val type: String = fields.getString("type")
    val price: String = fields.getString("price")
}

class SkuDetailsParams(val type: String, val skusList: List<String>) {
    class Builder {
        private var type = ""
        private var skusList = listOf<String>()
        fun setType(type: String) = apply { this.type = type }
        fun setSkusList(skusList: List<String>) = apply { this.skusList = skusList }
        fun build() = SkuDetailsParams(type, skusList)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private lateinit var skuDetails: SkuDetails
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}
