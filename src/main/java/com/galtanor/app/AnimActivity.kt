/*
 * Counts a text view from 0 up to 400 over one second, starting as soon as the screen is created.
 */
package com.galtanor.app

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.widget.TextView

class AnimActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anim)
        val animator = ValueAnimator.ofInt(0, 400)
        animator.duration = 1000
        animator.addUpdateListener {
            // The view is looked up again on every frame, and the boxed Int value is shown as
            // plain digits.
            findViewById<TextView>(R.id.tv).text = it.animatedValue.toString()
        }
        animator.start()
    }
}
