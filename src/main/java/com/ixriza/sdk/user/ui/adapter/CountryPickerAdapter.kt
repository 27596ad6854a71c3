/*
 * Adapter for a RecyclerView list that mixes section headers and country entries in one list. A
 * CountryMobileAreaCodeInfo element becomes a row with flag, name and area code, and any other
 * element is bound as a header by casting it to String. getItemViewType picks the type from the
 * element's class, and onCreateViewHolder and onBindViewHolder switch on that type to inflate and
 * fill the matching holder. Flag images are loaded with Glide and cleared when a country row is
 * recycled.
 */
package com.ixriza.sdk.user.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.CountryMobileAreaCodeInfo
import com.ixriza.sdk.user.ui.ItemClickListener
import com.bumptech.glide.Glide

class CountryPickerAdapter(
        private val context: Context,
        private val clickListener: ItemClickListener<CountryMobileAreaCodeInfo>? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every non-country element, null included, must be a String, because bindCategory casts it to
     * one.
     */
    val items = mutableListOf<Any?>()
    var categoryViewType = 0
    val countryViewType = 1

    /**
     * Created on first use from the adapter's context and read through the inflater getter at the
     * end of the class.
     */
    private val inflaterLazy = lazy { LayoutInflater.from(context) }

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var nameView: TextView

        init {
            nameView = view.findViewById(R.id.tv_name)
        }
    }

    class CountryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var flagView: ImageView
        var nameView: TextView
        var codeView: TextView

        init {
            flagView = view.findViewById(R.id.iv_flag)
            nameView = view.findViewById(R.id.tv_name)
            codeView = view.findViewById(R.id.tv_code)
        }
    }

    private fun bindCategory(holder: CategoryViewHolder, position: Int) {
        holder.nameView.text = items[position] as String
    }

    private fun bindCountry(holder: CountryViewHolder, position: Int) {
        val country = items[position] as CountryMobileAreaCodeInfo

        // The listener captures the position at bind time, so a click reports that index together
        // with the country bound with it.
        holder.itemView.setOnClickListener {
            clickListener?.onItemClicked(position, country)
        }
        holder.nameView.text = country.countryName
        holder.codeView.text = country.areaCode
        Glide.with(context).load(country.icon).into(holder.flagView)
    }

    @Synchronized
    fun setItems(list: List<Any>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Example: items ["A", info] give types 0 and 1; null or any other non-country element yields
     * the category type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] is CountryMobileAreaCodeInfo) {
            countryViewType
        } else {
            categoryViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == countryViewType) {
            bindCountry(holder as CountryViewHolder, position)
        } else {
            bindCategory(holder as CategoryViewHolder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == countryViewType) {
            CountryViewHolder(inflater.inflate(R.layout.uc_coutry_mobile_area_code_list_item, parent, false))
        } else {
            CategoryViewHolder(inflater.inflate(R.layout.uc_coutry_mobile_area_code_list_category, parent, false))
        }
    }

    /**
     * Clearing the Glide request on the recycled flag view keeps a pending load from landing in a
     * reused row; any exception is logged and super is still called.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is CountryViewHolder) {
            try {
                Glide.with(context).clear(holder.flagView)
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
        super.onViewRecycled(holder)
    }

    private val inflater get() = inflaterLazy.value
}
