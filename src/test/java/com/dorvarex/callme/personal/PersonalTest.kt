/*
 * Robolectric tests for the personal screens. The video preview and the gallery pager must keep a
 * single player across re-creation, and the secret browser, gallery list and country list must
 * bind as expected. The anchor application form must enable and submit only for a complete
 * profile. The form reads PersonalViewModel's shared LiveData, which sign-in fills from the fake
 * backend and sign-out clears. ApplyAnchorViewModel derives applyEnabled from that data once
 * observeState ties it to an activity.
 */
package com.dorvarex.callme.personal

import android.content.Intent
import backend.BackendServer
import com.google.gson.Gson
import org.json.JSONObject
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.R as GlideR
import com.dorvarex.callme.commonresource.entity.UserInfo
import com.dorvarex.callme.commonresource.utils.ScreenUtils
import com.dorvarex.callme.personal.activity.VideoPreviewActivity
import com.dorvarex.callme.personal.adapter.AnchorGalleryBrowserAdapter
import com.dorvarex.callme.personal.adapter.AnchorGalleryListAdapter
import com.dorvarex.callme.personal.adapter.ChooseCountryAdapter
import com.dorvarex.callme.personal.api.bean.Resource
import com.dorvarex.callme.personal.callback.UpdateCallback
import com.dorvarex.callme.personal.fragment.PlayVideoFragment
import com.dorvarex.callme.personal.model.ChooseCountryBean
import com.dorvarex.callme.personal.model.PhotoMultipleItem
import com.dorvarex.callme.personal.model.SecretPhotoBean
import com.dorvarex.callme.personal.widget.SecretBrowserView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.auth.api.AuthInfo

@RunWith(RobolectricTestRunner::class)
class PersonalTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /** Runs the main looper until [done], letting worker threads post back. */
    private fun idle(done: () -> Boolean = { false }) {
        // Runs up to 60 rounds, each advancing looper time by 20 ms and sleeping 10 ms of real
        // time. Without [done] all 60 rounds run.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun videoPreviewAddsOnePlayerAndClosesWithoutUrl() {
        VideoPreviewActivity.start(host, "file:///clip.mp4", "")
        // The preview is built from the intent that start() recorded on the host, so its extras
        // are exactly what start() put there.
        val controller = Robolectric.buildActivity(VideoPreviewActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("PlayVideoFragment2") is PlayVideoFragment)
        controller.recreate() // e.g. rotated: the restored player is the only one
        // Re-creation must restore the first player and add no second one.
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is PlayVideoFragment })
        // An intent with no extras makes the activity finish at once.
        val empty = Robolectric.buildActivity(VideoPreviewActivity::class.java, Intent(app, VideoPreviewActivity::class.java)).setup().get()
        assertTrue(empty.isFinishing)
    }

    @Test
    fun galleryPagesShowPhotoAndVideoWithPlayerAndSurviveRecreation() {
        val photo = File(app.cacheDir, "photo.png")
        // A real 8×8 PNG is written so the photo page has an image to decode.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Type 1 is the photo and type 2 is the video.
        val gallery = listOf(Resource("p", 1, photo.path), Resource("v", 2, "file:///clip.mp4"))
        // Both pagers use one id, because restored fragment state is matched to the view with the
        // same id.
        val pagerId = View.generateViewId()
        /** The pager as a host activity builds it in onCreate. */
        fun pagerIn(activity: FragmentActivity) = ViewPager2(activity).apply {
            id = pagerId
            adapter = AnchorGalleryBrowserAdapter(activity, gallery)
            activity.setContentView(this)
        }
        // The activity is only created here, so the pager can be set as its content before start
        // and resume.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).create()
        val pager = pagerIn(controller.get())
        controller.start().postCreate(null).resume().visible()
        val host = controller.get()
        val adapter = pager.adapter as AnchorGalleryBrowserAdapter
        // FragmentStateAdapter tags each page fragment with "f" plus its item id, and pages are
        // looked up by that tag.
        fun page(i: Int) = host.supportFragmentManager.findFragmentByTag("f" + adapter.getItemId(i))
        fun <T : View> view(i: Int, id: Int) = page(i)!!.requireView().findViewById<T>(id)
        // Waits until the image has loaded off the main thread.
        idle { page(0)?.view?.findViewById<ImageView>(R.id.page_photo_iv)?.drawable != null }
        assertNotNull(view<ImageView>(0, R.id.page_photo_iv).drawable)
        assertEquals(View.INVISIBLE, view<View>(0, R.id.loadingAnimationView).visibility)

        // Without a smooth scroll, the video page is created at once.
        pager.setCurrentItem(1, false)
        idle()
        // no frame can be had from the clip, so the default background stays
        assertEquals(View.VISIBLE, view<View>(1, R.id.defaultPhotoBg).visibility)
        // The play tap adds the player as a child fragment of the video page.
        view<View>(1, R.id.page_paly_video_iv).performClick()
        idle()
        val video = page(1)!!
        assertTrue(video.childFragmentManager.findFragmentByTag("PlayVideoFragment2") is PlayVideoFragment)

        // re-created (e.g. rotated): the pages come back from the saved state
        val saved = Bundle().also { controller.saveInstanceState(it) }
        controller.pause().stop().destroy()
        // A pager with the same id must exist before restoreInstanceState, so the saved pages can
        // reattach to it.
        val again = Robolectric.buildActivity(FragmentActivity::class.java).create(saved)
        pagerIn(again.get())
        again.start().restoreInstanceState(saved).postCreate(saved).resume().visible()
        idle()
        assertNotNull(again.get().supportFragmentManager.findFragmentByTag("f" + adapter.getItemId(1))!!.view)
    }

    @Test
    fun secretBrowserHidesPlayWhenBlurred() {
        fun bean(blur: Boolean) = object : SecretPhotoBean {
            override fun type() = 2
            override fun url() = "file:///clip.mp4"
            override fun isBlur() = blur
        }
        val view = SecretBrowserView(host)
        view.setUrl(bean(false))
        // A clear video shows the play button. A blurred one makes it INVISIBLE, which hides it
        // but keeps its layout space.
        assertEquals(View.VISIBLE, view.playButton.visibility)
        view.setUrl(bean(true))
        assertEquals(View.INVISIBLE, view.playButton.visibility)
    }

    @Test
    fun galleryListBindsAddTileAndVideoTileAt164To226() {
        // The first item is the add tile; the second is a video tile with a cover url.
        val adapter = AnchorGalleryListAdapter(mutableListOf(PhotoMultipleItem(1), PhotoMultipleItem(2, "file:///c.png", 2)))
        // Each tile is created for its item's view type and bound at its position, as RecyclerView
        // would do.
        val tiles = (0..1).map { adapter.createViewHolder(FrameLayout(app), adapter.getItemViewType(it)).apply { adapter.bindViewHolder(this, it) } }
        // The width left after 32 dp is halved, then scaled by 226/164. For example, with a
        // 320-pixel width and 32 dp as 32 pixels: (320 − 32) / 2 = 144, and 144 × 226 / 164 ≈ 198.
        val height = (ScreenUtils.getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(32f)) / 2 * 226 / 164
        assertEquals(height, tiles[0].getView<View>(R.id.addBackgroundIv).layoutParams.height)
        assertEquals(height, tiles[1].getView<View>(R.id.coverIv).layoutParams.height)
        assertEquals(View.VISIBLE, tiles[1].getView<View>(R.id.playIconIv).visibility)
    }

    @Test
    fun countryRowsBindNameCheckAndLocalOrFetchedFlag() {
        // The first row has a local drawable and is checked; the second has no resource id but a
        // flag url.
        val rows = listOf(ChooseCountryBean("India", R.drawable.default_coins, null, true), ChooseCountryBean("Brazil", 0, "file:///br.png"))
        val adapter = ChooseCountryAdapter(app, rows)
        val views = (0..1).map { adapter.createViewHolder(FrameLayout(app), adapter.getItemViewType(it)).apply { adapter.bindViewHolder(this, it) }.itemView }
        assertEquals("India", views[0].findViewById<TextView>(R.id.country_name).text)
        assertTrue(views[0].findViewById<CheckBox>(R.id.check_country_item).isChecked)
        assertEquals(false, views[1].findViewById<CheckBox>(R.id.check_country_item).isChecked)
        val flags = views.map { it.findViewById<ImageView>(R.id.country_flag_iv) }
        assertNotNull(flags[0].drawable)
        // The local flag is set directly, so its view carries no Glide target tag. The fetched
        // flag goes through Glide, which tags the view.
        assertNull(flags[0].getTag(GlideR.id.glide_custom_view_target_tag))
        assertNotNull(flags[1].getTag(GlideR.id.glide_custom_view_target_tag))
    }

    private fun applying(): ApplyAnchorViewModel {
        // The profile is complete except for skills, with one public and one private photo. These
        // values sit on the shared LiveData before the model is made.
        PersonalViewModel.selfUserInfo.value = UserInfo(nickname = "Mia", birthday = 946684800000L, region = "IN", signature = "hi")
        PersonalViewModel.selfPublicResources.value = listOf(Resource("1", 1, "p1"))
        PersonalViewModel.selfPrivateResources.value = listOf(Resource("2", 1, "p2"))
        return ViewModelProviders.of(host).get(ApplyAnchorViewModel::class.java).apply { observeState(host) }
    }

    @Test
    fun applyEnabledNeedsCompleteInfoAndPublicAndPrivatePhoto() {
        val model = applying()
        assertEquals(false, model.applyEnabled.value)
        PersonalViewModel.selfUserInfo.value = PersonalViewModel.selfUserInfo.value!!.copy(skills = listOf("sing"))
        assertEquals(true, model.applyEnabled.value)
        // A private video alone does not count as a private photo.
        PersonalViewModel.selfPrivateResources.value = listOf(Resource("3", 2, "v"))
        assertEquals(false, model.applyEnabled.value)
    }

    /** Signs [uid] in as the app does and hosts the apply form in an activity, once the own profile and galleries loaded. */
    private fun applyFormAfterSignIn(uid: Long): ApplyAnchorViewModel {
        AuthInfo.signIn(uid)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Waits until sign-in has loaded this uid's profile and private gallery into the shared
        // LiveData.
        idle { PersonalViewModel.selfUserInfo.value?.uid == uid && PersonalViewModel.selfPrivateResources.value != null }
        return ViewModelProviders.of(activity).get(ApplyAnchorViewModel::class.java).apply { observeState(activity) }
    }

    @Test
    fun signedInCompleteUserAppliesAndTheIncompleteOneCannot() {
        val model = applyFormAfterSignIn(2001) // Noor in the backend's data: complete, with a public and a private photo
        assertEquals(true, model.applyEnabled.value)
        val before = PersonalViewModel.selfUserInfo.value!!
        val fails = ArrayList<Int>()
        val callback = object : UpdateCallback {
            override fun uploadFail(code: Int) { fails.add(code) }
        }
        // The first submission succeeds and replaces selfUserInfo with a new object that is equal
        // to the old one.
        model.submitApplication(callback)
        // Waits for a new object by identity, because an equal value cannot reveal the reload.
        idle { PersonalViewModel.selfUserInfo.value !== before }
        assertEquals(before, PersonalViewModel.selfUserInfo.value)
        // A second submission is refused with code 3.
        model.submitApplication(callback)
        idle { fails.isNotEmpty() }
        assertEquals(listOf(3), fails)
        BackendServer.reachable = false
        model.submitApplication(callback)
        idle { fails.size > 1 }
        // Reachability is restored before the assertion, so a failed assertion still leaves the
        // backend up for later tests.
        BackendServer.reachable = true
        assertEquals(listOf(3, -1), fails)

        AuthInfo.signOut()
        // Sign-out clears the shared profile at once.
        assertNull(PersonalViewModel.selfUserInfo.value)
        assertEquals(false, applyFormAfterSignIn(2002).applyEnabled.value) // Sam: no signature, skills or private photo
    }
}
