/*
 * Shows a popup for raising and lowering the lift to the left of a base view, with hold-to-move
 * buttons, a height readout and a seek bar. Commands go through the AllCrawlerControlHelper
 * singleton: up or down while a button is held, and stop on release. The window is built on the
 * first showPopWin call, and later calls toggle it. setLiftHeight updates the views only once the
 * binding exists.
 */
package com.alratia.robot.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentManager
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.databinding.PpwLiftControlBinding
import com.alratia.robot.ui.popupwindow.MyPopupWindow
import com.alratia.robot.utils.HmxAppUtil
import com.alratia.robot.utils.ScreenUtil

class PpwLiftControl(private val context: Context, private var baseView: View?,private val fragmengManager: FragmentManager) {

    private var mHeight:Float=0f
    private var binding:PpwLiftControlBinding?=null
    private var myPopWin: MyPopupWindow? = null
    fun showPopWin(){
        if(myPopWin==null){
            initPopWin()
        }
        myPopWin?.let {
            if (it.isShowing) {
                it.dismiss();
            } else {
                //300内不允许再弹出
                if (System.currentTimeMillis() - (myPopWin?.mLastDismissTime ?: 0L) > 300) {
                    myPopWin?.show(baseView)
                    // The thumb is reset 50 ms after showing, through the seek bar's message
                    // queue, instead of at once.
                    binding?.sbLiftHeight?.postDelayed(Runnable {
                        binding?.sbLiftHeight?.resetThumbView()
                    }, 50)
                }
            }
        }
    }

    private fun initPopWin(){
        binding=PpwLiftControlBinding.inflate(LayoutInflater.from(context))
        initViewControl()
        initPpwView()
    }

    private fun initPpwView() {
        var size=ScreenUtil.unDisplayViewSize2(binding!!.root)
        var dupx:Int=0
        var dupy:Int=0
        val parentLocation = IntArray(2)
        baseView?.getLocationInWindow(parentLocation)
        baseView?.let {
            // Places the popup's right edge 10 px left of the base view and centers it vertically;
            // e.g. base at x=500 with a popup 120 wide gives x=370.
            dupx=parentLocation[0]-10-size[0]
            dupy=parentLocation[1]+it.height/2-size[1]/2
        }
        myPopWin= MyPopupWindow(binding!!.root, size[0], size[1], true, dupx, dupy)
    }

    private fun initViewControl() {
        binding?.img2btnLiftUp?.setOnTouchListener { v, event ->
            if(event?.action==MotionEvent.ACTION_DOWN){
                AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Up)
            }else if(event?.action==MotionEvent.ACTION_UP || event?.action==MotionEvent.ACTION_CANCEL){
                AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Stop)
            }
            // Returning true consumes the touch, so the view gets no click handling. Stop is sent
            // on ACTION_UP or ACTION_CANCEL.
            true
        }
        binding?.img2btnLiftDown?.setOnTouchListener { v, event ->
            if(event?.action==MotionEvent.ACTION_DOWN){
                AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Down)
            }else if(event?.action==MotionEvent.ACTION_UP || event?.action==MotionEvent.ACTION_CANCEL){
                AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Stop)
            }
            true
        }
        // The liftHeight passed to setLiftHeight is shown against this maximum of 166.
        binding?.sbLiftHeight?.setMax(166)
    }
    /**
     * 设置升降高度
     */
    internal fun setLiftHeight(cameraHeight:Float,liftHeight: Int){
        this.mHeight=cameraHeight
        // Before the first showPopWin the binding is null, so the readout and seek bar are not
        // updated and only the camera height is stored.
        binding?.tvLiftHeightNum?.text=HmxAppUtil.getLiftHeightValueByUnit(cameraHeight,liftHeight)
        binding?.sbLiftHeight?.progress=liftHeight
    }


}
