/*
 * Fills in a comic's detail page from the Comic passed to newInstance: category tags, a collapsed
 * description that expands on tap, and the uploader's name. All view work is done in onViewCreated
 * and is skipped when there is no Comic in the arguments.
 */
package com.selnedor.rc.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selnedor.rc.R
import com.selnedor.rc.core.BaseFragment
import com.selnedor.rc.custom.ui.ExpandableTextView
import com.selnedor.rc.custom.ui.tags.TagView
import com.selnedor.rc.data.model.Comic
import com.selnedor.rc.util.Analytics

class ComicInfoFragment : BaseFragment() {

    /** Kept in the arguments, so it is restored if the system recreates the fragment. */
    private val comic: Comic? get() = arguments?.getSerializable("ComicInfo") as Comic?

    fun newInstance(comic: Comic?): ComicInfoFragment {
        val fragment = ComicInfoFragment()
        fragment.arguments = Bundle().apply { putSerializable("ComicInfo", comic) }
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setToolbar(null)
        return inflater.inflate(R.layout.fragment_comic_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        comic?.run {
            // The blank check skips null, empty and whitespace-only values. Splitting on commas
            // keeps spaces, so "A, B" adds the tags "A" and " B", with the same text passed as
            // both arguments.
            if (!category.isNullOrBlank()) {
                category?.split(",")?.forEach { tag ->
                    requireView().findViewById<TagView>(R.id.infoStyle2Tags).addTag(tag, tag)
                }
            }

            requireView().findViewById<ExpandableTextView>(R.id.infoStyle2ExpandTxt).setText(content)
            // A tap expands the text and hides the switch, so expanding can happen only once for
            // each view.
            requireView().findViewById<ConstraintLayout>(R.id.expandSwitchWrapper).setOnClickListener {
                requireView().findViewById<ExpandableTextView>(R.id.infoStyle2ExpandTxt).expand()
                requireView().findViewById<ConstraintLayout>(R.id.expandSwitchWrapper).setVisibility(View.GONE)
            }
            requireView().findViewById<TextView>(R.id.uploadFromTitleName).text = uploader
        }
        // Logged even when there is no comic.
        Analytics.logScreen("介紹頁_詳情頁", activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
