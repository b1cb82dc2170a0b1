/*
 * Shows a dialog where the user picks a USB drive and a folder on it, then copies or moves the
 * files named in the arguments there, or first builds a temporary package through preparePackage
 * and exports that. Drives are scanned on the IO dispatcher and rescanned on every
 * StorageStatusLivedata change. Picking a drive in nameAdapter calls checkRootFolder, which checks
 * file system support and resolves an export root; childrenFolders then clamps every browsed path
 * to that root. The file system type comes from /proc/mounts, with StorageManager volume data read
 * by reflection when the kernel reports fuseblk. Closing in temporary-package mode cancels the
 * work and runs package cleanup in a scope that outlives the dialog.
 */
package com.alratia.robot.ui.dialog.usb

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Environment
import android.os.storage.StorageManager
import android.util.Log
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.alratia.R
import com.alratia.databinding.DialogUsbCopyLayoutBinding
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.model.StorageStatusLivedata
import com.alratia.robot.ui.base.BaseBindingDialogFragment
import com.alratia.robot.ui.dialog.DefectSelectDialog
import com.alratia.robot.ui.dialogs.InputDialog
import com.alratia.robot.utils.DiagnosticExporter
import com.alratia.robot.utils.InspectionPackageExporter
import com.alratia.robot.utils.UsbBlankFolderCleaner
import com.alratia.robot.utils.adjustSize
import com.alratia.robot.utils.singleClick
import com.alratia.robot.utils.storage.UsbExportFileSystemPolicy
import com.alratia.robot.utils.toast
import com.licheedev.myutils.LogPlus
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class UsbCopyDialogFragment : BaseBindingDialogFragment<DialogUsbCopyLayoutBinding>() {
  /**
   * Holds the current folder, export root, selected drive and copy state that the layout binds to
   * and the buttons check.
   */
  val model: UsbCopyViewModel by viewModels()

  internal val folderAdapter: UsbFolderAdapter = UsbFolderAdapter()

  /**
   * Passing checkRootFolder as the callback means picking a drive name starts export-root
   * resolution for that drive.
   */
  internal val nameAdapter: UsbNameAdapter = UsbNameAdapter(::checkRootFolder)
  /**
   * Cancelled and replaced on each storage status change, so only the latest reload runs.
   */
  private var reloadJob: Job? = null
  /**
   * Tracks package building; it lets the confirm button ignore repeat clicks, detects active work
   * when the drive is removed, and is cancelled in onDismiss.
   */
  private var preparationJob: Job? = null
  /**
   * Registered as a field so it exists before the fragment starts, as the Activity Result API
   * requires; the chosen tree goes straight to the model.
   */
  private val safLauncher =
    registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
      model.onSafTreeSelected(uri)
    }
  /**
   * Set by the caller; used only in temporary-package mode when CopyList is empty or absent.
   */
  var preparePackage: (suspend () -> File)? = null
  var onSuccessCallback: (() -> Unit)? = null
  /**
   * Set in onDismiss once a temporary-package dialog is really closing, not recreating.
   */
  internal var packageClosed = false

  override fun getLayoutId() = R.layout.dialog_usb_copy_layout

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.model = model
    // Lists Ext4, plus NTFS when the policy allows it; the same text is reused as the
    // confirm-button toast for unsupported drives.
    val unsupportedMessage = getString(
      R.string.aaaUsbUnsupportedFat32Only,
      if (UsbExportFileSystemPolicy.supportsNtfs) "Ext4 / NTFS" else "Ext4",
    )
    binding.tvUsbFormatUnsupported.text = unsupportedMessage
    model.strictCopy = requireArguments().getBoolean(ARG_TEMPORARY_PACKAGE, false)
    adjustSize(0.8f, 0.8f, cancelable = false)
    binding.tvRemindTitle.text = requireArguments().getString("TITLE")
    model.message.value = requireArguments().getString("MESSAGE")
    // Read again in checkRootFolder, which normalizes the same argument itself.
    model.pendingSubPath = UsbCopyViewModel.normalizeExportSubPath(requireArguments().getString(ARG_TARGET_SUB_PATH))
    // Both flows are collected in the fragment's lifecycleScope, not the view's.
    model.safRequest
      .onEach { directory -> safLauncher.launch(directory) }
      .launchIn(lifecycleScope)
    model.folderCreated
      .onEach { path -> childrenFolders(path) }
      .launchIn(lifecycleScope)

    // 取消
    binding.tv2BtnCandelRemind.singleClick {
      // In temporary mode the button always closes, leaving cancellation to onDismiss; otherwise
      // it stops a running copy but keeps the dialog open, or closes when idle.
      if (arguments?.getBoolean(ARG_TEMPORARY_PACKAGE) == true) {
        dismiss()
      } else if (model.copyed.value == true) {
        cancelCopy()
      } else {
        dismiss()
      }
    }

    // 确定
    binding.tv2BtnSureRemind.singleClick {
      // Checks run in order: no folder, unsupported drive, busy, then temporary-package or plain
      // copy.
      if (model.currFloder.value.isNullOrBlank()) {
        toast(R.string.aaaNoFindUsbDisk, 3)
      } else if (model.selectedUsbSupported.value == false) {
        toast(unsupportedMessage, 3)
      } else if (preparationJob?.isCompleted == false || model.copyed.value == true) {
        // 正在生成包或正在复制，忽略本次点击
      } else if (requireArguments().getBoolean(ARG_TEMPORARY_PACKAGE)) {
        // An empty list is treated like a missing one, so the package still has to be built.
        val files = requireArguments()
          .getStringArrayList("CopyList")
          ?.takeIf { it.isNotEmpty() }
        if (files == null) {
          val prepare = preparePackage
          if (prepare == null) {
            dismiss()
          } else {
            // Folder and drive are captured before launching, so changing the selection while the
            // package builds does not move the export.
            val path = model.currFloder.value
            val drive = model.selectedUsbDrive
            // 先生成临时包，再导出到所选目录
            preparationJob = viewLifecycleOwner.lifecycleScope.launch {
              runPackagePreparation(
                preparePackage = prepare,
                fragment = this@UsbCopyDialogFragment,
                destinationPath = path,
                destinationDrive = drive,
              )
            }
          }
        } else {
          startCopy()
        }
      } else {
        startCopy()
      }
    }

    binding.usbNameRv.adapter = nameAdapter

    // 绑定存储类，用来判断有无U盘
    val sm = requireActivity().getSystemService(Context.STORAGE_SERVICE) as StorageManager
    lifecycleScope.launch(Dispatchers.IO) { scanUsbDrives(sm) }
    // A removal during a copy or package build dismisses in temporary mode or cancels the copy
    // otherwise; every emission also restarts the reload.
    StorageStatusLivedata.get().observe(viewLifecycleOwner) { mounted ->
      if (mounted == false && (model.copyed.value == true || preparationJob?.isActive == true)) {
        if (arguments?.getBoolean(ARG_TEMPORARY_PACKAGE) == true) {
          dismiss()
        } else {
          model.cancelCopy()
        }
        toast(R.string.aaaUsbRemovedCopyAborted, 3)
      }
      reloadJob?.cancel()
      reloadJob = lifecycleScope.launch { reloadOnStorageChange(mounted) }
    }

    binding.floderRv.addItemDecoration(
      DefectSelectDialog.GridSpacingItemDecoration(
        6,
        16,
        true,
      ),
    )
    binding.floderRv.adapter = folderAdapter
    // A null support flag counts as supported; only an explicit false blocks browsing.
    folderAdapter.onItemClickListener = { folder, _ ->
      if (model.selectedUsbSupported.value != false) childrenFolders(folder.path)
    }

    // 上一层
    binding.tv2BtnLast.singleClick {
      // Goes up one level but stops at the export root; with root /mnt/usb/Export, going up from
      // /mnt/usb/Export/A opens Export, and going up from Export does nothing.
      if (model.selectedUsbSupported.value == false) return@singleClick
      val selected = nameAdapter.data.firstOrNull { it.checked.get() } ?: return@singleClick
      val currentPath = model.currFloder.value ?: return@singleClick
      val current = File(currentPath)
      // Falls back to the drive's own path while the resolved root is still unset.
      val root = File(model.rootFloder.value ?: selected.path).absoluteFile
      if (!current.samePath(root)) childrenFolders(current.parentFile!!.absolutePath)
    }

    // 创建文件夹
    binding.tv2BtnCreat.singleClick {
      // Folder creation is blocked on unsupported drives; the entered name goes to
      // CreateFolderSureListener.
      if (model.selectedUsbSupported.value == false) return@singleClick
      val dialog = InputDialog.getInstance(
        getString(R.string.aaacreat_folder),
        getString(R.string.aaaenter_folder_name),
        false,
      )
      dialog.setOnCancelSureListener(CreateFolderSureListener(this))
      dialog.show(childFragmentManager, "InputDialog")
    }

  }

  /**
   * Rescans drives off the main thread; dismissIfEmpty is passed on to the scan.
   */
  internal fun reloadUsbDrives(dismissIfEmpty: Boolean) {
    val sm = requireActivity().getSystemService(Context.STORAGE_SERVICE) as StorageManager
    lifecycleScope.launch(Dispatchers.IO) { scanUsbDrivesAndDismiss(sm, dismissIfEmpty) }
  }

  /**
   * Captures the target path now and passes a reason tag with it to the cleaner.
   */
  private fun requestAndroidCleanup(path: String?, reason: String) {
    UsbBlankFolderCleaner.requestAndroidCleanup(
      BaseApplication.context(),
      UsbBlankFolderCleaner.captureTarget(path),
      reason,
    )
  }

  internal fun checkRootFolder(send: UsbDrive) {
    requestAndroidCleanup(send.path, "DIALOG_SELECT")
    val rootPath = File(send.path).absolutePath
    // Cleared first so no export targets the old drive while the new root is being resolved.
    model.selectedUsbDrive = null
    model.selectedUsbSupported.value = send.isFat32Supported
    // For an unsupported drive, root and current folder are both set to the drive root with an
    // empty list, so there is nothing to browse.
    if (!send.isFat32Supported) {
      model.rootFloder.value = rootPath
      model.currFloder.value = rootPath
      folderAdapter.setNewData(mutableListOf())
      LogPlus.e("U盘格式不支持导出: path=${send.path}, fsType=${send.fileSystemType}")
      return
    }
    // 目标子路径从 Fragment 参数读取
    val pendingSubPath = UsbCopyViewModel.normalizeExportSubPath(
      requireArguments().getString(ARG_TARGET_SUB_PATH),
    )
    // resolveEndPath runs on IO; the isAdded check skips UI updates if the dialog closed in the
    // meantime.
    lifecycleScope.launch {
      val resolvedRoot = withContext(Dispatchers.IO) {
        resolveEndPath(send, pendingSubPath)
      }
      if (!isAdded) return@launch
      model.rootFloder.value = resolvedRoot
      // The drive is marked selected only after its root is known.
      model.selectedUsbDrive = send
      LogPlus.e("wode ===>$resolvedRoot====>$pendingSubPath")
      childrenFolders(resolvedRoot)
    }
  }

  /**
   * 加载指定路径下的文件夹
   *
   * @param path 文件夹路径
   */
  internal fun childrenFolders(path: String) {
    requestAndroidCleanup(model.selectedUsbDrive?.path, "DIALOG_REFRESH")
    // The current folder is set at once, before the listing is loaded on IO.
    val safePath = path.safeFolderPath()
    model.currFloder.value = safePath
    lifecycleScope.launch {
      val folders = withContext(Dispatchers.IO) {
        listFolders(safePath)
      }
      if (!isAdded) return@launch
      folderAdapter.setNewData(folders.map { UsbDrive(it) }.toMutableList())
    }
  }

  /**
   * With root /mnt/usb/Export, "/mnt/usb/Export/A" is kept but "/mnt/usb/Other" becomes the root;
   * with no root set, the path is only made absolute.
   */
  private fun String.safeFolderPath(): String {
    val root = model.rootFloder.value?.let { File(it).absoluteFile } ?: return File(this).absolutePath
    val candidate = File(this).absoluteFile
    // 超出导出根目录的路径回退到根目录
    return if (candidate.samePath(root) || candidate.isChildPath(root)) {
      candidate.absolutePath
    } else {
      root.absolutePath
    }
  }

  private fun String.isPathInExportRoot(): Boolean {
    // With no root set, no path counts as inside it.
    val root = model.rootFloder.value?.let { File(it).absoluteFile } ?: return false
    val path = File(this).absoluteFile
    return path.samePath(root) || path.isChildPath(root)
  }

  private fun File.isChildPath(parent: File): Boolean {
    val filePath = absolutePath.trimEnd(File.separatorChar)
    val parentPath = parent.absolutePath.trimEnd(File.separatorChar)
    // Appending the separator stops /mnt/usb/Export2 from counting as a child of /mnt/usb/Export;
    // the match ignores case.
    return filePath.startsWith(parentPath + File.separator, true)
  }

  private fun File.samePath(other: File): Boolean =
    absolutePath.trimEnd(File.separatorChar).equals(other.absolutePath.trimEnd(File.separatorChar), ignoreCase = true)

  /**
   * Rejects the primary external storage path, anything under /storage/emulated (for example
   * /storage/emulated/0), and mounts or names equal to "Expand".
   */
  internal fun UsbDrive.isExternalDriveCandidate(): Boolean {
    val mountFile = File(path)
    val internalExportDirectory = Environment.getExternalStorageDirectory().absolutePath
    val mountPath = mountFile.absolutePath.trimEnd(File.separatorChar)
    val internalExportPath = File(internalExportDirectory).absolutePath.trimEnd(File.separatorChar)
    val isInternal = mountPath.equals(internalExportPath, ignoreCase = true)
      || mountPath.startsWith("/storage/emulated", ignoreCase = true)
    val expandFlag = mountFile.name.equals("Expand", true) || name.equals("Expand", true)
    Log.d(TAG, "isExternalDriveCandidate: ${mountFile.name},$name====$expandFlag,$isInternal")
    // 排除内部存储和 Expand 存储
    return !isInternal && !expandFlag
  }

  /**
   * 优先使用 /proc/mounts 中覆盖该路径的最长挂载点的格式；
   * 格式为 fuseblk 时再通过 StorageManager 的卷信息读取真实格式。
   */
  internal fun getUsbFileSystemType(usbPath: String): String {
    // Normalizes the path; its last segment is used as the volume id, so /storage/1234-ABCD gives
    // "1234-ABCD".
    val safePath = usbPath.normalizeMountPath()
    val volumeId = File(safePath).name
    val mounts = readProcMounts()
    // Of the mounts covering the path, the longest wins; for /storage/1234-ABCD,
    // "/storage/1234-ABCD" beats "/storage" and "/".
    val matchingMounts = mounts
      .filter { mount -> safePath == mount.mountPoint || safePath.startsWith(mount.mountPoint + "/") }
    var kernelType = matchingMounts.maxByOrNull { it.mountPoint.length }?.fileSystemType.orEmpty()
    val selectedMount = matchingMounts.maxByOrNull { it.mountPoint.length }
    // The kernel type is returned at once only if the chosen mount ends in the volume id and is
    // not a fuse-layer type.
    if (selectedMount != null && File(selectedMount.mountPoint).name.equals(volumeId, true)) {
      if (isRealFileSystemType(kernelType)) return kernelType
    }
    // Otherwise uses the raw mount under /mnt/media_rw with the same volume id, if there is one.
    val fallbackMount = mounts
      .filter { it.mountPoint.startsWith("/mnt/media_rw", true) }
      .filter { File(it.mountPoint).name.equals(volumeId, true) }
      .maxByOrNull { it.mountPoint.length }
    if (fallbackMount != null) kernelType = fallbackMount.fileSystemType

    // Any type but fuseblk is returned as is, including "" when nothing matched.
    if (!kernelType.equals("fuseblk", ignoreCase = true)) return kernelType
    return try {
      val storageManager = requireContext().getSystemService(Context.STORAGE_SERVICE) as StorageManager
      // getVolumes and the fsUuid and fsType fields are reached by reflection; any failure, or a
      // blank fsType, falls back to the kernel type.
      val volumes = StorageManager::class.java.getMethod("getVolumes")
        .invoke(storageManager) as? List<*>
      val matchedVolume = volumes?.filterNotNull()?.firstOrNull { volume ->
        val fsUuid = volume.javaClass.getField("fsUuid").get(volume) as? String
        fsUuid.equals(volumeId, ignoreCase = true)
      }
      (matchedVolume?.javaClass?.getField("fsType")?.get(matchedVolume) as? String)
        ?.takeIf { it.isNotBlank() }
        ?: kernelType
    } catch (throwable: Throwable) {
      LogPlus.e("读取U盘真实格式失败: volume=$volumeId, ${throwable.message}")
      kernelType
    }
  }

  internal fun isSupportedUsbFileSystem(fileSystemType: String): Boolean =
    UsbExportFileSystemPolicy.isSupported(fileSystemType)

  private data class MountInfo(
    val mountPoint: String,
    val fileSystemType: String,
  )

  private fun readProcMounts(): List<MountInfo> {
    return try {
      // Fields are split on single spaces; the second is the mount point and the third the type,
      // which is lowercased. Lines with fewer than three fields are skipped.
      File("/proc/mounts").readLines().mapNotNull { line ->
        val parts = line.split(" ")
        if (parts.size < 3) return@mapNotNull null
        MountInfo(
          mountPoint = parts[1].decodeMountField().normalizeMountPath(),
          fileSystemType = parts[2].lowercase(),
        )
      }
    } catch (throwable: Throwable) {
      LogPlus.e("读取/proc/mounts失败: ${throwable.message}")
      // A read failure gives an empty list, so getUsbFileSystemType then returns "".
      emptyList()
    }
  }

  private fun String.normalizeMountPath(): String {
    val path = File(this).absolutePath.trimEnd(File.separatorChar)
    // "/" trims to "" and is restored to the separator.
    return path.ifEmpty { File.separator }
  }

  /**
   * Undoes the octal escapes /proc/mounts uses for space, tab, newline and backslash; backslash
   * goes last, so decoded text is not decoded twice.
   */
  private fun String.decodeMountField(): String =
    replace("\\040", " ")
      .replace("\\011", "\t")
      .replace("\\012", "\n")
      .replace("\\134", "\\")

  /**
   * Fuse and sdcard overlay types hide the real format, so they do not count as real.
   */
  private fun isRealFileSystemType(type: String): Boolean =
    type.isNotEmpty() &&
      !type.equals("fuse", true) &&
      !type.equals("fuseblk", true) &&
      !type.equals("sdcardfs", true) &&
      !type.equals("esdfs", true)

  /**
   * 复制/移动
   */
  internal fun startCopy() {
    val fileList = requireArguments().getStringArrayList("CopyList").orEmpty()
    val isMove = requireArguments().getBoolean(ARG_IS_MOVE, false)
    // The finish step runs on success, or in temporary mode even on failure; the success callback
    // is skipped for moves whose sync is unconfirmed.
    model.copyEvent(fileList, isMove) { isSuccessful ->
      if (isSuccessful || arguments?.getBoolean(ARG_TEMPORARY_PACKAGE) == true) {
        lifecycleScope.launch(Dispatchers.Main) { onCopyFinished() }
      }
      if (isSuccessful && (!isMove || !model.copySyncUnconfirmed)) {
        onSuccessCallback?.invoke()
      }
    }
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // Cleanup is requested on every dismiss; the rest applies only to temporary packages.
    requestAndroidCleanup(model.selectedUsbDrive?.path, "DIALOG_DISMISS")
    if (arguments?.getBoolean(ARG_TEMPORARY_PACKAGE) != true) return
    // A configuration change recreates the dialog, so the package and copy are kept.
    if (activity?.isChangingConfigurations == true) return
    packageClosed = true
    preparationJob?.cancel()

    val temporaryPackage = arguments
      ?.getStringArrayList("CopyList")
      .orEmpty()
    val appContext = BaseApplication.context()
    // 取消前先保留复制任务，收尾在对话框作用域之外进行
    val transferJob = model.copyJob
    model.cancelCopy()
    // A scope not tied to the fragment lets package cleanup finish after the dialog is gone.
    CoroutineScope(Dispatchers.IO).launch {
      finishDismissCopy(
        transferJob = transferJob,
        temporaryPackage = temporaryPackage,
        fragment = this@UsbCopyDialogFragment,
        appContext = appContext,
      )
    }
  }

  internal fun cleanupTemporaryPackage(context: Context, packageFile: File) {
    // The diagnostic flag selects which exporter cleans up the package.
    if (arguments?.getBoolean(ARG_DIAGNOSTIC_PACKAGE) == true) {
      DiagnosticExporter.cleanup(context, packageFile)
    } else {
      InspectionPackageExporter.cleanup(context, packageFile)
    }
  }

  /**
   * 取消复制
   */
  private fun cancelCopy() {
    LogPlus.e(TAG, "cancelCopy called")
    model.cancelCopy()
    // "IS_MOVE" is the same key as ARG_IS_MOVE.
    val message = getString(
      if (requireArguments().getBoolean("IS_MOVE", false)) {
        R.string.aaaCancelMove
      } else {
        R.string.aaaCancelCopy
      },
    )
    toast(message)
  }

  companion object {
    private const val TAG = "UsbCopyDialogFragment"

    @JvmStatic
    fun newInstance(
      fileList: List<String>,
      targetPath: String,
      title: String = "",
      message: String = "",
      includeInternal: Boolean = false,
      onlyAvailableExternal: Boolean = false,
      isMove: Boolean = false
    ): UsbCopyDialogFragment {
      val fragment = UsbCopyDialogFragment()
      // An empty message is replaced with the move or copy confirmation text.
      val finalMessage = message.ifEmpty {
        BaseApplication.context().getString(if (isMove) R.string.aaaIsNeedMoveRemind else R.string.aaare_you_sure)
      }
      fragment.arguments = bundleOf(
        "TITLE" to title,
        "MESSAGE" to finalMessage,
        "CopyList" to fileList,
        ARG_TARGET_SUB_PATH to targetPath,
        ARG_INCLUDE_INTERNAL to includeInternal,
        ARG_ONLY_AVAILABLE_EXTERNAL to onlyAvailableExternal,
        ARG_IS_MOVE to isMove,
      )
      return fragment
    }

    /**
     * Argument keys; the temporary-package and diagnostic keys are public so callers can put them
     * in the arguments.
     */
    private const val ARG_TARGET_SUB_PATH = "target_sub_path"
    private const val ARG_INCLUDE_INTERNAL = "include_internal"
    private const val ARG_ONLY_AVAILABLE_EXTERNAL = "only_available_external"
    private const val ARG_IS_MOVE = "IS_MOVE"
    const val ARG_TEMPORARY_PACKAGE = "temporary_inspection_package"
    const val ARG_DIAGNOSTIC_PACKAGE = "diagnostic_package"
  }
}
