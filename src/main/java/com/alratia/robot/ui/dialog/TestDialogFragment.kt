/*
 * Shows a camera's digital zoom and focus mode in a dialog, fetched through an MhcCameraCgiClient.
 * A fetch runs once when the view is created and again on each press of the refresh button. Each
 * fetch first puts the views into a loading state with the button disabled. The client call runs
 * on the IO dispatcher, and the result is then formatted into display text.
 */
package com.alratia.robot.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.alratia.R
import com.alratia.databinding.FragmentTestDialogBinding
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.utils.camera.MhcCameraCgiClient
import com.alratia.robot.utils.camera.MhcZoomFocusInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TestDialogFragment : BaseBindingDialogFragment<FragmentTestDialogBinding>() {

      /**
       * One client instance serves every refresh made by this fragment.
       */
      val cameraCgiClient = MhcCameraCgiClient()

    override fun getLayoutId(): Int {
        return R.layout.fragment_test_dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_test_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnCameraCgiRefresh.setOnClickListener {
            refreshCameraCgiInfo()
        }
        refreshCameraCgiInfo()
    }

    private fun refreshCameraCgiInfo() {
        // The button stays disabled until updateCameraCgiInfo runs, so presses cannot start
        // overlapping fetches.
        showCameraCgiLoading()
        // The view lifecycle scope cancels the coroutine when the view is destroyed, so the views
        // are never updated after that point.
        viewLifecycleOwner.lifecycleScope.launch {
            val info = withContext(Dispatchers.IO) {
                cameraCgiClient.getZoomFocus()
            }
            updateCameraCgiInfo(info)
        }
    }

    private fun showCameraCgiLoading() {
        binding.btnCameraCgiRefresh.isEnabled = false
        binding.tvCameraCgiDigitalZoom.text = getString(R.string.camera_cgi_loading)
        binding.tvCameraCgiFocusMode.text = getString(R.string.camera_cgi_loading)
    }

    /**
     * A null result shows the no-data text in both fields; the button is re-enabled either way.
     */
    private fun updateCameraCgiInfo(info: MhcZoomFocusInfo?) {
        binding.btnCameraCgiRefresh.isEnabled = true
        binding.tvCameraCgiDigitalZoom.text = formatDigitalZoom(info?.digitalZoom)
        binding.tvCameraCgiFocusMode.text = formatFocusMode(info?.focusMode)
    }

    private fun formatDigitalZoom(digitalZoom: Int?): String {
        // Only 0 and 1 map to off and on, while any other number is shown raw, so 3 appears as
        // "3".
        return when (digitalZoom) {
            0 -> getString(R.string.camera_cgi_off)
            1 -> getString(R.string.camera_cgi_on)
            null -> getString(R.string.camera_cgi_no_data)
            else -> digitalZoom.toString()
        }
    }

    private fun formatFocusMode(focusMode: Int?): String {
        // Any other code, such as 5, or a null value, falls through to the no-data text.
        return when (focusMode) {
            0 -> getString(R.string.camera_focus_mode_auto)
            1 -> getString(R.string.camera_focus_mode_manual)
            2 -> getString(R.string.camera_focus_mode_semi_auto)
            else -> getString(R.string.camera_cgi_no_data)
        }
    }


    companion object {
        @JvmStatic
        fun newInstance(): TestDialogFragment {
            return TestDialogFragment()
        }
    }
}
