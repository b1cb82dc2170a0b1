/*
 * Lists Project rows and tracks two independent selections: one highlighted project, kept as both
 * a position and a pid, and a set of pids ticked by checkboxes. A row click goes through
 * initSelectedItemPid, which stores the pid in HmiSharePreferenceUtils and refreshes the old and
 * new rows before onItemClick runs. updateAllData replaces the list, drops ticked pids that no
 * longer exist and re-resolves the highlight from its pid. bind draws the highlight from the pid
 * and the checkbox from the set.
 */
package com.alratia.robot.ui.adapter

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alratia.R
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.utils.HmiSharePreferenceUtils

class ProjectAdapter(
    private var projects: List<Project> = mutableListOf(),
    private val onItemClick: (Project) -> Unit = {}
) : RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder>() {

    private val TAG = "ProjectAdapter"
    // Row index of the highlighted project, or -1 when none; updateAllData leaves it unchanged
    // when the pid is absent from the new list.
    private var selectedPosition = -1 // 初始状态默认未选中
    private var selectedItemPid = -1L // 初始状态默认未选中
    // Checkbox selection, independent of the highlight; pids without a matching project are
    // dropped only by updateAllData.
    private val selectedProjects = mutableSetOf<Long>() // 存储选中的项目 pid



    // 获取选中的项目 ID 列表
    fun getCheckboxProjects(): List<Long> {
        return selectedProjects.toList()
    }

    fun getAllProjects(): List<Project> {
        return projects
    }


    // 获取选中的项目
    fun getSelectedProject(): Project? {
        // Returns null when nothing is highlighted or the stored index is past the end of the
        // list.
        return if (selectedPosition in projects.indices)  projects[selectedPosition] else null
    }

    // 更新数据
    @SuppressLint("NotifyDataSetChanged")
    fun updateAllData(newProjects: List<Project>) {
        Log.d(TAG, "updateData: ********")
        projects = newProjects

        // 清理已删除的 pid
        val validPids = newProjects.map { it.pid }.toSet()
        selectedProjects.retainAll(validPids)

        // 仅当 selectedItemPid 存在于 newProjects 中，才更新选中位置
        val selectPos = getSelectPosFromPid(selectedItemPid)
        if (selectPos >= 0) {
            selectedPosition =selectPos
        }
        // 刷新 RecyclerView
        notifyDataSetChanged()
    }

    // Replaces the ticked set wholesale; the pids are not checked against the current list.
    fun setSelectedProjects(projects: List<Long>) {
        selectedProjects.clear()
        selectedProjects.addAll(projects)
        notifyDataSetChanged() // 刷新 RecyclerView
    }

    fun clearSelection() {
        selectedProjects.clear()
        notifyDataSetChanged() // 刷新 RecyclerView
    }

    // 检查是否选中
    fun isProjectSelected(project: Project): Boolean {
        return selectedProjects.contains(project.pid)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun initSelectedItemPid(pid: Long): Project? {
        // Returns null and changes nothing when the pid is not in the list; otherwise the pid is
        // also written to preferences.
        val pos = getSelectPosFromPid(pid)
        if (pos >= 0) {
            val oldSelectedPosition = selectedPosition
            selectedPosition = pos
            selectedItemPid = pid
            //保存配置信息
            HmiSharePreferenceUtils.selectedItemPid = selectedItemPid
            // 通知适配器刷新旧的和新的项
            notifyItemChanged(oldSelectedPosition)
            notifyItemChanged(selectedPosition)
            return projects[selectedPosition]
        }
        return null
    }

    private fun getSelectPosFromPid(pid: Long): Int {
        // A linear scan that keeps the last match, so with duplicate pids the highest index wins;
        // returns -1 when absent.
        var findSelectPost = -1
        // 遍历上级所有的 project 数据判别是否该选中
        for ((index, item) in projects.withIndex()) {
            Log.d(TAG, "item-----initSelectedItemPid: ${item.pid}")
            if (item.pid == pid) {
                findSelectPost = index
            }
        }
        return findSelectPost
    }

    // 创建 ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_project, parent, false)
        return ProjectViewHolder(view)
    }

    // 绑定 ViewHolder
    override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
        val project = projects[position]
        // The checkbox state comes from the pid set, not from selectedPosition.
        holder.bind(project, isProjectSelected(project))
    }

    override fun getItemCount(): Int = projects.size


    inner class ProjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val llBackgroundProject: LinearLayout =
            itemView.findViewById(R.id.llBackgroundProject)
        private val tvProjectName: TextView = itemView.findViewById(R.id.tvProjectName)
        private val tvCreateTime: TextView = itemView.findViewById(R.id.tvCreateTime)
        private val checkbox: CheckBox = itemView.findViewById(R.id.customCheckbox) // 多选框

        init {
            // 整体项的点击事件
            itemView.setOnClickListener {
                val position = adapterPosition
                // 更新上一个选中的位置和当前选中的位置

                initSelectedItemPid(projects[position].pid)
                notifyItemChanged(selectedPosition)
                selectedPosition = position
                notifyItemChanged(selectedPosition)
                // The callback runs only after the highlight and the saved pid have been updated.
                onItemClick(projects[position])
            }

            // 复选框点击事件
            checkbox.setOnCheckedChangeListener { _, isChecked ->
                val position = adapterPosition
                // Skips events while the holder is not tied to an adapter position.
                if (position == RecyclerView.NO_POSITION) return@setOnCheckedChangeListener
                val project = projects[position]
                if (isChecked) {
                    selectedProjects.add(project.pid) // 添加选中的项目 pid
                } else {
                    selectedProjects.remove(project.pid) // 移除未选中的项目 pid
                }
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(project: Project, isSelected: Boolean) {
            Log.d(TAG, "bind: ${selectedItemPid},${selectedPosition}")
            // The highlight follows selectedItemPid rather than the position, so it stays on the
            // same project when rows move.
            val resId = if (selectedItemPid == project.pid) {
                R.drawable.bg_btn_project_press
            } else {
                R.drawable.bg_btn_project
            }

            // 设置初始背景
            llBackgroundProject.setBackgroundResource(resId)
            //设置项目名称默认值
            project.projectName?.let {
                // A null or empty name is replaced with "..." inside the project's own observable,
                // so the model itself changes.
                if (it.get().isNullOrEmpty()) {
                    it.set("...")
                }
                tvProjectName.text = it.get()
            }
            tvCreateTime.text = project.obtainCreateDay()
            checkbox.isChecked = isSelected// 更新复选框状态
        }
    }

    /**
     * 更新选中数据
     */
    fun updateOneData(project: Project) {
        //未选中不更新
        if (selectedPosition !in projects.indices || projects[selectedPosition].pid != selectedItemPid) return
        // 检查数据是否发生变化
        if (projects[selectedPosition].toString() != project.toString()) {
            // Reached only when a highlight exists, the highlighted row still holds
            // selectedItemPid and the toString of the incoming project differs; that row is then
            // replaced in place and redrawn alone.
            Log.d(TAG, "updateOneData: ")
            (projects as MutableList<Project>)[selectedPosition] = project
            notifyItemChanged(selectedPosition)
        }
    }

    /**
     * 选中索引清空
     */
    @SuppressLint("NotifyDataSetChanged")
    fun clearSelectPosition() {
        Log.d(TAG, "clearSelectPosition: ")
        // Resets both highlight fields without notifying the list; rows pick up the change the
        // next time they are bound.
        selectedPosition = -1 // 初始状态默认未选中
        selectedItemPid = -1 // 初始状态默认未选中
    }

    /**
     * 获取所有选中状态的项目
     */
    fun getAllSelectProject():List<Project>{
        // 获取所有选中的 Pid
        val selectedPids = selectedProjects.toList()
        // 根据选中的 Pid 过滤出对应的 Project 列表
        return projects.filter { project ->
            project.pid in selectedPids
        }
    }
}
