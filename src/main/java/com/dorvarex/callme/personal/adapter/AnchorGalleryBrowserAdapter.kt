/*
 * Pages through gallery resources in a ViewPager2, building one AnchorGalleryPreviewItemFragment
 * per Resource. Item ids come from the hash of each resource's id, so FragmentStateAdapter can
 * keep or drop fragments as the list changes.
 */
package com.dorvarex.callme.personal.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dorvarex.callme.personal.api.bean.Resource
import com.dorvarex.callme.personal.fragment.AnchorGalleryPreviewItemFragment

class AnchorGalleryBrowserAdapter(
    fragmentActivity: FragmentActivity,
    private var galleryList: List<Resource>
) :
    FragmentStateAdapter(fragmentActivity) {

    override fun createFragment(position: Int): Fragment {
        return AnchorGalleryPreviewItemFragment.newInstance(galleryList[position])
    }

    override fun getItemCount() = galleryList.size

    override fun getItemId(position: Int): Long {
        return galleryList[position].id.hashCode().toLong()
    }

    /**
     * Must use the same id derivation as getItemId, or live fragments are treated as stale and
     * removed.
     */
    override fun containsItem(itemId: Long) = galleryList.any { it.id.hashCode().toLong() == itemId }

}
