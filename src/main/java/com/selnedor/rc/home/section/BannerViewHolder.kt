/*
 * Fills the banner slider with one slide per entry of banner.banners, taking each entry's image,
 * and handles taps on the slides. A tap logs an analytics event with the entry's subject. It then
 * takes one of two paths. If the redirect URL contains "RcApp", it opens ComicInfoStyle1Activity
 * and uses the first run of digits in that URL as the comic id. Otherwise it passes the URL to an
 * ACTION_VIEW intent.
 */
package com.selnedor.rc.home.section

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selnedor.rc.R
import com.selnedor.rc.activity.ComicInfoStyle1Activity
import com.selnedor.rc.c.listeners.ItemClickListener
import com.selnedor.rc.custom.ui.ImageSlider
import com.selnedor.rc.data.event.BannerResponse
import com.selnedor.rc.data.model.SlideModel
import com.selnedor.rc.util.Analytics
import java.util.regex.Pattern

class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(banner: BannerResponse) {
        // Slides are added in the same order as banner.banners, so the position the slider reports
        // indexes straight back into that list.
        val slideList = java.util.ArrayList<SlideModel>()
        banner.banners.forEach {
            slideList.add(SlideModel(it.image))
        }
        itemView.findViewById<ImageSlider>(R.id.bannerSlider).setImages(slideList)
        itemView.findViewById<ImageSlider>(R.id.bannerSlider).setItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val clickedBanner = banner.banners.get(position)
                Analytics.logEvent("首頁", "banner點擊", clickedBanner.subject)

                if(clickedBanner.redirectURL.contains("RcApp")){
                    // Takes the first run of digits anywhere in the URL. For example, a URL ending
                    // in /452 with no earlier digits gives 452. A URL with no digits opens
                    // nothing.
                    val pattern =  "\\d+"
                    val r =  Pattern.compile(pattern,Pattern.MULTILINE)
                    val m =  r.matcher(clickedBanner.redirectURL)
                    if(m.find()){
                        itemView.context.startActivity(Intent(itemView.context,ComicInfoStyle1Activity::class.java).apply {
                            putExtra("ComicInfoId",m.group(0).let { id ->
                                return@let if (id != null) id.toLong() else 0L
                            })
                        })
                    }
                }else{
                    // A link that no installed app handles (an empty or malformed one too) opens
                    // nothing.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(clickedBanner.redirectURL)
                    try {
                        itemView.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                }

            }
        })
    }

}
