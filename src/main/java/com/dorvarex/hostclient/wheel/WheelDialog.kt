/*
 * Runs a prize-wheel popup as a full-screen dialog fragment. The companion asks the remote service
 * for the wheel's configuration and creates the dialog only when the reply sets showWheel to 1,
 * passing the configuration in through the fragment arguments. The dialog shows up to six prize
 * slots and spins slowly while it idles. The start button draws, shares or shows a toast,
 * depending on prizeCount and shareCount; each server reply rewrites these counts, and refreshUi
 * turns them into the button's mode. A draw spins the wheel fast with blinking lights while the
 * drawPrizeWheel request runs, lands on the winning slot, and then opens a result dialog chosen by
 * the prize type.
 */
package com.dorvarex.hostclient.wheel

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import com.airbnb.lottie.LottieAnimationView
import com.selnovel.service.callback.IMessageCallback3
import com.selnovel.service.channel.MessageChannel
import com.dorvarex.callme.common.proto.nano.CommonPbConfig
import com.dorvarex.callme.framework.glide.GlideUtils
import com.dorvarex.callme.framework.log.FrameworkLogger
import com.dorvarex.callme.framework.rxbus.RxBus
import com.dorvarex.callme.framework.service.IMessageCallback2
import com.dorvarex.callme.framework.util.AppContext
import com.dorvarex.callme.framework.util.CountryProvider
import com.dorvarex.callme.framework.util.GlobalPopupSwitch
import com.dorvarex.callme.framework.widget.dialog.BaseDialog
import com.dorvarex.callme.statistic.IEventReporter
import com.dorvarex.guestclient.ShowWheelDialogEvent
import com.dorvarex.hostclient.R
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import java.lang.ref.WeakReference

import tv.athena.auth.api.AuthInfo
import tv.athena.core.axis.ServiceLocator
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.share.api.IShareListener
import tv.athena.share.api.ShareApi
import tv.athena.share.api.ShareFailResult
import tv.athena.share.api.ShareProduct
import tv.athena.share.api.model.ShareLinkMedia
import tv.athena.share.api.model.ShareMediaContent
import tv.athena.util.toast.ToastUtil

/**
 * While a WheelDialog has a view, the global popup switch is off: onViewCreated disables it and
 * onDestroy turns it back on.
 */
class WheelDialog : BaseDialog() {
    /**
     * Configuration read from the arguments in onCreate; the order of its prizes list sets both
     * which slot views show each prize and the angle a draw lands on.
     */
    private var wheelInfo: WheelInfoBean? = null
    /**
     * Time at which the current draw request was sent, used to keep the fast spin running for at
     * least 1700 ms.
     */
    private var lastStartTime: Long = 0
    /**
     * Remaining draws; any positive value puts the button in start mode and makes a click spin.
     */
    private var prizeCount: Int = 0
    /**
     * Remaining shares; it only matters when prizeCount is 0, where a positive value turns the
     * button into a share button.
     */
    private var shareCount: Int = 0
    /**
     * Defaults to 1 and is replaced from the arguments in onCreate; it is sent as key1 with the
     * draw, close and show events.
     */
    private var popScene = 1 //弹窗场景

    /**
     * -1 means not loaded yet; the load listener below assigns both ids.
     */
    private var spinSoundId = -1
    private var resultSoundId = -1
    /**
     * A pool with a single stream, so a new play can cut off the sound already playing. The
     * listener chains the loads: the first sample that loads with status 0 becomes the spin sound
     * and starts loading the end sound, and the next becomes the result sound. This order depends
     * on onViewCreated loading the running sound first.
     */
    private val soundPool = SoundPool.Builder().setMaxStreams(1).build().apply {

        setOnLoadCompleteListener { soundPool, sampleId, status ->
            if (status == 0 ){
                if (spinSoundId < 0) {
                    spinSoundId = sampleId
                    // With no context (fragment detached), the end sound is never loaded and
                    // resultSoundId stays -1.
                    context?.let {
                        soundPool.load(it, R.raw.audio_wheel_end, 1)
                    }
                } else if (resultSoundId < 0){
                    resultSoundId = sampleId
                }
            }
        }
    }



    companion object{
        /**
         * Held weakly so the companion does not keep a dismissed dialog alive; onDestroy clears
         * it when it still points at the destroyed dialog.
         */
        private var instance: WeakReference<WheelDialog>? = null

        /**
         * Does nothing when the user is not logged in. Otherwise the dialog appears later, from
         * the request callback, and only if the reply enables the wheel.
         */
        fun show(fragmentManager: FragmentManager, popScene: Int){
            if (AuthInfo.isLoggedIn()){
                fetchWheelInfo(popScene) {

                    WheelDialog().apply {
                        // Called before instance is reassigned, so it dismisses the dialog shown
                        // earlier; at most one dialog is tracked.
                        dismissCurrent()
                        instance = WeakReference(this)

                        // The bean travels as a Serializable in the arguments; these keys must
                        // match the ones read in onCreate.
                        arguments = Bundle().apply {
                            putSerializable("KEY_WHEEL_INFO", it)
                            putInt("KEY_POP_SCENE", popScene)
                        }

                        show(fragmentManager, "WheelDialog")
                    }
                }
            }

        }

        /**
         * Dismisses the tracked dialog if it is still alive and clears the reference in both
         * cases.
         */
        fun dismissCurrent(){
            instance?.get()?.dismiss()
            instance = null
        }

        /**
         * Builds the request parameters, turns them into JSON, sends getPrizeWheelInfo over the
         * message channel and parses the reply's data string into a WheelInfoBean. The adapter
         * below then calls function only when the wheel is enabled.
         */
        private fun fetchWheelInfo(popScene: Int, function: (WheelInfoBean) -> Unit) {
            // The !! makes a null country throw here, before any request is sent.
            val params = hashMapOf<String, Any?>(
                "country" to CountryProvider.getCountry()!!,
                "popScene" to popScene,
                "officialPkg" to AppContext.getOfficialPkg()
            )
            // Adapts the parsed reply. Every success or failure posts a show event, true only when
            // the dialog is about to open, so scene-1 listeners hear the outcome either way.
            val iMessageCallback = object : IMessageCallback3<WheelInfoBean> {
                override fun onMessageSuccess(msg: WheelInfoBean?, code: Int, message: String) {
                    if (msg?.showWheel == 1){
                        ServiceLocator.getService(IEventReporter::class.java)?.apply {
                            reportEvent("30307", "0002", hashMapOf("key1" to popScene))
                        }
                        function(msg)
                    }
                    // A null bean, for example after a parse error, counts as not shown and posts
                    // false.
                    postShowEvent(popScene, msg?.showWheel == 1)
                }

                override fun onMessageFail(resultCode: Int, ex: Exception?) {
                    postShowEvent(popScene, false)

                }

            }

            val funcName = "getPrizeWheelInfo"
            val headerMap: Map<String, String> = HashMap()
            // 请求参数转成json，空参数或转换失败时发送"{}"
            val messageJson = if (params.isNotEmpty()) {
                try {
                    Gson().toJson(params)
                } catch (e: JsonIOException) {
                    FrameworkLogger.error("ServiceWorker",
                        " parse map --> $params  to json string failed !!  msg --> ${e.message}")
                    e.printStackTrace()
                    "{}"
                }
            } else {
                "{}"
            }
            MessageChannel.send("callme_activity", funcName, messageJson,
                object : IMessageCallback2<CommonPbConfig.CommonResponse> {
                    // Supplies a fresh, empty CommonResponse object to the channel.
                    override fun get(): CommonPbConfig.CommonResponse {
                        return CommonPbConfig.CommonResponse()
                    }

                    override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                        iMessageCallback.onMessageFail(errorCode.resultCode, e)
                    }

                    override fun onMessageSuccess(response: MessageResponse<CommonPbConfig.CommonResponse>) {
                        // The payload is a JSON string inside the common response; TypeToken gives
                        // Gson the target type.
                        val data = response.message.data
                        val type = object : TypeToken<WheelInfoBean>() {}.type
                        FrameworkLogger.debug("ServiceWorker",
                            "gsonConvert type R is " + WheelInfoBean::class.java.simpleName)
                        // Malformed JSON is logged and becomes null, which the adapter treats as
                        // not shown.
                        val result: WheelInfoBean? = try {
                            Gson().fromJson<WheelInfoBean>(data, type)
                        } catch (e: JsonSyntaxException) {
                            FrameworkLogger.error("ServiceWorker", " gsonConvert  error, source json --> $data")
                            e.printStackTrace()
                            null
                        }
                        FrameworkLogger.info("ServiceWorker",
                            "IMessageCallback2 resultJson to gson success,   resultData = $result origin ="
                                    + response.message.data)
                        iMessageCallback.onMessageSuccess(result, response.message.code, response.message.msg)
                    }
                }, "", headerMap, true)
        }

        /**
         * Only scene 1 broadcasts on the RxBus; other scenes post nothing.
         */
        private fun postShowEvent(popScene: Int, show: Boolean){
            if ( popScene == 1) {
                RxBus.getDefault().send(ShowWheelDialogEvent(show))
            }
        }
    }

    /**
     * Same tag that show passes to the fragment manager.
     */
    override fun dialogTag(): String {
        return "WheelDialog"
    }


    /**
     * Clears the companion reference only when it still points at this dialog, so a newer dialog
     * opened by show stays tracked. The sound pool is released here and cannot play afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        GlobalPopupSwitch.setEnabled(true)
        if (instance?.get() === this) instance = null
        soundPool.release()
    }

    /**
     * Reads what show put in the arguments; if the wheel info has no counts, both fall back to 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wheelInfo = arguments?.getSerializable("KEY_WHEEL_INFO") as WheelInfoBean
        popScene = arguments?.getInt("KEY_POP_SCENE", 1)!!
        prizeCount = wheelInfo?.prizeCount ?: 0
        shareCount = wheelInfo?.shareCount ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_turntable_draw, container, false)
    }

    /**
     * A dialog that cannot be cancelled ignores back presses and outside touches, so the close
     * button is the only way out. The window is made transparent and full screen, with a
     * translucent navigation bar; the navigation bar color call needs API 21 or higher.
     */
    override fun onStart() {
        super.onStart()
        isCancelable = false
        dialog?.apply {
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT)

                addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setNavigationBarColor(Color.TRANSPARENT)
                }
            }
        }
    }

    /**
     * Order: click handlers first, then refreshUi picks the mode and enables the button, then the
     * prize slots are filled. For example, prizeCount 0 with shareCount 2 gives share mode and a
     * still wheel, while 0 and 0 gives an idling wheel whose button only shows a toast.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        refreshUi()
        bindPrizeViews()//绑定转盘奖品

        //有抽奖次数或没有分享次数时，转盘空转
        if (prizeCount > 0 || shareCount == 0){
           startIdleRotation()
        }

        context?.apply {
            // Loads the running sound first; its completion starts loading the end sound, which
            // fixes the order in which the two ids are assigned.
            soundPool.load(this, R.raw.audio_wheel_running, 1)

        }

        GlobalPopupSwitch.setEnabled(false)
    }

    /**
     * 绑定转盘点击事件
     */
    private fun bindClickListeners(){

        // Gives the start button the Lottie view from the same layout.
        view?.findViewById<WheelButton>(R.id.startView)?.apply {
            val lottieView = requireView().findViewById<LottieAnimationView>(R.id.lottieView)
            setTouchView(lottieView)
        }

        view?.findViewById<WheelButton>(R.id.startView)?.apply {
            setBgId(R.drawable.bg_turntable_draw_start_btn_default, R.drawable.bg_turntable_draw_start_btn_pressed)
        }

        // Three cases: with no draws and no shares, a toast. With draws left, the button is
        // disabled and the wheel spins; spinToPrize's end handler enables it again, so repeated
        // taps cannot start overlapping draws. Otherwise (no draws, shares left), share to
        // WhatsApp.
        requireView().findViewById<WheelButton>(R.id.startView).setOnClickListener {
            if (prizeCount == 0 && shareCount == 0){
                ToastUtil.showToast(R.string.wheel_prize_count_zero)
            }
            //有奖品次数,点击开始转
            else if (prizeCount > 0){
                ServiceLocator.getService(IEventReporter::class.java)?.apply {
                    reportEvent("30308", "0001", hashMapOf("key1" to popScene))
                }

                requireView().findViewById<WheelButton>(R.id.startView).also {
                    it.isEnabled = false
                }
                startSpin()

            }
            //分享，点击分享
            else {
                ServiceLocator.getService(IEventReporter::class.java)?.apply {
                    reportEvent("30311", "0001")
                }
                shareToWhatsApp()
            }
        }


        // The only way to close this dialog, because onStart makes it impossible to cancel.
        requireView().findViewById<ImageView>(R.id.closeView).setOnClickListener {
            ServiceLocator.getService(IEventReporter::class.java)?.apply {
                reportEvent("30309", "0001", hashMapOf("key1" to popScene))
            }
            dismiss()
        }


    }

    /**
     * 转盘字、颜色、次数
     */
    private fun refreshUi(){

        if (prizeCount == 0 && shareCount > 0){
            showShareMode()
        } else {
            showStartMode()
        }

        view?.findViewById<TextView>(R.id.turntableCountView)?.text = prizeCount.toString()

        requireView().findViewById<WheelButton>(R.id.startView).isEnabled = true
    }

    /**
     * Prize index i fills the fixed views wheelText i and wheelImg i. Prizes past index 5 are not
     * shown, and with fewer than six prizes the extra slots keep their layout contents.
     */
    private fun bindPrizeViews(){
        wheelInfo?.let {
            val size = it.prizes.size
            for (i in 0 until size ){
                val prize = it.prizes[i]

                when(i){
                    0->{
                        requireView().findViewById<TextView>(R.id.wheelText0).text = prize.awardName
                        GlideUtils.loadImage(view?.findViewById<ImageView>(R.id.wheelImg0), prize.awardImg)
                    }
                    1->{
                        requireView().findViewById<TextView>(R.id.wheelText1).text = prize.awardName
                        GlideUtils.loadImage(view?.findViewById<ImageView>(R.id.wheelImg1), prize.awardImg)
                    }
                    2->{
                        requireView().findViewById<TextView>(R.id.wheelText2).text = prize.awardName
                        GlideUtils.loadImage(view?.findViewById<ImageView>(R.id.wheelImg2), prize.awardImg)
                    }
                    3->{
                        requireView().findViewById<TextView>(R.id.wheelText3).text = prize.awardName
                        GlideUtils.loadImage(view?.findViewById<ImageView>(R.id.wheelImg3), prize.awardImg)
                    }
                    4->{
                        requireView().findViewById<TextView>(R.id.wheelText4).text = prize.awardName
                        GlideUtils.loadImage(view?.findViewById<ImageView>(R.id.wheelImg4), prize.awardImg)
                    }
                    5->{
                        requireView().findViewById<TextView>(R.id.wheelText5).text = prize.awardName
                        GlideUtils.loadImage(view?.findViewById<ImageView>(R.id.wheelImg5), prize.awardImg)
                    }
                }
            }
        }
    }

    /**
     * 开始转
     */
    private fun startIdleRotation(){

        // One turn every 18 seconds, repeated forever, around the center of animLayout; startSpin
        // replaces it by starting a new animation on the same view.
        val duration = 18000L
        val rotateAnimation = RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            this.duration = duration
            this.repeatCount = Animation.INFINITE
            fillAfter = true
            interpolator = LinearInterpolator()
        }

        view?.findViewById<ConstraintLayout>(R.id.animLayout)?.startAnimation(rotateAnimation)

    }


    /**
     * 开始转
     */
    private fun startSpin(){

        // Loop value -1 repeats the spin sound.
        soundPool.play(spinSoundId, 1.0f, 1.0f, 1, -1, 1.0f )

        // One turn every 300 ms, repeated until spinToPrize replaces this animation.
        val duration = 300L
        val rotateAnimation = RotateAnimation(0f, 360f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            this.duration = duration
            this.repeatCount = Animation.INFINITE
            fillAfter = true
            interpolator = LinearInterpolator()
        }

        view?.findViewById<ConstraintLayout>(R.id.animLayout)?.startAnimation(rotateAnimation)

        // The first light toggle runs after 400 ms, and the task then posts itself again every 400
        // ms until spinToPrize's end handler removes it.
        view?.findViewById<ImageView>(R.id.lightView)?.postDelayed(lightBlinkTask, 400)


        lastStartTime = System.currentTimeMillis()
        // prizeWheelId falls back to 0 when there is no configuration.
        val params = hashMapOf<String, Any?>(
            "prizeWheelId" to (wheelInfo?.prizeWheelId ?: 0),
            "country" to CountryProvider.getCountry()!!
        )

        val iMessageCallback = object : IMessageCallback3<WheelDrawBean> {
            override fun onMessageSuccess(msg: WheelDrawBean?, code: Int, message: String) {
                // Pads the reply to 1700 ms after the request was sent. For example, a reply after
                // 500 ms waits another 1200 ms; a reply after 2000 ms gives a negative delay and
                // runs at once.
                val localSpend = System.currentTimeMillis() - lastStartTime
                val delay = 1700 - localSpend

                view?.postDelayed({
                    if (msg != null)
                    {
                        // The counts are replaced before the wheel lands, so the refreshUi in the
                        // end handler already shows the new values.
                        prizeCount = msg.prizeCount
                        shareCount = msg.shareCount

                        wheelInfo?.apply {
                            val size = prizes.size
                            for (i in 0 until size){
                                val bean = prizes[i]
                                if (bean.awardId == msg.awardId){
                                    // Slots are 60 degrees apart. For example, i = 2 gives 240, so
                                    // spinToPrize turns 600 degrees and stops at 240; i = 0 gives
                                    // 360 and ends where it started.
                                    val angle = 60f * (6 - i)

                                    spinToPrize(angle, bean, msg.serialId)
                                    // Returns from the posted lambda only, which skips the
                                    // fallback landing below.
                                    return@postDelayed
                                }
                            }
                        }
                    }
                    // No reply, or an award not on the wheel, ends like a failed draw.
                    spinToPrize(0f, null, null)
                }, delay)
            }

            // A failed request lands right away without the 1700 ms padding; the null bean then
            // leads to the network error toast.
            override fun onMessageFail(resultCode: Int, ex: Exception?) {
                spinToPrize(0f, null, null)
            }

        }

        val funcName = "drawPrizeWheel"
        val headerMap: Map<String, String> = HashMap()
        // 请求参数转成json，空参数或转换失败时发送"{}"
        val messageJson = if (params.isNotEmpty()) {
            try {
                Gson().toJson(params)
            } catch (e: JsonIOException) {
                FrameworkLogger.error("ServiceWorker",
                    " parse map --> $params  to json string failed !!  msg --> ${e.message}")
                e.printStackTrace()
                "{}"
            }
        } else {
            "{}"
        }
        // Same send, parse and forward steps as in fetchWheelInfo, here for the draw reply.
        MessageChannel.send("callme_activity", funcName, messageJson,
            object : IMessageCallback2<CommonPbConfig.CommonResponse> {
                override fun get(): CommonPbConfig.CommonResponse {
                    return CommonPbConfig.CommonResponse()
                }

                override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                    iMessageCallback.onMessageFail(errorCode.resultCode, e)
                }

                override fun onMessageSuccess(response: MessageResponse<CommonPbConfig.CommonResponse>) {
                    val data = response.message.data
                    val type = object : TypeToken<WheelDrawBean>() {}.type
                    FrameworkLogger.debug("ServiceWorker",
                        "gsonConvert type R is " + WheelDrawBean::class.java.simpleName)
                    val result: WheelDrawBean? = try {
                        Gson().fromJson<WheelDrawBean>(data, type)
                    } catch (e: JsonSyntaxException) {
                        FrameworkLogger.error("ServiceWorker", " gsonConvert  error, source json --> $data")
                        e.printStackTrace()
                        null
                    }
                    FrameworkLogger.info("ServiceWorker",
                        "IMessageCallback2 resultJson to gson success,   resultData = $result origin ="
                                + response.message.data)
                    iMessageCallback.onMessageSuccess(result, response.message.code, response.message.msg)
                }
            }, "", headerMap, true)
    }

    /**
     * Switches lightView between two drawables every 400 ms. lightOn keeps its value across spins,
     * so a new spin can start on either image.
     */
    private val lightBlinkTask = object : Runnable {

        var lightOn = false

        override fun run() {
            if (lightOn){
                view?.findViewById<ImageView>(R.id.lightView)?.setImageResource(R.drawable.bg_turntable_draw_light)
            }else {
                view?.findViewById<ImageView>(R.id.lightView)?.setImageResource(R.drawable.bg_turntable_draw_light2)
            }
            lightOn = !lightOn
            view?.findViewById<ImageView>(R.id.lightView)?.postDelayed(this, 400)
        }
    }

    /**
     * Plays one decelerating 1400 ms turn from 0 to 360 + angle, and fillAfter keeps the wheel at
     * the final angle. The turn starts from 0 rather than from where the fast spin stopped. When
     * it ends, the lights stop, the button is enabled again, the mode is refreshed from the counts
     * and the result is shown.
     */
    private fun spinToPrize(angle: Float, bean: WheelPrizesBean?, serialId: String?){
        val duration = 1400L
        val rotateAnimation = RotateAnimation(0f, 360f + angle,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            this.duration = duration
            this.repeatCount = 0
            fillAfter = true
            interpolator = DecelerateInterpolator()
            setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {

                    // Removing the posted task ends the blinking; without this it would keep
                    // posting itself.
                    view?.findViewById<ImageView>(R.id.lightView)?.removeCallbacks(lightBlinkTask)
                    //回到默认状态（点击按钮可用，展示次数，显示奖品，展示是否有分享入口）...

                    requireView().findViewById<WheelButton>(R.id.startView).isEnabled = true
                    refreshUi()

                    //展示抽奖结果
                    showResult(bean, serialId)

                }

                override fun onAnimationStart(animation: Animation?) {
                }

            })
        }

        view?.findViewById<ConstraintLayout>(R.id.animLayout)?.startAnimation(rotateAnimation)
    }

    /**
     * 显示分享样式
     */
    private fun showShareMode(){
        //按钮
        view?.findViewById<WheelButton>(R.id.startView)?.apply {
            // Switches the start button to the share background and text, shows the count text in
            // the share color, and makes the share description visible.
            setBgId(R.drawable.bg_turntable_draw_share_btn_default, R.drawable.bg_turntable_draw_share_btn_pressed)
        }
        view?.findViewById<WheelButton>(R.id.startView)?.apply {
            setText(R.string.wheel_share)
        }

        //颜色
        view?.findViewById<TextView>(R.id.turntableCountView)?.setTextColor(0xFFFF5A5A.toInt())
        view?.findViewById<TextView>(R.id.turntableBoutView)?.setTextColor(0xFFFF5A5A.toInt())

        requireView().findViewById<TextView>(R.id.shareDescView).apply {
            // Shown through alpha alone, so the description always takes up its space in the
            // layout.
            this.alpha = 1f
        }

        //显示分享入口
        ServiceLocator.getService(IEventReporter::class.java)?.apply {
            // This event is reported on every refreshUi that lands in share mode, not only the
            // first time.
            reportEvent("30310", "0002")
        }
    }

    /**
     * 显示抽奖样式
     */
    private fun showStartMode(){
        view?.findViewById<WheelButton>(R.id.startView)?.apply {
            // Reverses showShareMode: start background and text, start color, and the share
            // description made fully transparent.
            setBgId(R.drawable.bg_turntable_draw_start_btn_default, R.drawable.bg_turntable_draw_start_btn_pressed)
        }
        view?.findViewById<WheelButton>(R.id.startView)?.apply {
            setText(R.string.wheel_start)
        }
        //颜色
        view?.findViewById<TextView>(R.id.turntableCountView)?.setTextColor(0x99FFDBA1.toInt())
        view?.findViewById<TextView>(R.id.turntableBoutView)?.setTextColor(0x99FFDBA1.toInt())

        requireView().findViewById<TextView>(R.id.shareDescView).apply {
           this.alpha = 0f
        }
    }

    /**
     * 分享
     */
    private fun shareToWhatsApp(){
        // A successful share triggers the sharePrizeWheel request; a failed one shows the share
        // library's failure message.
        val shareListener = object : IShareListener {
            override fun onShareSuccess(product: ShareProduct) {
                //转发成功
                ServiceLocator.getService(IEventReporter::class.java)?.apply {
                    reportEvent("30312", "0003")
                }
                sharePrizeWheel()

            }

            override fun onShareFail(product: ShareProduct, fail: ShareFailResult) {
                //转发失败
                ServiceLocator.getService(IEventReporter::class.java)?.apply {
                    reportEvent("30313", "0003")
                }
                ToastUtil.showToast(fail.message)
            }

        }

        // The shared link is the Play Store page built from this app's package name; title and
        // description are empty.
        val shareWebUrl = "https://play.google.com/store/apps/details?id=${AppContext.getApplication().packageName}"

        val shareMediaContent = ShareMediaContent("", "", ShareLinkMedia(Uri.parse(shareWebUrl)))

        ShareApi.share(activity as AeFragmentActivity, ShareProduct.WHATSAPP, shareMediaContent, shareListener)
    }

    /**
     * Sends sharePrizeWheel with the wheel id, using the same send and parse steps as the draw
     * request. A parsed reply shows the share tip, takes the new prizeCount and refreshes, which
     * changes the button to start mode when prizeCount becomes positive. Failures do nothing.
     */
    private fun sharePrizeWheel(){

        val params = hashMapOf<String, Any?>(
            "prizeWheelId" to (wheelInfo?.prizeWheelId ?: 0),
        )
        val iMessageCallback = object : IMessageCallback3<WheelDrawBean> {
            override fun onMessageSuccess(msg: WheelDrawBean?, code: Int, message: String) {
                msg?.apply {
                    //提示分享奖励
                    ToastUtil.showToast(R.string.wheel_share_tip)

                    // Inside msg.apply, a bare prizeCount means the reply's field; the label
                    // writes the dialog's own count.
                    this@WheelDialog.prizeCount = prizeCount

                    refreshUi()

                }
            }

            override fun onMessageFail(resultCode: Int, ex: Exception?) {
            }

        }

        val funcName = "sharePrizeWheel"
        val headerMap: Map<String, String> = HashMap()
        // 请求参数转成json，空参数或转换失败时发送"{}"
        val messageJson = if (params.isNotEmpty()) {
            try {
                Gson().toJson(params)
            } catch (e: JsonIOException) {
                FrameworkLogger.error("ServiceWorker",
                    " parse map --> $params  to json string failed !!  msg --> ${e.message}")
                e.printStackTrace()
                "{}"
            }
        } else {
            "{}"
        }
        MessageChannel.send("callme_activity", funcName, messageJson,
            object : IMessageCallback2<CommonPbConfig.CommonResponse> {
                override fun get(): CommonPbConfig.CommonResponse {
                    return CommonPbConfig.CommonResponse()
                }

                override fun onMessageFail(errorCode: ServiceFailResult, e: Exception?) {
                    iMessageCallback.onMessageFail(errorCode.resultCode, e)
                }

                override fun onMessageSuccess(response: MessageResponse<CommonPbConfig.CommonResponse>) {
                    val data = response.message.data
                    val type = object : TypeToken<WheelDrawBean>() {}.type
                    FrameworkLogger.debug("ServiceWorker",
                        "gsonConvert type R is " + WheelDrawBean::class.java.simpleName)
                    val result: WheelDrawBean? = try {
                        Gson().fromJson<WheelDrawBean>(data, type)
                    } catch (e: JsonSyntaxException) {
                        FrameworkLogger.error("ServiceWorker", " gsonConvert  error, source json --> $data")
                        e.printStackTrace()
                        null
                    }
                    FrameworkLogger.info("ServiceWorker",
                        "IMessageCallback2 resultJson to gson success,   resultData = $result origin ="
                                + response.message.data)
                    iMessageCallback.onMessageSuccess(result, response.message.code, response.message.msg)
                }
            }, "", headerMap, true)
    }

    /**
     * 显示抽奖结果
     */
     private fun showResult(bean: WheelPrizesBean?, serialId: String?){
         // Plays the result sound once (loop 0) in the single stream, cutting off the looping spin
         // sound.
         soundPool.play(resultSoundId, 1.0f, 1.0f, 1, 0, 1.0f )

         if (bean != null) {
             ServiceLocator.getService(IEventReporter::class.java)?.apply {
                 reportEvent("30314", "0003", hashMapOf("key1" to bean.type))
             }
         }
         bean?.apply {
             // Picks the result dialog by prize type; the two charge types also take serialId. Any
             // other type shows nothing, and a null bean gives the network error toast.
             // childFragmentManager ties the result dialogs to this dialog.
             when(this.type){

                 "chargeSend"->{
                     WheelChargeSendResultDialog.show(childFragmentManager, bean, serialId!!)
                 }
                 "chargeDiscount"->{
                     WheelChargeDiscountResultDialog.show(childFragmentManager, bean, serialId!!)
                 }

                 "none"->{
                     WheelNoPrizeResultDialog.show(childFragmentManager, bean)
                 }
                 "vip"->{
                     WheelVipResultDialog.show(childFragmentManager, bean)
                 }

                 else->{

                 }
             }
        } ?: run {
             ToastUtil.showToast(R.string.network_error_tip)
         }
    }

}
