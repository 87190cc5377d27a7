/*
 * Shows the member's info list and, when one of its modify events arrives, swaps the list for an
 * edit panel, with a back arrow that returns to the list or closes the screen. ScreenState records
 * which of these is showing and decides what the arrow does. In the nickname panel the user types
 * a name or draws one from randomNames. The confirm button sends each non-empty field as a
 * ChangeNameTask, and a ChangeNameResponse carrying user data is stored under the UserData key
 * before the screen closes. Events arrive only between onResume and onPause, while the activity is
 * registered on the default EventBus.
 */
package com.selnedor.rc.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.comic.list.MemberInfoAdapter
import com.selnedor.rc.core.BaseActivity
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.custom.ui.LinearLayoutManagerAccurateOffset
import com.selnedor.rc.data.api.ChangeNameTask
import com.selnedor.rc.data.event.ChangeNameResponse
import com.selnedor.rc.data.model.UserData
import com.selnedor.rc.http.notify.ModifyMailNotify
import com.selnedor.rc.http.notify.ModifyNameNotify
import com.selnedor.rc.http.notify.ModifyPwdNotify
import com.selnedor.rc.util.DensityUtil
import com.selnedor.rc.util.DisplayUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MemberInfoActivity: BaseActivity() {
    private lateinit var mMemberCenterListAdapter: MemberInfoAdapter

    /**
     * Pool for the random-name button; a change to its size is picked up by the index range below.
     */
    val randomNames = arrayOf("Kite 的弓箭手", "灰色一09", "老爺的錢",
        "我愛一定是777", "屯門才是遊俠", "銅羅灣的太子","騎驢半糖好野人","這第一嵐","GM 老青茶",
        "屯門私人太子", "開靈車會小混混", "Kite 不要逛墳墓")


    /**
     * Which panel is on screen. The three change states are entered only from an EventBus notify
     * handler and are left through the back arrow.
     */
    enum class ScreenState {
        SecurityList,
        InfoList,
        ChangeName,
        ChangeMail,
        ChangePwd
    }

    /**
     * Starts at InfoList, so the arrow closes the screen until an edit panel is opened.
     */
    private var screenState = ScreenState.InfoList
    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
        setContentView(R.layout.activity_member_info)
        (findViewById<ConstraintLayout>(R.id.memberInfoTitleArea).layoutParams as? ConstraintLayout.LayoutParams)
            ?.also {
                it.topMargin = DisplayUtil.getStatusBarHeight(this)
            }

        findViewById<TextView>(R.id.memberInfoTitle).also {
            it.text = "我的信息"
        }

        findViewById<ImageView>(R.id.memberInfoArrowIcon).also {
            it.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Leaving an editor hides its panel and shows the list again, under the title
                    // of the list it came from.
                    when(screenState)
                    {
                        // Both list states close the activity.
                        ScreenState.SecurityList -> {
                            finish()
                        }
                        ScreenState.InfoList -> {
                            finish()
                        }
                        // Name editing returns to InfoList, while mail and password editing return
                        // to SecurityList.
                        ScreenState.ChangeName -> {
                            screenState = ScreenState.InfoList
                            // All three editors share the changeNameArea panel, so each branch
                            // hides the same view.
                            findViewById<ConstraintLayout>(R.id.changeNameArea).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.memberInfoList).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.memberInfoTitle).also {
                                it.text = "我的信息"
                            }
                        }
                        ScreenState.ChangeMail -> {
                            screenState = ScreenState.SecurityList
                            findViewById<ConstraintLayout>(R.id.changeNameArea).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.memberInfoList).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.memberInfoTitle).also {
                                it.text = "帳號安全"
                            }
                        }
                        ScreenState.ChangePwd -> {
                            screenState = ScreenState.SecurityList
                            findViewById<ConstraintLayout>(R.id.changeNameArea).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.memberInfoList).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.memberInfoTitle).also {
                                it.text = "帳號安全"
                            }
                        }
                    }
                }
            })
        }
        mMemberCenterListAdapter = MemberInfoAdapter()
        val layoutManager = LinearLayoutManagerAccurateOffset(this).also {
            it.orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.memberInfoList).also {
            it.layoutManager = layoutManager
            it.adapter = mMemberCenterListAdapter
        }

        findViewById<ImageView>(R.id.randChange).also {
            it.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {

                    // Clearing the typed name runs its watcher, which empties randName. Doing this
                    // before setting randName keeps the new random name from being wiped.
                    findViewById<EditText>(R.id.customNameTitle).setText("")
                    // Picks from the whole-number range 0 to size - 1 (0..11 for 12 names), so
                    // every name can be offered.
                    val randomIndex = DensityUtil.randomIn((0)..(randomNames.size - 1))

                    findViewById<EditText>(R.id.randName).text = Editable.Factory.getInstance().newEditable(randomNames[randomIndex])
                }
            })
        }

        findViewById<ImageView>(R.id.customNameClean).also {
            it.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // This also fires the watcher, so the count resets and randName is emptied
                    // too.
                    findViewById<EditText>(R.id.customNameTitle).setText("")
                }
            })
        }

        findViewById<EditText>(R.id.customNameTitle).also {editText ->
            editText.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Runs on every edit to the typed name. It updates the length label, empties
                // randName so that a typed name takes the place of a drawn one, and shows the
                // clear icon only while there is text.
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        findViewById<TextView>(R.id.customNameCount).also {
                            it.text = getString(R.string.name_count, s.length)
                        }
                        findViewById<EditText>(R.id.randName).text = Editable.Factory.getInstance().newEditable("")
                        if (s.isNotEmpty())
                        {
                            findViewById<ImageView>(R.id.customNameClean).visibility = View.VISIBLE
                        }
                        else
                        {
                            // INVISIBLE rather than GONE keeps the icon's space in the layout.
                            findViewById<ImageView>(R.id.customNameClean).visibility = View.INVISIBLE
                        }
                    }
                }
            })
        }

        findViewById<TextView>(R.id.changeNameBtn).also {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The two fields are checked separately, so a request goes out for each one
                    // that holds text. Typing a name empties randName, and the random button
                    // empties the typed name first, so either path leaves only one field filled.
                    if (findViewById<EditText>(R.id.customNameTitle).text.isNotEmpty())
                    {
                        val text = findViewById<EditText>(R.id.customNameTitle).text.toString()
                        ChangeNameTask(text, accessToken()).enqueue()
                    }
                    if (findViewById<EditText>(R.id.randName).text.isNotEmpty())
                    {
                        val text = findViewById<EditText>(R.id.randName).text.toString()
                        ChangeNameTask(text, accessToken()).enqueue()
                    }
                }
            })
        }
    }

    /** The nickname change is sent with the stored log-in token. */
    private fun accessToken() = PreferenceHolder.getObject("UserData", UserData::class.java)?.accessToken ?: ""

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetModifyNameNotify(result: ModifyNameNotify) {
        // Each notify handler runs on the main thread. It records its state, swaps the list for
        // the edit panel and sets that panel's title.
        screenState = ScreenState.ChangeName
        findViewById<ConstraintLayout>(R.id.changeNameArea).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.memberInfoList).visibility = View.GONE
        findViewById<TextView>(R.id.memberInfoTitle).also {
            it.text = "更改暱稱"
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetModifyMailNotify(result: ModifyMailNotify) {
        screenState = ScreenState.ChangeMail
        findViewById<ConstraintLayout>(R.id.changeNameArea).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.memberInfoList).visibility = View.GONE
        findViewById<TextView>(R.id.memberInfoTitle).also {
            it.text = "更改信箱"
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetModifyPwdNotify(result: ModifyPwdNotify) {
        screenState = ScreenState.ChangePwd
        findViewById<ConstraintLayout>(R.id.changeNameArea).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.memberInfoList).visibility = View.GONE
        findViewById<TextView>(R.id.memberInfoTitle).also {
            it.text = "更改密碼"
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetUserUpdateNameResult(result: ChangeNameResponse)
    {
        // A response without user data leaves the screen open and the stored data unchanged.
        result.userData?.let {
            PreferenceHolder.putObject("UserData", it)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The isRegistered check avoids the error EventBus raises on a second register. Together
        // with onPause, it means events are handled only while the screen is in the foreground.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this)
        }
    }

    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this)
        }
    }
}
