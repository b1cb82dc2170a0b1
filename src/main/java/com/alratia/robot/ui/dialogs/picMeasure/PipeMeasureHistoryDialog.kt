/*
 * Shows the stored pipe-measurement records for the type code passed to the constructor, in a
 * RecyclerView that allows several rows to be selected. The records are read from the database by
 * an AsyncTask and handed to the adapter. The select-all checkbox and the delete and export
 * buttons all work on the adapter's list and its set of chosen positions. Deletion is confirmed
 * first, then runs on the application executor, and the view is refreshed through a post to the
 * root view.
 */
package com.alratia.robot.ui.dialogs.picMeasure

import android.os.AsyncTask
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.alratia.R
import com.alratia.cameralibrary.MyOsdDbHelper
import com.alratia.cameralibrary.PipeMeasureInfo
import com.alratia.databinding.DialogPipemeasureHistoryBinding
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.base.BaseVbDialogFragment2
import com.alratia.robot.ui.adapters.PipeMeasureHistoryDataAdapter
import com.alratia.robot.ui.fragments.DialogEdtNormalFragment
import com.alratia.robot.ui.fragments.DialogNormalFragment
import com.alratia.robot.ui.fragments.OnDialogFragmentClickListener
import com.alratia.robot.utils.FragmentUtil
import com.alratia.robot.utils.TimeUtil
import com.google.gson.Gson
import com.lidroid.xutils.exception.DbException
import java.util.ArrayList

class PipeMeasureHistoryDialog(type: Int) : BaseVbDialogFragment2(),
    View.OnClickListener {
    private var mIsChooseAll = false
    /**
     * This stays null until getRootView inflates the layout, which is why the setup code reaches
     * it through safe calls.
     */
    private var binding: DialogPipemeasureHistoryBinding? = null
    /**
     * Passed as the only argument to FindData and used as the first query parameter.
     */
    private var mMeasureTypeCode = type
    private var mHisAdapter: PipeMeasureHistoryDataAdapter? = null

    override fun getRootView(): View {
        binding = DialogPipemeasureHistoryBinding.inflate(LayoutInflater.from(activity))
        return binding!!.root
    }

    /**
     * This order is needed. initRecyclerView creates mHisAdapter, and both FindData's result
     * handler and the checkbox listener dereference it with !!.
     */
    override fun doAfterCreateDialog() {
        initRecyclerView()
        initData()
        initCheckbox()
        binding?.tv2btnCancel?.setOnClickListener(this)
        binding?.tv2btnDelete?.setOnClickListener(this)
        binding?.tv2btnExcel?.setOnClickListener(this)
    }

    override fun doOnDismiss() {}

    private fun initCheckbox() {
        // When checked, it adds every index from 0 to size-1. When unchecked, it clears all
        // choices, including choices made one by one before.
        binding?.cbCheckAll?.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                val size = mHisAdapter!!.getList().size
                for (i in 0 until size) {
                    mHisAdapter!!.addChoosePosition(i)
                }
            } else {
                mHisAdapter!!.clearChoosePosition()
            }
        }
    }

    private inner class FindData : AsyncTask<Int?, Void?, List<PipeMeasureInfo>?>() {
        /**
         * Returns null if no argument was passed, if the DAO is null or if the query throws
         * DbException. onPostExecute then leaves the list as it was.
         */
        override fun doInBackground(vararg data: Int?): List<PipeMeasureInfo>? {
            var taskRmemberInfos: List<PipeMeasureInfo>? = null
            try {
                if (data.size > 0) {
                    val pipeMeasureInfoDao = MyOsdDbHelper.getInstance().pipeMeasureInfoDao
                    if (pipeMeasureInfoDao != null) {
                        taskRmemberInfos =
                            pipeMeasureInfoDao.getLimitDataByDevType(data.get(0) ?: 0, 0, 4000)
                    }
                }
                Log.e("AAA", "doInBackground: " + Gson().toJson(taskRmemberInfos))
            } catch (e: DbException) {
                e.printStackTrace()
            }
            return taskRmemberInfos
        }

        /**
         * Runs on the main thread. The adapter list is only replaced when the query returned a
         * list and the adapter exists.
         */
        override fun onPostExecute(taskRmemberInfos: List<PipeMeasureInfo>?) {
            super.onPostExecute(taskRmemberInfos)
            if ((taskRmemberInfos != null) && (mHisAdapter != null)) {
                mHisAdapter!!.setList(taskRmemberInfos)
            }
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }
    }

    private fun initData() {
        FindData().execute(mMeasureTypeCode)
    }

    private fun initRecyclerView() {
        binding?.recyDaty?.layoutManager = LinearLayoutManager(context)
        mHisAdapter = PipeMeasureHistoryDataAdapter(context)
        binding?.recyDaty?.adapter = mHisAdapter
    }

    /**
     * Both the list and the set of chosen positions are the adapter's own objects, so they are
     * changed in place. The database row is matched by the record's time. The item is removed from
     * the list even when the database delete throws.
     */
    private fun deletAllChooseItem() {
        val list = mHisAdapter!!.getList()
        val choosePositions = mHisAdapter!!.getmChoosePosition()
        BaseApplication.MAIN_EXECUTOR.execute {
            // walk backwards so removals don't shift the indices still to be checked
            for (i in list.indices.reversed()) {
                if (choosePositions.contains(i)) {
                    try {
                        val pipeMeasureInfoDao = MyOsdDbHelper.getInstance().pipeMeasureInfoDao
                        pipeMeasureInfoDao?.deleteLogInfo(list.get(i).time)
                    } catch (e: DbException) {
                        e.printStackTrace()
                    }
                    list.removeAt(i)
                    choosePositions.remove(i)
                }
            }
            if (binding != null && binding!!.root != null) {
                // View.post runs the refresh on the UI thread after the whole loop has finished.
                binding!!.root.post(Runnable { mHisAdapter!!.notifyDataSetChanged() })
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv2btnCancel -> dismiss()
            R.id.tv2btnDelete -> {
                val choosePositions = mHisAdapter!!.getmChoosePosition()
                // A null or empty selection shows a toast and stops, so no confirmation dialog is
                // opened.
                if ((choosePositions == null) || (choosePositions.size == 0)) {
                    Toast.makeText(context, getString(R.string.chooseItemAlarm), Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                val dialog = DialogNormalFragment.getInstance(
                    getString(R.string.remind),
                    getString(R.string.isdeletFile), getString(R.string.delete), false
                )
                dialog.setOnDialogFragmentClickListener(object : OnDialogFragmentClickListener {
                    // Only this callback deletes anything. Cancelling leaves the list and the
                    // selection as they are.
                    override fun sure() {
                        deletAllChooseItem()
                    }

                    override fun cancel() {}
                })
                FragmentUtil.showDialogFragment(
                    requireActivity().supportFragmentManager,
                    dialog,
                    "DialogNormalFragment"
                )
            }

            R.id.tv2btnExcel -> {
                val list = mHisAdapter!!.getList()
                val ser = ArrayList<PipeMeasureInfo>()
                val choosePositions = mHisAdapter!!.getmChoosePosition()
                if ((choosePositions == null) || (choosePositions.size == 0)) {
                    Toast.makeText(context, getString(R.string.chooseItemAlarm), Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                // The records are collected in list order, not in the order they were chosen. For
                // example, positions {3, 0} give [list[0], list[3]].
                for (i in list.indices) {
                    if (choosePositions.contains(i)) {
                        ser.add(list.get(i))
                    }
                }
                // The file-name field is pre-filled with a name from TimeUtil.getTimeNum, and the
                // user can edit it in the dialog.
                val fileName = TimeUtil.getTimeNum()
                val edtNormalFragment = DialogEdtNormalFragment.getInstance(
                    getString(R.string.pleaseInputOutFileName),
                    fileName,
                    getString(R.string.sure),
                    getString(R.string.cancel),
                    false
                )
                edtNormalFragment.setOnEdtDialogItemClickListener(object :
                    DialogEdtNormalFragment.OnEdtDialogItemClickListener {
                    override fun next_step(msg: String) {
                    }

                    override fun cancel() {
                    }
                })
                FragmentUtil.showDialogFragment(
                    fragmentManager,
                    edtNormalFragment,
                    "DialogEdtNormalFragment"
                )
            }
        }
    }
}
