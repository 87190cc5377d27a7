/*
 * Lists categories in a RecyclerView: each row is inflated from row_category_item and bound by
 * CategoryViewHolder, from a list the adapter owns and setCategories replaces as a whole.
 */
package com.selnedor.rc.comic.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.c.viewholders.CategoryViewHolder
import com.selnedor.rc.data.model.Category

class CategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter's own copy, so later changes to the caller's list do not reach the rows until
     * setCategories runs again.
     */
    private val categories = ArrayList<Category>()

    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CategoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_category_item, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CategoryViewHolder).bind(categories[position])
    }

    /**
     * Replaces all categories with a copy of the given list.
     */
    fun setCategories(list: ArrayList<Category>) {
        // Clearing first makes this a replace, not an append; an empty list leaves no rows.
        categories.clear()
        categories.addAll(list)
        notifyDataSetChanged()
    }
}
