/*
 * Lets the user set a defect's clock position on a dial, checks it as a four-digit pair of hours,
 * stores it on the defect item and moves to either the comment screen or the picture screen.
 * Navigation arguments seed the view model first. After that, changes to commentText are debounced
 * and parsed onto the dial, and dial selections write the position and comment text back. A
 * keyboard helper moves the bottom bar up by the keyboard height while the keyboard is open.
 * onDestroyView clears the helper and hides the keyboard.
 */
package com.alratia.robot.ui.fragments.defectProcess

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.alratia.R
import com.alratia.databinding.DialogDefectPositionBinding
import com.alratia.robot.helper.KeyboardVisibilityHelper
import com.alratia.robot.model.DefectItem
import com.alratia.robot.ui.base.BaseBindingFragment
import com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel
import com.alratia.robot.utils.complete
import com.alratia.robot.utils.toast
import com.licheedev.myutils.LogPlus
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.Locale

class DefectPositionFragment : BaseBindingFragment<DialogDefectPositionBinding>() {

    /**
     * Scoped to this fragment by viewModels(), so its state lasts only as long as the fragment.
     */
    val model: DefectConfigurViewModel by viewModels()

    val args: DefectPositionFragmentArgs by navArgs()

    override fun bindingInflate(): (
            inflater: LayoutInflater, parent: ViewGroup?, attachToRoot: Boolean
    ) -> DialogDefectPositionBinding = DialogDefectPositionBinding::inflate

    
    /**
     * Created in setupKeyboardListener and cleared in onDestroyView, so its listener does not
     * outlive the view.
     */
    private var keyboardHelper: KeyboardVisibilityHelper? = null

    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.model = model

        // Seeds the item before the dial callback is installed, because that callback builds its
        // copy from this value.
        model.defectItem.value = args.DEFECT


        model.info.value = args.STANDARD
        initOnClick()

        setupKeyboardListener()

        // Waits 300 ms before focusing and showing the keyboard; the binding is fetched again
        // inside because the view may be destroyed by then.
        getBindingSafe()?.edClock?.postDelayed({
            getBindingSafe()?.edClock?.apply {
                isFocusable = true
                requestFocus()
                showKeyboard()
            }
        }, 300)

        // 将输入的文字解析为表盘的选中范围
        model.commentText.asFlow()
            .debounce(1000) // 防抖：1秒内没动静才执行
            .onEach {
               LogPlus.e("我输入了==>"+it)

                // debounce(1000) means only the last value after a one-second pause is parsed; the
                // collection stops when the view lifecycle ends.
                getBindingSafe()?.clockView?.parseSetSelection(it)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

    }

    
    /**
     * When the dial reports a selection, the callback replaces defectItem with a copy whose
     * position text is built from both ends. It then pushes positionComment into commentText,
     * which reaches the debounced parser above one second later. The OK handler does not use that
     * text. It reads the dial's current range directly, validates it, and navigates.
     */
    private fun initOnClick() {

        // 监听 时钟 表盘点击返回回调
        getBindingSafe()?.clockView?.onSeondSelectedCallBack = { value ->
            val startPositon = value?.first
            val endPositon = value?.second
            LogPlus.e("我返回==>$startPositon===>$endPositon")
            model.defectItem.value = model.defectItem.value?.copy(
                position = "e.g. ${value?.first?.complete()}${value?.second?.complete()}" + "(from ${value?.first?.complete()} to ${value?.second?.complete()})"
            )
            model.commentText.value = model.defectItem.value?.positionComment

        }
        getBindingSafe()?.tv2btnOK?.setOnClickListener { view ->

            // 1. 获取绑定对象，如果为空则直接退出
            val binding = getBindingSafe() ?: return@setOnClickListener

            // 2. 如果获取到了值就用 format 格式化，没获取到就返回空字符串 ""
            val positionStr = binding.clockView.getSelectedRange()?.let { range ->
                val (startHour, endHour) = range
                // The range (3, 11) becomes "0311"; a null range becomes "", which the regex below
                // rejects.
                String.format(Locale.US, "%02d%02d", startHour, endHour)
            } ?: ""


            Log.e("onDefectPositionClick", "onVisibilityChanged:  position = $positionStr")

            // Each two-digit half must be 01 to 12, so "0311" passes and "0013" or "1300" fails.
            val regex = """^(0[1-9]|1[0-2])(0[1-9]|1[0-2])$""".toRegex()

            // 3. 校验位置格式
            if (regex.find(positionStr) != null) {
                // Sets the field on the current item in place, so the LiveData does not emit; the
                // same object is then passed on in navigation.
                model.defectItem.value?.position = positionStr
            } else {
                // 4. 校验失败，提示用户并拦截后续的页面跳转
                toast(getString(R.string.aaaenter_clock_position))
                return@setOnClickListener
            }

            // 5. 校验通过，执行页面跳转
            if(args.STANDARD?.inputTexted==true&& args.STANDARD?.code?.equals("15")==true){
                findNavController().navigate(
                    DefectPositionFragmentDirections.actionDefectPositionFragmentToInputCommentFragment(
                        resources.getString(R.string.aaaComment),
                        args.STANDARD,
                        model.defectItem.value
                    )
                )

            }else{
                findNavController().navigate(
                    DefectPositionFragmentDirections.actionDefectPositionFragmentToDefectPictureFragment(
                        args.STANDARD,
                        model.defectItem.value
                    )
                )
            }

        }
    }

    companion object {
        fun getInstance(defectItem: DefectItem): DefectPositionFragment {

            val fragment = DefectPositionFragment()
            // Puts the item in the arguments under the key "DATA".
            fragment.arguments = bundleOf("DATA" to defectItem)
            return fragment

        }
    }

    
    private fun setupKeyboardListener() {
        // 传入根布局
        keyboardHelper = KeyboardVisibilityHelper(binding.root)

        // 键盘状态改变时，改变底部布局的 Margin 位置
        keyboardHelper!!.setKeyboardListener(object : KeyboardVisibilityHelper.OnKeyboardVisibilityListener {
            // A visible keyboard lifts the bottom bar by its height; a hidden one resets the
            // margin to 0.
            override fun onVisibilityChanged(visible: Boolean, keyboardHeight: Int) {
                android.util.Log.e("TAG", "onVisibilityChanged: visible = $visible ,, keyboardHeight = $keyboardHeight")

                if (visible) {
                    updateBottomLayoutMargin(keyboardHeight)
                } else {
                    updateBottomLayoutMargin(0)
                }
            }
        })
    }

    
    /**
     * Sets clBottom's bottom margin to the given pixel height and asks for a new layout so the
     * change applies now.
     */
    private fun updateBottomLayoutMargin(keyboardHeight: Int) {
        // 确保 binding 不为空
        getBindingSafe()?.clBottom?.let { bottomLayout ->
            // 1. 获取当前的 LayoutParams
            val params = bottomLayout.layoutParams as? ViewGroup.MarginLayoutParams

            // 2. 修改底部边距
            params?.bottomMargin = keyboardHeight

            // 3. 这里的 params 已经被修改，直接赋值给 view
            bottomLayout.layoutParams = params

            // 4. 强制刷新布局（确保立刻生效）
            bottomLayout.requestLayout()
        }
    }

    
    private fun showKeyboard() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT asks for the soft keyboard on edClock without forcing it.
        imm.showSoftInput(getBindingSafe()?.edClock, InputMethodManager.SHOW_IMPLICIT)
    }

    
    override fun onDestroyView() {
        // Runs before super.onDestroyView so the binding and edClock's window token are still
        // available to hide the keyboard.
        keyboardHelper?.clear()
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(getBindingSafe()?.edClock?.windowToken, 0)
        super.onDestroyView()
    }
}
