/*
 * Screen that passes a price from inposting's LiveData to makeText, then runs video and layout
 * setup.
 */
package rer.styuki.stypidyui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class lecochek : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_join)
        // A value already present is used at once; otherwise every later non-null value repeats
        // the call while this activity lives.
        if (inposting.mutableLiveData.value != null) {
            inposting.makeText(this, inposting.mutableLiveData.value!!.price)
        } else {
            inposting.mutableLiveData.observe(this){
                if(it!=null){
                    inposting.makeText(this, it.price)
                }
            }
        }
        inposting.playVideo(this)
        inposting.iniLay(this)
    }

    /**
     * Empty override disables back navigation.
     */
    override fun onBackPressed() {}
}
