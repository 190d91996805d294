package co.belrabex.hyperkyc.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import co.belrabex.hyperkyc.data.network.NetworkRepo

/** The SDK's screens: each reads the server's base URL from the host app's manifest. */
open class BaseActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NetworkRepo.init(this)
    }
}
