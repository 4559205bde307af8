package rer.styuki.stypidyui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher: checks the subscription, which then opens the join screen or the main screen.
 */
class StartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ModsData(this).create(inposting)
    }
}
