/*
 * Shows a list of languages with the native name, the English name and a checkbox, using one
 * delegate for every row. The delegate keeps the list given to the adapter and binds only
 * positions inside it. The checkbox mirrors each item's hasChoose flag.
 */
package com.dorvarex.callme.personal.adapter

import android.content.Context
import com.dorvarex.callme.framework.commonadapter.CommonViewHolder
import com.dorvarex.callme.framework.commonadapter.ItemViewDelegate
import com.dorvarex.callme.framework.commonadapter.MultiItemTypeAdapter
import com.dorvarex.callme.personal.R
import com.dorvarex.callme.personal.model.ChooseLanguageBean

class ChooseLanguageAdapter(context: Context, languages: List<ChooseLanguageBean>) :
    MultiItemTypeAdapter<ChooseLanguageBean>(context, languages) {
    private val delegate: ItemViewDelegate<ChooseLanguageBean>

    init {
        // This single registered delegate supplies the layout and binding for all rows.
        delegate = LanguageItemDelegate(languages)
        addItemViewDelegate(delegate)
    }

    class LanguageItemDelegate(val entities: List<ChooseLanguageBean>) : ItemViewDelegate<ChooseLanguageBean> {
        override fun getItemViewLayoutId(): Int = R.layout.choose_language_item

        /**
         * Always true, so no other delegate is consulted for any item.
         */
        override fun isForViewType(t: ChooseLanguageBean?, position: Int): Boolean = true

        override fun convert(holder: CommonViewHolder, item: ChooseLanguageBean?, position: Int) {
            // Null items are skipped, leaving the recycled row's earlier text and check state.
            item?.let { bindLanguage(holder, it, position) }
        }

        fun bindLanguage(holder: CommonViewHolder, chooseLanguageBean: ChooseLanguageBean?, position: Int) {
            // Positions beyond the delegate's list are not bound.
            if (position < entities.size) {
                if (chooseLanguageBean != null) {
                    holder.setText(R.id.language_tv, chooseLanguageBean.languageOrigin)
                    holder.setText(R.id.language_en, chooseLanguageBean.languageEn)
                    // Setting the check state explicitly in both cases stops recycled rows from
                    // showing an earlier selection.
                    if (chooseLanguageBean.hasChoose) {
                        holder.setChecked(R.id.check_language_item, true)
                    } else {
                        holder.setChecked(R.id.check_language_item, false)
                    }
                }
            }
        }
    }
}
