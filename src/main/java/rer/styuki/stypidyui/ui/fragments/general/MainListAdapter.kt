/*
 * Binds a list of ContentItems to rows showing a title, a description, an image and a favourite
 * button. The owner sets contentItems and the two click callbacks, and must call a notify method
 * after replacing the list. Each bind fills the row from one item and attaches listeners that pass
 * that item to the callbacks.
 */
package rer.styuki.stypidyui.ui.fragments.general

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView

import rer.styuki.stypidyui.AppConstants
import rer.styuki.stypidyui.ContentItem
import rer.styuki.stypidyui.R

class MainListAdapter: RecyclerView.Adapter<MainListAdapter.ContentItemViewHolder>() {

    /**
     * Replacing this list does not notify the adapter by itself. getItemCount and onBindViewHolder
     * both read it, so they must see the same list.
     */
    var contentItems: List<ContentItem> = listOf()
    /**
     * Both callbacks may stay null, and the ?.invoke calls then ignore the taps.
     */
    var clickMe: ((ContentItem) -> Unit)? = null
    var clickFave: ((ContentItem) -> Unit)? = null

    inner class ContentItemViewHolder(private val contentView: View): RecyclerView.ViewHolder(contentView) {

        /**
         * Runs on every bind, so a recycled row's listeners are replaced and always capture the
         * item currently shown.
         */
        fun setupView(ci: ContentItem) {
            contentView.findViewById<TextView>(R.id.titleatlist).text = ci.itemStringName
            contentView.findViewById<TextView>(R.id.subtaitleatlist).text = ci.itemDescription
            // The button's background shows whether the item is selected: favitem when it is,
            // faveitemunselected otherwise.
            contentView.findViewById<ImageButton>(R.id.checkboxatlist).background =
                ContextCompat.getDrawable(contentView.context,
                    if (ci.itemSelected) R.drawable.favitem else R.drawable.faveitemunselected
                )
            // The image source is the prefix followed by the item's asset name. Loading into the
            // same view again replaces Glide's earlier request for that view.
            Glide.with(contentView.context)
                .load(AppConstants.GLIDE_IMAGEPREFIX + ci.itemImageAsset)
                .into(contentView.findViewById<ShapeableImageView>(R.id.imageatlist))
            contentView.findViewById<ImageButton>(R.id.checkboxatlist).setOnClickListener {
                Log.d("BTAGAdapter", ci.toString())
                clickFave?.invoke(ci)
            }
            contentView.setOnClickListener {
                clickMe?.invoke(ci)
            }
        }
    }




    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentItemViewHolder {
        return ContentItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_at_list,parent, false)
        )
    }

    override fun onBindViewHolder(holder: ContentItemViewHolder, position: Int) {
        // The position is an index into contentItems, so it must be below the size reported by
        // getItemCount.
        holder.setupView(contentItems[position])
    }

    override fun getItemCount(): Int {
        return contentItems.size
    }
}
