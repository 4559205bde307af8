/*
 * Keeps the subscription's SkuDetails in a LiveData and sets up the join screen: makeText shows a
 * price, playVideo loops the bundled raw video, and iniLay wires the join button. The button
 * launches the billing flow through HappyApp.billingClient with whatever SkuDetails is held when
 * it is tapped.
 */
package rer.styuki.stypidyui

import android.app.Activity
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Drives the join screen: ModsData.create hands the subscription's SkuDetails here.
 */
object inposting : SkuDetailsResponseListener {

    val mutableLiveData: MutableLiveData<SkuDetails> = MutableLiveData()

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        if (!skuDetailsList.isNullOrEmpty()) {
            // Only the first entry is kept; postValue lets the callback come from any thread, and
            // value changes only once the main thread runs the post.
            mutableLiveData.postValue(skuDetailsList[0])
        }
    }

    fun makeText(activity: Activity, price: String) {
        activity.findViewById<TextView>(R.id.joinprice).text = price
    }

    fun playVideo(activity: Activity) {
        val video = activity.findViewById<VideoView>(R.id.joinvideo)
        video.setVideoURI(Uri.parse("android.resource://${activity.packageName}/${R.raw.joinvideo}"))
        video.setOnPreparedListener { it.isLooping = true }
        video.start()
    }

    fun iniLay(activity: Activity) {
        activity.findViewById<Button>(R.id.joinbutton).setOnClickListener {
            // Null until a response has been posted, so an early tap does nothing.
            mutableLiveData.value?.let {
                HappyApp.billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(it).build())
            }
        }
    }
}
