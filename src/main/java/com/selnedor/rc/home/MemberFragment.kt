/*
 * Shows the member page: a vertical list from MemberListAdapter, plus the avatar and nickname of
 * the user saved in PreferenceHolder under "UserData". Tapping the avatar or the name opens a
 * member screen. onViewCreated reads the saved user once to decide on the nickname hint, and
 * onResume reads it again to refresh the name and avatar. Both click listeners leave the choice of
 * screen to memberScreen, which checks user at the moment of the tap.
 */
package com.selnedor.rc.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.bumptech.glide.Glide
import com.selnedor.rc.activity.MemberInfoActivity
import com.selnedor.rc.activity.MemberSignUpActivity
import com.selnedor.rc.comic.list.MemberListAdapter
import com.selnedor.rc.core.BaseFragment
import com.selnedor.rc.core.PreferenceHolder
import com.selnedor.rc.custom.ui.LinearLayoutManagerAccurateOffset
import com.selnedor.rc.data.model.UserData

class MemberFragment : BaseFragment() {

    private lateinit var memberAdapter: MemberListAdapter
    /**
     * Null until a saved user is found; onViewCreated and onResume assign it.
     */
    private var user: UserData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setToolbar(null)
        return inflater.inflate(R.layout.fragment_member, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        memberAdapter = MemberListAdapter()

        // A custom LinearLayoutManager subclass, set to scroll vertically.
        val layoutManager: LinearLayoutManager = LinearLayoutManagerAccurateOffset(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.memberList).setLayoutManager(layoutManager)
        requireView().findViewById<RecyclerView>(R.id.memberList).setAdapter(memberAdapter)

        requireView().findViewById<ImageView>(R.id.memberThumb).setOnClickListener(avatarClickListener)

        user = PreferenceHolder.getObject("UserData", UserData::class.java)
        // Only an empty name shows the hint; a null user or a null name makes the comparison false
        // and keeps the layout's text.
        if (user?.name?.length == 0) requireView().findViewById<TextView>(R.id.memberName).setText("按此修改暱稱")
        requireView().findViewById<TextView>(R.id.memberName).setOnClickListener(nameClickListener)
    }

    /**
     * Both listeners call memberScreen when tapped, so they follow the latest value of user.
     */
    private val avatarClickListener: View.OnClickListener = View.OnClickListener {
        startActivity(Intent(activity, memberScreen()))
    }

    private val nameClickListener: View.OnClickListener = View.OnClickListener {
        startActivity(Intent(activity, memberScreen()))
    }

    /** Log-in and sign-up while no user is saved, the user's own info once one is. */
    private fun memberScreen() = if (user == null) MemberSignUpActivity::class.java else MemberInfoActivity::class.java

    /**
     * The saved user is read again on each return to the page, so a log-in or a nickname change made in the
     * member screens shows at once: the name (an empty one keeps the hint) and the avatar.
     */
    override fun onResume() {
        super.onResume()
        // When nothing is saved, the elvis return happens before the assignment, so user keeps its
        // earlier value and the views are left as they are.
        user = PreferenceHolder.getObject("UserData", UserData::class.java) ?: return
        user?.name?.takeIf { it.isNotEmpty() }?.let { requireView().findViewById<TextView>(R.id.memberName).text = it }
        // The placeholder drawable shows until the avatar loads, and circleCrop makes the picture
        // round.
        Glide.with(this).load(user?.avatar).placeholder(R.drawable.ic_avatar).circleCrop()
            .into(requireView().findViewById<ImageView>(R.id.memberThumb))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
