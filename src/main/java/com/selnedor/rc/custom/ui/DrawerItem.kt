/*
 * Builds a clickable drawer entry from an icon and a title by inflating R.layout.drawer_item into
 * this ConstraintLayout and then applying the DrawerItem XML attributes to the inflated imgIcon
 * and txtTitle views. Construction runs applyAttributes once. It reads the icon size, icon
 * resources, title text, text size, colours and margins from one TypedArray, then recycles that
 * array. setIconImage, setTitleWithColor and the text property can later replace the icon or title
 * at runtime. Each of them finds the child views by id, so they depend on the layout having been
 * inflated first.
 */
package com.selnedor.rc.custom.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selnedor.rc.R
import com.selnedor.rc.colors.ColorStateListBuilder
import com.selnedor.rc.drawables.StateDrawableBuilder

class DrawerItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        applyAttributes(attrs, defStyleAttr)
    }

    /**
     * Inflation comes first because every later step finds imgIcon or txtTitle by id. With no XML
     * attributes, the item keeps whatever the layout itself defines.
     */
    private fun applyAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        View.inflate(context, R.layout.drawer_item, this)
        isClickable = true
        isFocusable = true

        if (attrs == null) {
            return
        }

        // One dp and one sp converted to pixels, used to turn the built-in defaults (2dp margins,
        // 10sp text) into pixel values; for example, at density 2.0 the default margin becomes 4
        // px.
        val density = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1f,
            resources.displayMetrics
        )
        val scaledDensity = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            1f,
            resources.displayMetrics
        )

        val a = context.obtainStyledAttributes(attrs, R.styleable.DrawerItem, defStyleAttr, 0)
        //apply image height/width
        val imgWidth = a.getDimensionPixelSize(R.styleable.DrawerItem_diIconSize, 0)
        // A size of 0, which is what an absent diIconSize gives, leaves the icon's layout width
        // and height untouched. Any positive size makes the icon square.
        if (imgWidth > 0) {
            val imageView = findViewById<ImageView>(R.id.imgIcon)
            val layoutParams = imageView.layoutParams as? LayoutParams
            layoutParams?.let { params ->
                params.width = imgWidth
                params.height = imgWidth
                // Recomputes the params' derived state after the fields above were changed.
                params.validate()
            }
        }
        //apply image
        setImageResourceInternal(a)

        //apply title style
        val textSize = a.getDimensionPixelSize(
            R.styleable.DrawerItem_diTitleTextSize,
            (10 * scaledDensity).toInt()
        )

        // Without diTitleTextSize the size is 10sp in pixels; at a scaled density of 2.0 that is
        // 20 px, applied in raw pixels so it is not scaled twice.
        if (textSize > 0) {
            findViewById<TextView>(R.id.txtTitle).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        }

        //apply title
        val title = a.getText(R.styleable.DrawerItem_diTitle)
        // Without diTitle the title is hidden and no colours are applied. setTitleWithColor or
        // text can make it visible again later.
        if (title != null) {
            applyTitleAttributes(a, title)
        } else {
            findViewById<TextView>(R.id.txtTitle).visibility = View.GONE
        }

        // Each title margin defaults to 2dp. An explicit 0 removes that margin, while a negative
        // XML dimension fails the >= 0 check and leaves that margin as the layout set it.
        val marginInt = (2 * density).toInt()

        //apply margin top
        val marginTop = a.getDimensionPixelSize(
            R.styleable.DrawerItem_diTitleMarginTop,
            marginInt
        )
        if (marginTop >= 0) {
            val title = findViewById<TextView>(R.id.txtTitle)
            val layoutParams = title.layoutParams as? LayoutParams
            layoutParams?.let { params ->
                params.topMargin = marginTop
                params.validate()
            }
        }

        //apply margin bottom
        val marginBottom = a.getDimensionPixelSize(
            R.styleable.DrawerItem_diTitleMarginBottom,
            marginInt
        )
        if (marginBottom >= 0) {
            val title = findViewById<TextView>(R.id.txtTitle)
            val layoutParams = title.layoutParams as? LayoutParams
            layoutParams?.let { params ->
                params.bottomMargin = marginBottom
                params.validate()
            }
        }

        //apply margin start
        val marginStart = a.getDimensionPixelSize(
            R.styleable.DrawerItem_diTitleMarginStart,
            marginInt
        )
        if (marginStart >= 0) {
            val title = findViewById<TextView>(R.id.txtTitle)
            val layoutParams = title.layoutParams as? LayoutParams
            layoutParams?.let { params ->
                params.marginStart = marginStart
                params.validate()
            }
        }

        //apply margin end
        val marginEnd = a.getDimensionPixelSize(
            R.styleable.DrawerItem_diTitleMarginEnd,
            marginInt
        )
        if (marginEnd >= 0) {
            val title = findViewById<TextView>(R.id.txtTitle)
            val layoutParams = title.layoutParams as? LayoutParams
            layoutParams?.let { params ->
                params.marginEnd = marginEnd
                params.validate()
            }
        }

        // Recycled only after the last attribute read. The early return above happens before any
        // array is obtained, so nothing is left unrecycled there.
        a.recycle()
    }

    /**
     * Missing icon attributes arrive as 0, and all three ids are passed to StateDrawableBuilder
     * whatever their value.
     */
    private fun setImageResourceInternal(a: TypedArray?) {
        a ?: return
        val selectedIcon = a.getResourceId(R.styleable.DrawerItem_diSelectedIcon, 0)
        val focusIcon = a.getResourceId(R.styleable.DrawerItem_diFocusIcon, 0)
        val normalDrawable = a.getResourceId(R.styleable.DrawerItem_diIcon, 0)
        setIconImage(normalDrawable, focusIcon, selectedIcon)
    }

    /**
     * The title colour falls back to black, and the selected colour falls back to the title
     * colour, so a title with only diTitle set is black in every state.
     */
    private fun applyTitleAttributes(a: TypedArray?, title: CharSequence) {
        a ?: return
        val normalColor =
            a.getResourceId(R.styleable.DrawerItem_diTitleColor, android.R.color.black)
        val selectedColor =
            a.getResourceId(R.styleable.DrawerItem_diTitleSelectedColor, normalColor)
        setTitleWithColor(title, normalColor, selectedColor)
    }

    fun setIconImage(normalDrawableRes: Int, focusIconRes: Int, selectedIconRes: Int) {
        val img: ImageView = findViewById(R.id.imgIcon)
        val stateDrawableBuilder = StateDrawableBuilder(context, normalDrawableRes)
        stateDrawableBuilder.setFocusIconRes(focusIconRes)
        stateDrawableBuilder.setSelectedIconRes(selectedIconRes)
        img.setImageDrawable(stateDrawableBuilder.build())
    }

    /**
     * A selected colour of 0 is replaced by the normal one, so setTitleWithColor(t, R.color.a, 0)
     * uses a for the normal, pressed and selected states. The title is then shown even if XML had
     * hidden it.
     */
    fun setTitleWithColor(text: CharSequence, normalColorRes: Int, selectedColorRes: Int) {
        val title: TextView = findViewById(R.id.txtTitle)
        title.text = text
        val finalSelectedColorRes = if (selectedColorRes == 0) normalColorRes else selectedColorRes
        val title2: TextView = findViewById(R.id.txtTitle)
        val builder = ColorStateListBuilder(context)
        builder.setNormalColor(normalColorRes)
        builder.setPressedColor(finalSelectedColorRes)
        builder.setSelectedColor(finalSelectedColorRes)
        title2.setTextColor(builder.build())
        title.visibility = View.VISIBLE
    }

    /**
     * Reads and writes the txtTitle text directly. Setting it also makes a hidden title visible
     * but leaves its colours unchanged.
     */
    var text: CharSequence
        get() {
            val title: TextView = findViewById(R.id.txtTitle)
            return title.text
        }
        set(value) {
            val title: TextView = findViewById(R.id.txtTitle)
            title.text = value
            title.visibility = View.VISIBLE
        }
}
