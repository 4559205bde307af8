/*
 * Shows a progress bar that animates from 12 to 100 over 4.5 seconds and then asks the host
 * activity to show the main content. The animator is built in onViewCreated. onResume starts it
 * and onPause pauses it. The fragment listens for the end of the animation and uses that to hand
 * off.
 */
package rer.styuki.stypidyui.ui.fragments

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import rer.styuki.stypidyui.R
import rer.styuki.stypidyui.ui.odnoklac

class SplashFragment: Fragment(), Animator.AnimatorListener {

    lateinit var progressAnimation: ValueAnimator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.splash_fragment,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here rather than at construction because the update listener needs the inflated
        // view. The lifecycle runs onViewCreated before onResume, so the lateinit field is set
        // before start() is called.
        progressAnimation = ValueAnimator.ofInt(12,100).apply {
            duration = 4500
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { va ->
                val progressBar = requireView().findViewById<ProgressBar>(R.id.prIndicator)
                // The value is an Int because the animator came from ofInt. At 2250 ms this
                // interpolator's fraction is 0.5, giving 12 + 0.5 × 88 = 56.
                progressBar.progress = va.animatedValue as Int
            }
            addListener(this@SplashFragment)
        }
    }

    override fun onResume() {
        super.onResume()
        progressAnimation.start()
    }

    override fun onPause() {
        super.onPause()
        // Held while the screen is away or its view goes; onResume starts it again.
        progressAnimation.pause()
    }

    override fun onAnimationStart(animation: Animator) {
    }

    /**
     * The only listener callback that does anything. The cast throws if the host activity is not
     * an odnoklac.
     */
    override fun onAnimationEnd(animation: Animator) {
        (activity as odnoklac).showMainContent()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
