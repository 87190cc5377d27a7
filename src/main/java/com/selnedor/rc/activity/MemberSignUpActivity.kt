/*
 * Drives a single screen through login, two-step registration and two-step password reset by
 * showing one of three panels at a time: login, mail-and-code, or set-password. Each transition
 * goes through applyState, which records currentState and sets titles and panel visibility; the
 * back, next-step and confirm listeners read currentState to decide where to go or which request
 * to send. Requests are enqueued as tasks, and their results come back as EventBus events that
 * this activity receives only while resumed. A verification code from the mail-verify result is
 * kept in verifyCode and must match the user's input before the password panel opens.
 */
package com.selnedor.rc.activity

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.selnedor.rc.R
import com.selnedor.rc.core.BaseActivity
import com.selnedor.rc.core.GlideUtils
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.custom.ui.CenteredToast
import com.selnedor.rc.data.api.LoginTask
import com.selnedor.rc.data.api.RegisterTask
import com.selnedor.rc.data.api.ResetPasswordTask
import com.selnedor.rc.data.api.UserVerifyTask
import com.selnedor.rc.data.event.LoginResponse
import com.selnedor.rc.data.event.MailVerifyResponse
import com.selnedor.rc.data.event.PasswordResponse
import com.selnedor.rc.data.event.RegisterResponse
import com.selnedor.rc.util.DisplayUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Login, registration and password reset share one layout; the panels hide and show rather than
 * separate screens being started.
 */
class MemberSignUpActivity : BaseActivity() {

    /**
     * Each constant names one panel arrangement set by applyState; backListener maps every
     * constant to the one before it.
     */
    enum class SignUpState {
        /** 登入畫面 */
        LOGIN,
        /** 填信箱的註冊畫面 */
        REGISTER_MAIL,
        /** 填密碼的註冊畫面 */
        REGISTER_PWD,
        /** 填信箱的提醒畫面 */
        REMIND_PWD_MAIL,
        /** 設密碼的提醒畫面 */
        REMIND_PWD_SETTING
    }

    /**
     * True while the login password is shown as plain text; togglePwdListener flips it together
     * with the eye icon and the field's transformation.
     */
    private var passwordVisible = false
    /**
     * Holds the code from the latest mail-verify result that carried one, and is overwritten on
     * each such result; nextStepListener compares the typed code against it.
     */
    private var verifyCode = ""
    /**
     * Changed only by applyState and read by the back, next-step and confirm listeners to pick
     * their branch.
     */
    private var currentState = SignUpState.LOGIN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_sign_up)

        // Top padding equal to the status bar height pushes the back icon below the status bar.
        findViewById<ImageView>(R.id.signUpBackIcon).setPadding(0, DisplayUtil.getStatusBarHeight(this), 0, 0)
        findViewById<ImageView>(R.id.signUpBackIcon).setOnClickListener(backListener)

        // Starts on the login panel; applyState also sets the login titles, since the layout's own
        // values are replaced here.
        applyState(SignUpState.LOGIN)
        findViewById<TextView>(R.id.loginForgetPwd).setOnClickListener(forgetPwdListener)
        findViewById<TextView>(R.id.loginRegister).setOnClickListener(registerListener)
        findViewById<ImageView>(R.id.loginPwdShowHide).setOnClickListener(togglePwdListener)
        findViewById<TextView>(R.id.loginBtn).setOnClickListener(loginListener)

        // These two buttons sit in signUpArea, which both the registration and the password-reset
        // flows use, so their listeners serve both.
        findViewById<TextView>(R.id.signUpGetVerify).setOnClickListener(sendVerifyListener)
        findViewById<TextView>(R.id.signUpNextStepBtn).setOnClickListener(nextStepListener)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetUserLoginResult(result: LoginResponse) {
        // Only a non-null userData acts: it is saved under "UserData" and the screen closes; a
        // null userData leaves the screen as it is with no message.
        result.userData?.let {
            PreferenceHolder.putObject("UserData", it)

            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetUserRegisterResult(result: RegisterResponse) {
        // As with login, a successful registration saves the user under the same "UserData" key,
        // so the new account is logged in at once.
        result.userData?.let {
            CenteredToast.makeText(this@MemberSignUpActivity, "成功註冊直接登錄", 0).show()
            PreferenceHolder.putObject("UserData", it)

            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMailVerifyResult(result: MailVerifyResponse) {
        // The toast depends on isValid, but the code below is stored whenever one is present,
        // whatever isValid returned.
        if (result.isValid()) {
            CenteredToast.makeText(this@MemberSignUpActivity, "認證信已發送", 0).show()
        }
        result.mailVerify?.let {
            it.code?.let {
                verifyCode = it
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetRemindPasswordResult(result: PasswordResponse) {
        // The server message is shown whether or not the reset worked; a returned userData also
        // logs the user in and closes the screen.
        result.message?.let {
            CenteredToast.makeText(this@MemberSignUpActivity, it, 0).show()
        }

        result.userData?.also {
            PreferenceHolder.putObject("UserData", it)
            finish()
        }
    }

    /**
     * Paired with onResume so the activity is registered only while resumed and no subscription is
     * left behind after it is paused.
     */
    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (EventBus.getDefault().isRegistered(this).not()) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Sends whatever was typed into the mail field, with no local check of its format or
     * emptiness.
     */
    private val sendVerifyListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val mail = findViewById<EditText>(R.id.signUpMailInput).text.toString()
            UserVerifyTask(mail).enqueue()
        }
    }

    /**
     * Walks one panel back, for example REMIND_PWD_SETTING to REMIND_PWD_MAIL, then to LOGIN, then
     * a further press finishes the activity.
     */
    private val backListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (currentState) {
                SignUpState.LOGIN -> finish()
                SignUpState.REGISTER_MAIL -> applyState(SignUpState.LOGIN)
                SignUpState.REGISTER_PWD -> applyState(SignUpState.REGISTER_MAIL)
                SignUpState.REMIND_PWD_MAIL -> applyState(SignUpState.LOGIN)
                SignUpState.REMIND_PWD_SETTING -> applyState(SignUpState.REMIND_PWD_MAIL)
                else -> {}
            }
        }
    }

    private val forgetPwdListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // The reset flow swaps the login/register titles for its own title pair;
            // applyState(LOGIN) swaps them back, and the register states never touch them.
            findViewById<TextView>(R.id.signUpTitleCN).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.signUpTitleEN).visibility = View.INVISIBLE

            findViewById<TextView>(R.id.forgetPwdTitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.forgetPwdSubtitle).visibility = View.VISIBLE

            applyState(SignUpState.REMIND_PWD_MAIL)
        }
    }

    private val registerListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            applyState(SignUpState.REGISTER_MAIL)
        }
    }

    private val togglePwdListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Visible to hidden: shows the "show" icon and masks the field again with
            // PasswordTransformationMethod.
            if (passwordVisible) {
                passwordVisible = false

                GlideUtils.with(findViewById<ImageView>(R.id.loginPwdShowHide))
                    .load(R.drawable.icon_password_show)
                    .dontAnimate()
                    .into(findViewById<ImageView>(R.id.loginPwdShowHide))
                findViewById<EditText>(R.id.loginPwdInput).transformationMethod =
                    PasswordTransformationMethod()
            } else {
                passwordVisible = true

                GlideUtils.with(findViewById<ImageView>(R.id.loginPwdShowHide))
                    .load(R.drawable.icon_password_hide)
                    .dontAnimate()
                    .into(findViewById<ImageView>(R.id.loginPwdShowHide))
                // A null transformation shows the typed characters as they are.
                findViewById<EditText>(R.id.loginPwdInput).transformationMethod = null
            }
        }
    }

    private val loginListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val mail = findViewById<EditText>(R.id.loginMailInput).text.toString()
            val pwd = findViewById<EditText>(R.id.loginPwdInput).text.toString()

            // Fields go out unchecked; the result arrives in onGetUserLoginResult.
            LoginTask(mail, pwd).enqueue()
        }
    }

    private val nextStepListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // The typed code must be non-empty and equal the code last received in
            // onGetMailVerifyResult; on a mismatch nothing happens and no message is shown.
            if (findViewById<EditText>(R.id.signUpVerifyInput).text.toString().length > 0 &&
                findViewById<EditText>(R.id.signUpVerifyInput).text.toString() == verifyCode
            ) {
                // The confirm button gets its listener only once a code has matched, so tapping it
                // earlier does nothing.
                findViewById<TextView>(R.id.signUpPwdConfirmBtn).setOnClickListener(confirmListener)

                // The same button leads to the register password panel or the reset password
                // panel, depending on which flow opened the mail panel.
                when (currentState) {
                    SignUpState.REGISTER_MAIL -> applyState(SignUpState.REGISTER_PWD)
                    SignUpState.REMIND_PWD_MAIL -> applyState(SignUpState.REMIND_PWD_SETTING)
                    else -> {}
                }
            }
        }
    }

    private val confirmListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Both password fields must match exactly; two empty fields also count as a match and
            // are sent on.
            if (findViewById<EditText>(R.id.signUpSettingPwdInput).text.toString() ==
                findViewById<EditText>(R.id.signUpPwdConfirmInput).text.toString()
            ) {
                when (currentState) {
                    SignUpState.REGISTER_PWD -> {
                        val mail = findViewById<EditText>(R.id.signUpMailInput).text.toString()
                        val verify = findViewById<EditText>(R.id.signUpVerifyInput).text.toString()
                        val pwd = findViewById<EditText>(R.id.signUpSettingPwdInput).text.toString()

                        RegisterTask(mail, verify, pwd).enqueue()
                    }
                    SignUpState.REMIND_PWD_SETTING -> {
                        // The reset request reuses the mail and code fields from signUpArea, which
                        // are still holding what the user typed before.
                        val mail = findViewById<EditText>(R.id.signUpMailInput).text.toString()
                        val verify = findViewById<EditText>(R.id.signUpVerifyInput).text.toString()
                        val pwd = findViewById<EditText>(R.id.signUpSettingPwdInput).text.toString()

                        ResetPasswordTask(mail, verify, pwd).enqueue()
                    }
                    else -> {}
                }
            } else {
                CenteredToast.makeText(this@MemberSignUpActivity, "密碼確認失敗", 0).show()
            }
        }
    }

    /**
     * Attached in applyState for REGISTER_PWD and REMIND_PWD_MAIL, so the clear icons have no
     * action until one of those states has been applied.
     */
    private val clearPwdListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            findViewById<EditText>(R.id.signUpSettingPwdInput).setText("")
        }
    }

    private val clearConfirmListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            findViewById<EditText>(R.id.signUpPwdConfirmInput).setText("")
        }
    }

    /**
     * Every panel change passes through here, so currentState and the visible panel always agree;
     * each branch sets the visibility of all three areas, except REMIND_PWD_SETTING.
     */
    private fun applyState(state: SignUpState) {
        currentState = state
        when (currentState) {
            SignUpState.LOGIN -> {
                findViewById<TextView>(R.id.signUpTitleCN).text = "登錄"
                findViewById<TextView>(R.id.signUpTitleEN).text = "LOG IN"
                // Back from the forgot-password panels: their titles give way to these again.
                findViewById<TextView>(R.id.signUpTitleCN).visibility = View.VISIBLE
                findViewById<TextView>(R.id.signUpTitleEN).visibility = View.VISIBLE
                findViewById<TextView>(R.id.forgetPwdTitle).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.forgetPwdSubtitle).visibility = View.INVISIBLE
                findViewById<ConstraintLayout>(R.id.loginArea).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.signUpArea).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.passwordSettingUpArea).visibility = View.GONE
            }
            // Title visibility is left as is here, which keeps the login/register titles shown,
            // since only forgetPwdListener hides them.
            SignUpState.REGISTER_MAIL -> {
                findViewById<TextView>(R.id.signUpTitleCN).text = "註冊"
                findViewById<TextView>(R.id.signUpTitleEN).text = "SIGN IN"
                findViewById<ConstraintLayout>(R.id.loginArea).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.signUpArea).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.passwordSettingUpArea).visibility = View.GONE
            }
            SignUpState.REGISTER_PWD -> {
                findViewById<TextView>(R.id.signUpTitleCN).text = "註冊"
                findViewById<TextView>(R.id.signUpTitleEN).text = "SIGN IN"
                findViewById<ConstraintLayout>(R.id.loginArea).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.signUpArea).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.passwordSettingUpArea).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.signUpPwdCleanIcon).setOnClickListener(clearPwdListener)
                findViewById<ImageView>(R.id.signUpPwdConfirmCleanIcon).setOnClickListener(clearConfirmListener)
            }
            // Setting the clear-icon listeners here means they are ready before REMIND_PWD_SETTING
            // shows the password panel, which does not set them itself.
            SignUpState.REMIND_PWD_MAIL -> {
                findViewById<TextView>(R.id.forgetPwdTitle).text = "Hi,Dear"
                findViewById<TextView>(R.id.forgetPwdSubtitle).text = "請輸入信息找回您的密碼"
                findViewById<ConstraintLayout>(R.id.loginArea).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.signUpArea).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.passwordSettingUpArea).visibility = View.GONE
                findViewById<ImageView>(R.id.signUpPwdCleanIcon).setOnClickListener(clearPwdListener)
                findViewById<ImageView>(R.id.signUpPwdConfirmCleanIcon).setOnClickListener(clearConfirmListener)
            }
            // loginArea is not hidden here; this state is reached only from REMIND_PWD_MAIL, which
            // has already hidden it.
            SignUpState.REMIND_PWD_SETTING -> {
                findViewById<TextView>(R.id.forgetPwdTitle).text = "Good job!"
                findViewById<TextView>(R.id.forgetPwdSubtitle).text = "快完成密碼設置了"
                findViewById<ConstraintLayout>(R.id.signUpArea).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.passwordSettingUpArea).visibility = View.VISIBLE
            }
            else -> {}
        }
    }
}
