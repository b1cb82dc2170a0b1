/*
 * Shows a dialog where the user picks a standard and a language, then hands the choice back to the
 * caller through the fragment result API. In onViewCreated it reads the app language and the
 * system locale once, loads the standard tree for that language off the main thread, and passes
 * the tree and two lookup lambdas to StandardSelectLayout. On confirm it posts a "STANDARD_SELECT"
 * result and dismisses itself, so a caller must register a listener for that key to get the
 * choice.
 */
package com.alratia.robot.ui.dialog

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.LanguageUtils
import com.alratia.R
import com.alratia.databinding.DialogStandeSelectBinding
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.ui.compose.StandardSelectLayout
import com.alratia.robot.ui.compose.setHmxContent
import com.alratia.robot.utils.adjustSize
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.vo.StandardVO
import com.licheedev.myutils.LogPlus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 标准选择对话框
 *
 * 使用 StandardSelectLayout 复用标准选择布局
 */
class StandardSelectDialogFragment : BaseBindingDialogFragment<DialogStandeSelectBinding>() {

    /**
     * Scoped to this fragment by viewModels() and bound to the layout in onViewCreated.
     */
    val model: ProjectStandardViewModel by viewModels()

    companion object {

        /**
         * 创建新实例
         *
         * @return StandardSelectDialogFragment实例
         */
        @JvmStatic
        fun newInstance(): StandardSelectDialogFragment {
            return StandardSelectDialogFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_stande_select
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustSize(0.5f, 0.55f)

        binding.model = model

        // 获取当前APP语言
        val currentLanguage = LanguageUtils.getAppContextLanguage().language

        // 获取当前系统语言
        val systemLocale = Resources.getSystem().configuration.locales[0]

        // 使用共享的 setHmxContent 来设置 Compose 内容
        binding.composeView.setHmxContent {
            // 标准树数据
            val standardTree = remember { mutableStateOf<List<StandardVO>>(emptyList()) }
            // Starts true so the layout shows a loading state until the first tree load ends, and
            // it is set false whether that load succeeds or fails.
            val loading = remember { mutableStateOf(true) }

            // 加载标准树数据
            LaunchedEffect(currentLanguage) {
                // The effect is keyed on a language read once in onViewCreated, so the load
                // normally runs a single time; a null tree or any exception ends as an empty list.
                standardTree.value = withContext(Dispatchers.IO) {
                    try {
                        LibraryFactory.getStandardTree(currentLanguage)?.filterNotNull()?.toList() ?: emptyList()
                    } catch (e: Exception) {
                        LogPlus.e("获取标准树失败: ${e.message}")
                        emptyList()
                    }
                }
                loading.value = false
            }

            // 加载标准树回调（根据语言）
            val onLoadStandardTree = remember {
                { language: String ->
                    try {
                        // Unlike the initial load, this lambda does no dispatcher switch and runs
                        // on whatever thread the layout calls it from; remember with no key keeps
                        // one instance across recompositions.
                        LibraryFactory.getStandardTree(language)?.filterNotNull()?.toList() ?: emptyList()
                    } catch (e: Exception) {
                        LogPlus.e("获取本地化标准树失败: ${e.message}")
                        emptyList()
                    }
                }
            }

            // 加载语言列表回调
            val onLoadLanguageList = remember(currentLanguage) {
                { standardVO: StandardVO ->
                    try {
                        // Keyed on currentLanguage so the lambda is rebuilt only if that language
                        // changes; a null list becomes an empty list.
                        LibraryFactory.getLanguageList(standardVO.name, currentLanguage) ?: emptyList<DictData>()
                    } catch (e: Exception) {
                        LogPlus.e("获取语言列表失败: ${e.message}")
                        emptyList()
                    }
                }
            }

            // 标准选择回调
            val onStandardSelected = remember(this) {
                { standardVO: StandardVO?, language: String? ->
                    val standardId = standardVO?.id ?: 0
                    // A null standard gives id 0, so a null standard or any id of 0 or below
                    // reports "Simple Project", while an id of 5 reports that standard's own name.
                    val standardName = when {
                        standardId <= 0 -> "Simple Project"
                        else -> standardVO?.name
                    }
                    LogPlus.e("选中的标准==>${standardName},${standardVO?.label},语言==>${language}")
                    // 设置回调结果并关闭对话框
                    setFragmentResult("STANDARD_SELECT", bundleOf(
                        "STANDARD" to standardName,
                        "LANGUAGE" to language
                    ))
                    // Runs after the result is set, so the caller receives STANDARD and LANGUAGE
                    // (either may be null); the state-loss variant does not throw if the host
                    // state is already saved.
                    dismissAllowingStateLoss()
                }
            }

            // 使用共享的 StandardSelectLayout
            StandardSelectLayout(
                treeData = standardTree.value,
                isLoading = loading.value,
                localizedTreeProvider = onLoadStandardTree,
                languageProvider = onLoadLanguageList,
                displayLocale = systemLocale,
                onConfirm = onStandardSelected
            )
        }
    }
}
