/*
 * Shows a list of countries with a flag, a name and a checkbox, using one delegate for every row.
 * The delegate keeps its own reference to the list given to the adapter and checks positions
 * against it. A flag comes from a remote icon or from a local resource, based on flagId.
 */
package com.dorvarex.callme.personal.adapter

import android.content.Context
import com.dorvarex.callme.framework.commonadapter.CommonViewHolder
import com.dorvarex.callme.framework.commonadapter.ItemViewDelegate
import com.dorvarex.callme.framework.commonadapter.MultiItemTypeAdapter
import com.dorvarex.callme.framework.glide.GlideUtils
import com.dorvarex.callme.personal.R
import com.dorvarex.callme.personal.model.ChooseCountryBean

class ChooseCountryAdapter(context: Context, countries: List<ChooseCountryBean>) :
    MultiItemTypeAdapter<ChooseCountryBean>(context, countries) {
    private val delegate: ItemViewDelegate<ChooseCountryBean>

    init {
        // Registering this single delegate is what gives the adapter its layout; with no delegate
        // no row type would match.
        delegate = CountryItemDelegate(countries)
        addItemViewDelegate(delegate)
    }

    class CountryItemDelegate(val entities: List<ChooseCountryBean>) :
        ItemViewDelegate<ChooseCountryBean> {
        override fun getItemViewLayoutId(): Int = R.layout.choose_country_item

        /**
         * Every item claims this delegate, so all rows share one layout.
         */
        override fun isForViewType(t: ChooseCountryBean?, position: Int): Boolean = true

        override fun convert(holder: CommonViewHolder, item: ChooseCountryBean?, position: Int) {
            // A null item binds nothing, so a recycled row keeps whatever it showed before.
            item?.let { bindCountry(holder, it, position) }
        }

        fun bindCountry(holder: CommonViewHolder, chooseCountryBean: ChooseCountryBean?, position: Int) {
            // Skips binding when the position is outside the list the delegate was built with.
            if (position < entities.size) {
                if (chooseCountryBean != null) {
                    holder.setText(R.id.country_name, chooseCountryBean.countryName)
                    // A flagId of 0 means there is no local drawable, so the flagIcon URL is
                    // loaded instead.
                    if (chooseCountryBean.flagId == 0) {
                        GlideUtils.loadImage(
                            holder.getView(R.id.country_flag_iv),
                            chooseCountryBean.flagIcon
                        )
                    } else {
                        holder.setImageResource(R.id.country_flag_iv, chooseCountryBean.flagId)
                    }
                    // Both branches set the checkbox so a recycled row doesn't keep a stale check.
                    if (chooseCountryBean.hasChoose) {
                        holder.setChecked(R.id.check_country_item, true)
                    } else {
                        holder.setChecked(R.id.check_country_item, false)
                    }
                }
            }
        }
    }
}
