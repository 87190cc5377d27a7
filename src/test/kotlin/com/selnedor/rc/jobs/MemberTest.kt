/*
 * Runs member flows end to end: each test starts a local server, boots to the main screen with no
 * saved user, and opens the member tab. Screens opened from the avatar are launched by hand from
 * the intent the main screen recorded, with the main controller paused. returnFrom waits for that
 * screen to finish before resuming the main screen. Sign-up and password reset share
 * mailCodePassword, which sends a wrong code before the right one. Each flow's result is read back
 * as the UserData saved in PreferenceHolder and as the member page's name.
 */
package com.selnedor.rc.jobs

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.AppDriver
import com.selnedor.rc.R
import com.selnedor.rc.activity.MainFrameActivity
import com.selnedor.rc.activity.MemberInfoActivity
import com.selnedor.rc.activity.MemberSignUpActivity
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.data.model.UserData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ApiServer

/** Issue 17: the member page, log-in, sign-up, password reset and nickname, from the start against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MemberTest {
    /**
     * JUnit makes one instance per test, so every test talks to a fresh server.
     */
    private val server: ApiServer = AppDriver.startServer()
    /**
     * This keeps the controller rather than the activity, so openFromAvatar and returnFrom can
     * pause and resume the main screen.
     */
    private lateinit var mainScreen: ActivityController<Activity>
    /**
     * It reads through the controller each time. Because it is lateinit, touching it before
     * start() throws.
     */
    private val main get() = mainScreen.get()

    /** From the launcher to the main screen (keeping its controller), then the member tab. */
    @Before
    fun start() {
        // This flag makes startApp reach MainFrameActivity, which the assert two lines down
        // checks.
        PreferenceHolder.putBoolean("UserPerfSet", true)
        PreferenceHolder.putObject("UserData", null) // PreferenceHolder outlives a test's app: no user saved yet
        mainScreen = AppDriver.startApp()
        assertEquals(MainFrameActivity::class.java, main.javaClass)
        tap(main, R.id.navDrawerMember)
    }

    @After
    fun stop() = server.stop()

    /**
     * Every tap is followed by a 200 ms settle, so quick effects need no extra wait. Slower
     * replies are waited on with a condition, as with the toast in mailCodePassword.
     */
    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { AppDriver.settle(200) }
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).isShown
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * This returns null when no toast has shown since the last reset, or when the toast has no
     * R.id.txtMsg view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.txtMsg)?.text?.toString()
    private fun user() = PreferenceHolder.getObject("UserData", UserData::class.java)

    /** The member page's avatar tap and the screen it opens over the paused main screen. */
    private fun openFromAvatar(): Activity {
        tap(main, R.id.memberThumb)
        // Robolectric only records the start, so the screen is launched by hand from this intent.
        val intent = shadowOf(main).nextStartedActivity
        // The main screen is paused first, as it would be when covered, so the resume in
        // returnFrom brings it back in order.
        mainScreen.pause()
        return AppDriver.launch<Activity>(intent).get()
    }

    /** Back on the member page once [screen] has closed itself. */
    private fun returnFrom(screen: Activity) {
        // This is asserted rather than only awaited, so a screen that never closes fails here
        // rather than at a later name check.
        assertTrue(AppDriver.settle { screen.isFinishing })
        mainScreen.resume()
        AppDriver.settle(200)
    }

    /** The saved user gone, as on a fresh install; the member page built again. */
    private fun forgetUser() {
        PreferenceHolder.putObject("UserData", null)
        // Leaving the member tab and coming back builds the member page again while no user is
        // saved.
        tap(main, R.id.navDrawerPortal); tap(main, R.id.navDrawerMember)
    }

    /** Mail, the code the stand-in sends, and the password twice: the panels both sign-up and reset go through. */
    private fun mailCodePassword(s: Activity, mail: String, pwd: String) {
        assertTrue(shown(s, R.id.signUpArea))
        type(s, R.id.signUpMailInput, mail)
        // The reset means the wait below matches only a toast raised by this tap.
        ShadowToast.reset()
        tap(s, R.id.signUpGetVerify)
        assertTrue(AppDriver.settle { toast() == "認證信已發送" })
        // A digit added to the issued code gives a code that does not match, which checks that the
        // mail panel stays.
        type(s, R.id.signUpVerifyInput, ApiServer.verifyCode(mail) + "9")
        tap(s, R.id.signUpNextStepBtn)
        assertTrue("a wrong code keeps the mail panel", shown(s, R.id.signUpArea))
        type(s, R.id.signUpVerifyInput, ApiServer.verifyCode(mail))
        tap(s, R.id.signUpNextStepBtn)
        // Both halves are checked: the password panel replaces the mail panel rather than showing
        // beside it.
        assertTrue(shown(s, R.id.passwordSettingUpArea) && !shown(s, R.id.signUpArea))
        type(s, R.id.signUpSettingPwdInput, pwd)
        type(s, R.id.signUpPwdConfirmInput, pwd)
        tap(s, R.id.signUpPwdConfirmBtn)
    }

    private fun signUp(mail: String, pwd: String) {
        val s = openFromAvatar()
        assertEquals(MemberSignUpActivity::class.java, s.javaClass)
        // The avatar opens on the log-in panel, and this switches to sign-up, which the title
        // confirms.
        tap(s, R.id.loginRegister)
        assertEquals("註冊", text(s, R.id.signUpTitleCN))
        mailCodePassword(s, mail, pwd)
        returnFrom(s)
    }

    @Test
    fun signUpThenLogIn() {
        assertEquals("點擊登入", text(main, R.id.memberName))
        assertEquals(6, main.findViewById<RecyclerView>(R.id.memberList).adapter!!.itemCount)
        signUp("amy@example.com", "secret1")
        assertEquals("amy", user()!!.name)
        assertEquals("amy", text(main, R.id.memberName))

        // The same account on a fresh install: log in, first with a wrong password.
        forgetUser()
        val s = openFromAvatar()
        assertEquals(MemberSignUpActivity::class.java, s.javaClass)
        type(s, R.id.loginMailInput, "amy@example.com")
        type(s, R.id.loginPwdInput, "wrong")
        tap(s, R.id.loginBtn)
        // A failed log-in closes nothing to wait on, so this is a fixed wait, after which the
        // screen must still be open on its log-in panel.
        AppDriver.settle(1500)
        assertFalse(s.isFinishing)
        assertTrue(shown(s, R.id.loginArea))
        type(s, R.id.loginPwdInput, "secret1")
        tap(s, R.id.loginBtn)
        returnFrom(s)
        assertEquals("amy@example.com", user()!!.email)
        assertEquals("amy", text(main, R.id.memberName))
        // With a user saved, the avatar opens the info screen instead of sign-up.
        assertEquals(MemberInfoActivity::class.java, openFromAvatar().javaClass)
    }

    @Test
    fun passwordReset() {
        signUp("bob@example.com", "old")
        // The user is forgotten so the avatar offers log-in, where the forgotten-password link
        // lives.
        forgetUser()
        val s = openFromAvatar()
        tap(s, R.id.loginForgetPwd)
        assertEquals("Hi,Dear", text(s, R.id.forgetPwdTitle))
        mailCodePassword(s, "bob@example.com", "new")
        assertTrue(AppDriver.settle { toast() == "密碼已重設" })
        returnFrom(s)
        // After the reset, bob is also the saved user.
        assertEquals("bob@example.com", user()!!.email)
    }

    @Test
    fun nicknameChange() {
        signUp("cat@example.com", "pw")
        val info = openFromAvatar()
        assertEquals(MemberInfoActivity::class.java, info.javaClass)
        val list = info.findViewById<RecyclerView>(R.id.memberInfoList)
        // Child 1 of the info list opens the nickname panel, which hides the list.
        list.getChildAt(1).performClick()
        AppDriver.settle(200)
        assertTrue(shown(info, R.id.changeNameArea) && !list.isShown)
        tap(info, R.id.randChange)
        assertTrue(text(info, R.id.randName).isNotEmpty())
        type(info, R.id.customNameTitle, "小貓")
        // The counter shows the typed length over 10, and the two characters of 小貓 give 2/10.
        assertEquals("2/10", text(info, R.id.customNameCount))
        // Typing a custom name clears the random suggestion.
        assertEquals("", text(info, R.id.randName))
        tap(info, R.id.changeNameBtn)
        returnFrom(info)
        assertEquals("小貓", user()!!.name)
        assertEquals("小貓", text(main, R.id.memberName))
    }
}
