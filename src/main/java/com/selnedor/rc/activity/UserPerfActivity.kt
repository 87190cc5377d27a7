/*
 * Runs a two-step first-run setup screen: the user picks a gender, then one or more hobby
 * categories, and the chosen codes are sent as a UserPrefsTask. Both steps share one layout.
 * onCreate shows the gender group, and the action button's tag decides which step its click
 * handler runs; step 1 swaps in the hobby group and relabels the screen. The gender and hobby
 * listeners write selectedGender and selectedHobbies and switch the action button on or off. The
 * request's outcome arrives later as an EmptyResponse event on the main thread: success stores a
 * flag and opens MainFrameActivity, and failure leaves the user on the hobby step to try again.
 */
package com.selnedor.rc.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.selnedor.rc.R
import com.selnedor.rc.util.Analytics
import com.selnedor.rc.core.BaseActivity
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.data.api.UserPrefsTask
import com.selnedor.rc.data.event.EmptyResponse
import com.yandex.metrica.YandexMetrica
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserPerfActivity : BaseActivity() {

    /**
     * Integer hobby codes from the companion, in the order they were ticked. A code is added when
     * its button becomes selected and removed when it is cleared, so each code appears at most
     * once. This list itself is what step 2 hands to UserPrefsTask.
     */
    private val selectedHobbies = ArrayList<Int>()
    /**
     * Null until a gender button is tapped, and both action steps do nothing while it is null;
     * afterwards it holds REQUEST_MALE (1) or REQUEST_FEMALE (0).
     */
    private var selectedGender: Int? = null

    /**
     * Enables the action only when at least one hobby is chosen: with selectedHobbies = [3] the
     * button is enabled, and with [] it is disabled. Called after every hobby toggle and when a
     * request result arrives.
     */
    private fun updateActionEnabled() {
        val actionV = findViewById<TextView>(R.id.userPrefAction)
        actionV.isEnabled = selectedHobbies.size > 0
    }

    /**
     * Makes the Lottie view visible before starting playback; hideLoadingIndicator only hides the
     * view and does not stop the animation.
     */
    private fun showLoadingIndicator() {
        val loadingV = findViewById<LottieAnimationView>(R.id.userPrefLoading)
        loadingV.visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.userPrefLoading).playAnimation()
    }

    private fun hideLoadingIndicator() {
        val loadingV = findViewById<LottieAnimationView>(R.id.userPrefLoading)
        loadingV.visibility = View.GONE
    }

    // The action button's tag holds the current step: 1 = gender, 2 = hobbies.
    private val actionListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.tag) {
                1 -> {
                    // The let block runs only once a gender has been chosen, so until then a tap
                    // on the action changes nothing.
                    selectedGender?.let {
                        findViewById<LinearLayout>(R.id.userPrefGender).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.userPrefHobby).visibility = View.VISIBLE
                        val titleV: TextView = findViewById(R.id.userPrefTitle)
                        titleV.text = getString(R.string.pref_hobby_title)
                        val descV: TextView = findViewById(R.id.userPrefDesc)
                        descV.text = getString(R.string.pref_hobby_desc)
                        val actionV: TextView = findViewById(R.id.userPrefAction)
                        actionV.text = getString(R.string.pref_done)
                        // With the tag set to 2, the next tap on this same view runs the submit
                        // branch instead of this one.
                        v.tag = 2
                        // Disabled on entering step 2 because no hobby is picked yet; the hobby
                        // listeners turn it back on through updateActionEnabled.
                        findViewById<TextView>(R.id.userPrefAction).isEnabled = false
                        // The third label depends on gender: REQUEST_FEMALE (0) selects one
                        // suffix, and any other value selects the other.
                        Analytics.logEvent(
                            "使用者資訊",
                            "性別", "下一步_" + if (selectedGender == REQUEST_FEMALE) "女" else "男"
                        )
                    }
                }
                2 -> {
                    // Step 2 needs only a non-null gender. The hobby buttons already keep the
                    // action disabled while selectedHobbies is empty, so a request is never sent
                    // with no hobbies. The button stays disabled while the request loads, so one
                    // tap sends one request; its result enables the button again.
                    selectedGender?.let {
                        v.isEnabled = false
                        showLoadingIndicator()
                        Analytics.logEvent("使用者資訊", "感興趣", "完成")
                        // The gender passed here is the captured non-null it, not the nullable
                        // field.
                        UserPrefsTask(it, selectedHobbies).enqueue()
                    }
                }
            }
        }
    }

    private val maleListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Selecting one gender clears the other, so at most one is shown selected. The action
            // is enabled at once because step 1 needs only a gender.
            v.isSelected = true
            findViewById<View>(R.id.userPrefFemale).isSelected = false
            selectedGender = REQUEST_MALE
            findViewById<TextView>(R.id.userPrefAction).isEnabled = true
        }
    }

    private val femaleListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            v.isSelected = true
            findViewById<View>(R.id.userPrefMale).isSelected = false
            selectedGender = REQUEST_FEMALE
            findViewById<TextView>(R.id.userPrefAction).isEnabled = true
        }
    }

    private val sweetListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Flips the selection and mirrors it in selectedHobbies. Kotlin's remove takes the Int
            // as the element to drop, not an index, so removing REQUEST_SWEET (1) deletes the
            // value 1 wherever it sits. The other five hobby listeners follow the same pattern
            // with their own code and event label.
            v.isSelected = !v.isSelected
            if (v.isSelected) selectedHobbies.add(REQUEST_SWEET) else selectedHobbies.remove(REQUEST_SWEET)
            Analytics.logEvent("使用者資訊", "感興趣", "甜美愛情")
            updateActionEnabled()
        }
    }

    private val hotListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            v.isSelected = !v.isSelected
            if (v.isSelected) selectedHobbies.add(REQUEST_HOT) else selectedHobbies.remove(REQUEST_HOT)
            Analytics.logEvent("使用者資訊", "感興趣", "熱血冒險")
            updateActionEnabled()
        }
    }

    private val schoolListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            v.isSelected = !v.isSelected
            if (v.isSelected) selectedHobbies.add(REQUEST_SCHOOL) else selectedHobbies.remove(REQUEST_SCHOOL)
            Analytics.logEvent("使用者資訊", "感興趣", "青春校園")
            updateActionEnabled()
        }
    }

    private val horrorListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            v.isSelected = !v.isSelected
            if (v.isSelected) selectedHobbies.add(REQUEST_HORROR) else selectedHobbies.remove(REQUEST_HORROR)
            Analytics.logEvent("使用者資訊", "感興趣", "懸疑恐怖")
            updateActionEnabled()
        }
    }

    private val tlblListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            v.isSelected = !v.isSelected
            if (v.isSelected) selectedHobbies.add(REQUEST_TLBL) else selectedHobbies.remove(REQUEST_TLBL)
            Analytics.logEvent("使用者資訊", "感興趣", "彩虹橘氣")
            updateActionEnabled()
        }
    }

    private val r18Listener = object : View.OnClickListener {
        override fun onClick(v: View) {
            v.isSelected = !v.isSelected
            if (v.isSelected) selectedHobbies.add(REQUEST_R18) else selectedHobbies.remove(REQUEST_R18)
            Analytics.logEvent("使用者資訊", "感興趣", "限制精品")
            updateActionEnabled()
        }
    }

    /**
     * Each creation starts at step 1: the gender group is shown, the hobby group hidden, the
     * gender texts set and the tag set to 1. All click listeners are attached here, once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_pref)
        findViewById<LinearLayout>(R.id.userPrefGender).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.userPrefHobby).visibility = View.GONE
        val titleV: TextView = findViewById(R.id.userPrefTitle)
        titleV.text = getString(R.string.pref_gender_title)
        val descV: TextView = findViewById(R.id.userPrefDesc)
        descV.text = getString(R.string.pref_gender_desc)
        val actionV: TextView = findViewById(R.id.userPrefAction)
        actionV.text = getString(R.string.pref_next)
        // The tag must be set before any click, because actionListener's when has no branch for
        // any other value and ignores such taps.
        findViewById<TextView>(R.id.userPrefAction).tag = 1
        findViewById<View>(R.id.userPrefMale).setOnClickListener(maleListener)
        findViewById<View>(R.id.userPrefFemale).setOnClickListener(femaleListener)
        findViewById<TextView>(R.id.userPrefAction).setOnClickListener(actionListener)

        findViewById<View>(R.id.userPrefHobbySweet).setOnClickListener(sweetListener)
        findViewById<View>(R.id.userPrefHobbyHot).setOnClickListener(hotListener)
        findViewById<View>(R.id.userPrefHobbySchool).setOnClickListener(schoolListener)
        findViewById<View>(R.id.userPrefHobbyHorror).setOnClickListener(horrorListener)
        findViewById<View>(R.id.userPrefHobbyTLBL).setOnClickListener(tlblListener)
        findViewById<View>(R.id.userPrefHobbyR18).setOnClickListener(r18Listener)
        Analytics.logScreen("使用者初次設定頁", this)
    }

    override fun onPause() {
        super.onPause()
        // The YandexMetrica session is paused here and resumed in onResume, in step with the
        // activity lifecycle.
        YandexMetrica.pauseSession(this)
    }

    override fun onResume() {
        super.onResume()
        YandexMetrica.resumeSession(this)
    }

    /**
     * Receives the UserPrefsTask result from EventBus on the main thread, because it touches
     * views. The loading view is hidden and the action state recomputed whatever the outcome, so a
     * failed request leaves the hobby step ready for another tap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetUserPerfResult(result: EmptyResponse) {
        hideLoadingIndicator()
        updateActionEnabled()
        if (result.isValid()) {
            // The "UserPerfSet" flag is stored before leaving. finish then closes this screen, so
            // going back from MainFrameActivity does not return here.
            PreferenceHolder.putBoolean("UserPerfSet", true)
            startActivity(Intent(this, MainFrameActivity::class.java))
            finish()
        }
    }

    companion object {
        /**
         * Gender codes, sent unchanged in the request.
         */
        private const val REQUEST_MALE = 1
        private const val REQUEST_FEMALE = 0

        /**
         * Hobby category codes 1 to 6, each kept at most once in selectedHobbies.
         */
        private const val REQUEST_SWEET = 1
        private const val REQUEST_HOT = 2
        private const val REQUEST_SCHOOL = 3
        private const val REQUEST_HORROR = 4
        private const val REQUEST_TLBL = 5
        private const val REQUEST_R18 = 6
    }
}
