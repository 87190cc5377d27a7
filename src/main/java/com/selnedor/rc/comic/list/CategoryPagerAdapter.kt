/*
 * Supplies one category-detail page per menu title for a view pager. Every page gets the same
 * category name and id and differs only in its page number.
 */
package com.selnedor.rc.comic.list

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.selnedor.rc.home.CategoryDetailFragment

class CategoryPagerAdapter(
    private val mCateMenu: ArrayList<String>,
    private val cateName: String,
    private val categoryId: Long,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The page number is position + 1, so tab 0 asks for page 1.
     */
    override fun getItem(position: Int): Fragment =
        CategoryDetailFragment().newInstance(cateName, categoryId, position + 1)

    override fun getCount(): Int = mCateMenu.size

    override fun getPageTitle(position: Int): CharSequence = mCateMenu[position]

    /**
     * POSITION_NONE makes the pager rebuild its pages on every notifyDataSetChanged.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

}
