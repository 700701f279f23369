/*
 * Runtime permission requests that report through one callback. When every permission is already
 * held, request runs the callback at once. Otherwise it adds a headless RequestFragment whose
 * permissions and callback are set before the commit. The fragment launches the system request in
 * onCreate, sorts the answer into granted and denied, removes itself, and only then invokes the
 * callback.
 */
package framework.common.permission

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Runtime permissions: the callback hears whether all were granted, and which were and were not. */
object PermissionHelper {
    private const val TAG = "framework.permission.request"

    fun request(activity: FragmentActivity, permissions: Array<String>,
                callback: (all: Boolean, granted: List<String>, denied: List<String>) -> Unit) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            // This runs synchronously, before request returns, with the whole array reported as
            // granted.
            callback(true, permissions.toList(), emptyList())
            return
        }
        val fragment = RequestFragment()
        fragment.permissions = permissions
        fragment.callback = callback
        activity.supportFragmentManager.beginTransaction()
            .add(fragment, TAG)
            .commitNowAllowingStateLoss()
    }

    /** Headless fragment: asks for the permissions, reports the answer, then removes itself. */
    class RequestFragment : Fragment() {
        var permissions: Array<String> = emptyArray()
        var callback: ((Boolean, List<String>, List<String>) -> Unit)? = null

        /**
         * The launcher is a property initialiser because it must be registered before the fragment
         * is created.
         */
        private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val granted = ArrayList<String>()
            val denied = ArrayList<String>()
            for (permission in permissions) {
                // The fragment asks for the whole array, including permissions already held. A
                // permission therefore counts as granted when the result says so or a fresh check
                // finds it held.
                val ok = result[permission] == true ||
                    ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED
                if (ok) granted.add(permission) else denied.add(permission)
            }
            finish()
            callback?.invoke(denied.isEmpty(), granted, denied)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (callback == null || savedInstanceState != null) {
                // Re-created after the page was: nobody waits for this answer any more.
                finish()
                return
            }
            launcher.launch(permissions)
        }

        private fun finish() {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
