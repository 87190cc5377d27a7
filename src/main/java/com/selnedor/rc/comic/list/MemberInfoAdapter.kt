package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.http.notify.ModifyNameNotify
import org.greenrobot.eventbus.EventBus

/**
 * Fixed four-row member info list; the title array must hold at least four entries.
 */
class MemberInfoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var titles: Array<String>? = null

    override fun getItemCount(): Int {
        return 4
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // title resource array
        titles = parent.context.resources.getStringArray(2130903043)
        // member info item layout
        val view = LayoutInflater.from(parent.context).inflate(2131558493, parent, false)
        return MemberInfoHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MemberInfoHolder && itemCount > 0) {
            val titles = titles ?: return
            holder.bind(titles, position)
        }
    }

    class MemberInfoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(titleSet: Array<String>, i: Int) {
            itemView.findViewById<TextView>(R.id.memberInfoListTxt).text = titleSet[i]

            // A recycled row may have been row 0 or 1 before: its thumb, enter icon and click
            // listener are reset first.
            itemView.findViewById<ImageView>(R.id.memberInfoThumb).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.memberInfoListEnterIcon).visibility = View.GONE
            itemView.setOnClickListener(EmptyClickListener)
            when (i) {
                0 -> {
                    itemView.findViewById<ImageView>(R.id.memberInfoThumb).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.memberInfoListEnterIcon).visibility =
                        View.VISIBLE
                    // A no-op listener replaces any listener the recycled view held from row 1.
                    itemView.setOnClickListener(EmptyClickListener)
                }
                1 -> {
                    itemView.findViewById<TextView>(R.id.memberInfoSubText).visibility =
                        View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.memberInfoListEnterIcon).visibility =
                        View.VISIBLE
                    itemView.setOnClickListener(PostEventClickListener)
                }
                2 -> {
                    itemView.findViewById<TextView>(R.id.memberInfoSubText).visibility =
                        View.VISIBLE
                    itemView.findViewById<TextView>(R.id.memberInfoSubText).text = ""
                }
                3 -> {
                    itemView.findViewById<TextView>(R.id.memberInfoSubText).visibility =
                        View.VISIBLE
                }
            }
        }

        /**
         * Shared stateless objects, so no listener is allocated per bind.
         */
        private object EmptyClickListener : View.OnClickListener {
            override fun onClick(v: View?) {}
        }

        private object PostEventClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                // Posts on the default EventBus; only subscribers registered there receive it.
                EventBus.getDefault().post(ModifyNameNotify())
            }
        }
    }
}
