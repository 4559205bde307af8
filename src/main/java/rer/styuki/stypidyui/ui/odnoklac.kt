/*
 * Stacks fragments in container frconview: main content at the base, with a splash and any detail
 * screens added on top, each as a back-stack entry. showMainContent pops only the top entry,
 * closing the splash or the latest detail screen. preload builds modsVM from HappyApp.modsDao and
 * the items from PreloaderUtil's preloadContentItems.
 */
package rer.styuki.stypidyui.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import rer.styuki.stypidyui.ContentItem
import rer.styuki.stypidyui.HappyApp
import rer.styuki.stypidyui.ModsVM
import rer.styuki.stypidyui.PreloaderUtil
import rer.styuki.stypidyui.R
import rer.styuki.stypidyui.ui.fragments.DetailContentFragment
import rer.styuki.stypidyui.ui.fragments.SplashFragment
import rer.styuki.stypidyui.ui.fragments.general.MainContentFragment

class odnoklac : AppCompatActivity() {
    lateinit var modsVM: ModsVM
    override fun onCreate(savedInstanceState: Bundle?) {
        // modsVM is assigned before restored fragments attach and before any fragment transaction
        // is committed.
        preload()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A recreated activity gets its fragments and back stack back from the saved state.
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction().add(R.id.frconview, MainContentFragment())
            .commit()

        // Added after the main fragment, so the splash covers it until popped.
        showSplash()
    }

    private fun showSplash() {
        supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .add(R.id.frconview, SplashFragment()).commit()
    }

    fun showMainContent() {
        supportFragmentManager.popBackStack()
    }

    /**
     * Using add rather than replace leaves the fragments below in place, so popping shows them
     * again.
     */
    fun showDetailContent(contentItem: ContentItem) {
        supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .add(R.id.frconview, DetailContentFragment(contentItem))
            .commit()
    }

    private fun preload() {
        modsVM = ModsVM(
            HappyApp.modsDao,
            with(PreloaderUtil) { preloadContentItems() }
        )
    }

    /**
     * Empty override makes the system back button do nothing.
     */
    override fun onBackPressed() {}
}
