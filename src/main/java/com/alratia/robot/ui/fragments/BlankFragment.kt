package com.alratia.robot.ui.fragments

import android.os.Bundle
import android.view.View

import com.alratia.databinding.FragmentBlankBinding
import com.alratia.robot.ui.base.BaseBindingFragment
import com.licheedev.myutils.LogPlus

/**
 * A simple [Fragment] subclass.
 * Use the [BlankFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BlankFragment : BaseBindingFragment<FragmentBlankBinding>() {

    override fun bindingInflate(): (android.view.LayoutInflater, android.view.ViewGroup?, Boolean) -> FragmentBlankBinding = FragmentBlankBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a missing key both give an empty title; newInstance sets no
        // arguments, so it always shows "".
        val title = arguments?.getString(ARG_TITLE) ?: ""
        binding.tvProjectDetails.text = title
        LogPlus.e("我获取的信息===>${title}")
    }

    companion object {
        /**
         * Must match the "TITLE" key that BlankFragmentArgs reads and writes.
         */
        private const val ARG_TITLE = "TITLE"

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment BlankFragment.
         */
        @JvmStatic
        fun newInstance() = BlankFragment()
    }
}
