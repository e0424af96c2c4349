package tmpfw

import com.dorvarex.callme.framework.util.AppContext
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TmpFwProbe {
    @Test
    fun probe() {
        println("PROBE main=" + AppContext.instance.isMainProcess() + " ready=" + AppContext.instance.isReady() + " restricted=" + AppContext.instance.isRestricted() + " scheme=" + AppContext.scheme() + " debug=" + AppContext.isDebugBuild + " country=" + com.dorvarex.callme.framework.util.CountryProvider.getCountry() + " statusbar=" + com.dorvarex.callme.framework.util.ScreenUtils.statusBarHeight())
    }
}
