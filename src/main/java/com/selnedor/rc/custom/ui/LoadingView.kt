/*
 * A Lottie animation view that loads the loading.json asset in every constructor, so each
 * inflation path gets the same animation.
 */
package com.selnedor.rc.custom.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.airbnb.lottie.LottieAnimationView

class LoadingView : LottieAnimationView {

    constructor(context: Context) : super(context) {
        setAnimation("loading.json")
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setAnimation("loading.json")
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setAnimation("loading.json")
    }

    fun show() {
        visibility = View.VISIBLE;
        this.playAnimation()
    }

    fun hide() {
        // INVISIBLE keeps the view's space in the layout. show() restarts playback.
        visibility = View.INVISIBLE;
    }

}
