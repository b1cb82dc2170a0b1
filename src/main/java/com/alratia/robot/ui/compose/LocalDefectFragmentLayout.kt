/*
 * Builds the local defect screen in Compose. It shows a title bar with the project and section
 * names, a scrollable defect list on the left, and on the right either a video player for the
 * section's first video or, while an edit form is open, that form's image, a clock picker and its
 * editable fields. One remembered ExoPlayer lives for the whole composition. It is loaded when the
 * video URI changes, paused and repositioned as the edit form opens and closes, and released on
 * dispose. Full-screen image and delete-confirmation overlays are drawn last, on top of
 * everything, and driven by flags in the model's viewStates.
 */
package com.alratia.robot.ui.compose

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.alratia.R
import com.alratia.robot.ui.fragments.defect.HmxLocalDefectViewModel
import com.alratia.robot.ui.player.SpeedOnlySettingsPlayer
import com.alratia.robot.utils.toast
import com.github.panpf.zoomimage.GlideZoomAsyncImage
import com.licheedev.myutils.LogPlus
import java.io.File
import java.util.Locale

/**
 * 本地缺陷信息片段
 * @param model ViewModel
 * @param onExit 返回操作
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LocalDefectFragmentLayout(
    model: HmxLocalDefectViewModel = HmxLocalDefectViewModel(),
    onExit: () -> Unit = {}
) {
    // 焦点管理器
    val focusManager = LocalFocusManager.current
    // 上下文
    val context = LocalContext.current

    // 创建 ExoPlayer 实例（使用 remember 确保 Composable 重组时复用）
    val exoPlayer = remember {
        // The player is created once and reused across recompositions because it sits inside
        // remember. The 5000 ms increments make the seek buttons jump 5 seconds forward or back.
        ExoPlayer.Builder(context)
            .setSeekForwardIncrementMs(5000)
            .setSeekBackIncrementMs(5000)
            .build()
            .apply {
                // The player loads media but stays paused until the user presses play in the
                // controller.
                playWhenReady = false  // 默认不自动播放，等待用户手动控制
            }
    }

    // 创建速度控制播放器包装
    val speedOnlyPlayer = remember(exoPlayer) {
        // The PlayerView is bound to this wrapper, not to exoPlayer directly. Keying on exoPlayer
        // rebuilds the wrapper only if the player instance changes.
        SpeedOnlySettingsPlayer(exoPlayer)
    }

    // 记录暂停时的播放位置（毫秒）
    val lastPausedPositionMs = remember { mutableLongStateOf(0L) }

    // 当前播放的视频URI
    val section = model.section.observeAsState()
    // Only the first entry of the section's videoPath list is played. The value is null when the
    // section, its first element or the list is absent or empty.
    val videoPath = section.value?.first?.videoPath?.firstOrNull()
    // Keying on the path creates a new Uri only when the path string changes, so the
    // LaunchedEffect below does not restart on every recomposition.
    val videoUri = remember(videoPath) {
        // Uri.fromFile produces a file-scheme URI for the local path.
        videoPath?.let { Uri.fromFile(File(it)) }
    }

    // 生命周期管理：在 Composable 销毁时停止播放器
    DisposableEffect(exoPlayer) {
        // Runs when this composable leaves composition. The player is stopped and cleared before
        // release, and after release it must not be touched again.
        onDispose {
            // 保存当前播放位置
            if (exoPlayer.currentPosition > 0) {
                // The position is stored only when playback has moved past zero.
                lastPausedPositionMs.longValue = exoPlayer.currentPosition
            }
            // 停止播放并清空媒体项
            exoPlayer.stop()
            // Clears the playlist so that nothing remains queued on the player before release.
            exoPlayer.clearMediaItems()
            // Frees the player's decoders and resources; nothing else in this file releases it.
            exoPlayer.release()
        }
    }

    // 当视频 URI 变化时，重新准备播放器
    LaunchedEffect(videoUri) {
        // Restarts on every change of videoUri, including a change to null.
        if (videoUri != null) {
            // Replaces any previous item with the new file. Because playWhenReady is false,
            // prepare buffers it without starting playback.
            exoPlayer.setMediaItem(MediaItem.fromUri(videoUri))
            exoPlayer.prepare()
            // Loading a new file sets the stored pause position back to zero.
            lastPausedPositionMs.longValue = 0L
            // 如果之前播放有暂停进度，恢复播放位置
            if (lastPausedPositionMs.longValue > 0) {
                exoPlayer.seekTo(lastPausedPositionMs.longValue)
            }
        } else {
            // With no video path, playback stops and the item list is emptied so that no earlier
            // section's video stays loaded.
            exoPlayer.stop()
            // Leaves the player with no media, so the controller has nothing to play until a URI
            // arrives.
            exoPlayer.clearMediaItems()
        }
    }

    // 当编辑面板显示/隐藏时，暂停视频/恢复播放位置
    val editDefectForm = model.viewStates.editDefectForm
    // Keyed on the form instance, so this runs whenever the form opens, closes or is replaced by
    // another form object.
    LaunchedEffect(editDefectForm) {
        // Opening the form removes the PlayerView from composition below. The player itself keeps
        // running, which is why it is paused here explicitly.
        if (model.viewStates.editDefectForm != null) {
            // 显示编辑面板时，暂停视频
            if (exoPlayer.isPlaying) {
                // The position is saved only if the player was actually playing. Opening the form
                // while paused keeps whatever position was stored before.
                lastPausedPositionMs.longValue = exoPlayer.currentPosition
                exoPlayer.pause()
            }
        } else {
            // 隐藏编辑面板时，恢复播放位置
            if (lastPausedPositionMs.longValue > 0) {
                // When the form closes, the player seeks back to the last saved position. The
                // value is not cleared afterwards, so it stays in effect until a new file is
                // loaded.
                exoPlayer.seekTo(lastPausedPositionMs.longValue)
            }
        }
    }


    // The root Box stacks the main layout, the full-screen image and the dialog in that order, so
    // the later ones draw on top. The tap detector is keyed on Unit, so it is installed once, and
    // a tap clears focus, closing any text input.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                //读取点击事件去除焦点监听
                detectTapGestures(
                    onTap = {
                        focusManager.clearFocus(true)
                    }
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        //页面背景色，顶边框，中间内容主体
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            horizontalAlignment = Alignment.CenterHorizontally

        ) {
            //顶边框背
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(140F),
                contentAlignment = Alignment.TopStart
            ) {
                //背景框
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1920 / 47F)
                        .background(color = Color(0xE1525252)),
                    contentAlignment = Alignment.Center

                ) {
                    //黄边框
                    Image(
                        painter = painterResource(id = R.drawable.bg_top_menu_fm_rectangle),
                        contentDescription = "topbg", modifier = Modifier
                            .fillMaxHeight()
                            .aspectRatio(1321 / 94F)
                    )
                    // This Row has the same 1321:94 ratio and height as the yellow frame image, so
                    // the two names line up inside the frame. The parent bar is 1920:47, so on a
                    // 1920-wide screen it is 47 high.
                    Row(
                        modifier = Modifier
                            .fillMaxHeight()
                            .aspectRatio(1321 / 94F),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Shows the project name. orEmpty yields an empty text if the project, its
                        // name holder or the held value is null. Both labels take weight 1, so
                        // each gets half of the frame width.
                        AutoSizeText(
                            text = model.project.value?.projectName?.get().orEmpty(),
                            modifier = Modifier
                                .padding(horizontal = 20.dp)
                                .weight(1F)
                                .fillMaxHeight()
                                .wrapContentSize(Alignment.Center),
                            5.sp,
                            22.sp,
                            Color.Black,
                            style = TextStyle(
                                color = Color.Black, fontWeight = FontWeight.ExtraBold
                            ),
                        )
                        // A 1 dp black vertical divider between the project and section names,
                        // inset 3 dp at the top and bottom.
                        Spacer(
                            modifier = Modifier
                                .padding(vertical = 3.dp)
                                .fillMaxHeight()
                                .width(1.dp)
                                .background(Color.Black)
                        )
                        // Shows the section name from the first element of the observed section
                        // pair, with the same null-to-empty handling as the project name.
                        AutoSizeText(
                            text = section.value?.first?.sectionName?.get().orEmpty(),
                            modifier = Modifier
                                .padding(horizontal = 20.dp)
                                .weight(1F)
                                .fillMaxHeight()
                                .wrapContentSize(Alignment.Center),
                            10.sp,
                            24.sp,
                            Color.Black,
                            style = TextStyle(
                                color = Color.Black, fontWeight = FontWeight.ExtraBold
                            ),
                        )
                    }
                }
                //底边框
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth(0.94375F)
                        .height(0.6.dp)
                        .background(color = Color(0xFF4F4F4F))
                        .align(Alignment.BottomCenter)
                )
            }
            //主体信息区
            Row(
                modifier = Modifier
                    .fillMaxWidth(0.94375F)
                    .weight(897F)
                    .padding(top = 15.dp, bottom = 30.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceAround
            ) {
                //左边缺陷显示列表
                Column(
                    modifier = Modifier
                        .background(Color(0xFF333333))
                        .fillMaxWidth(0.36458334F)
                        .fillMaxHeight(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The list header. The column's 0.36458334 width is a fraction of the body
                    // row, which is itself 0.94375 of the screen width (1812 on a 1920-wide
                    // screen).
                    Text(
                        text = stringResource(R.string.aaaevents),
                        fontSize = 26.sp,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier
                            .padding(top = 10.dp)
                            .wrapContentSize(Alignment.Center),
                        color = Color.White

                    )

                    // The list fills the rest of the left column below the header, with a 10 dp
                    // side inset.
                    ScrollableLazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 10.dp)
                    ) {
                        // Reading model.defectList inside the list scope re-reads it whenever the
                        // lazy list content is rebuilt.
                        val defectList = model.defectList
                        // The index is ignored. Each entry is drawn by the model's own
                        // localDefectItem composable, so row layout and selection handling live in
                        // the model.
                        itemsIndexed(defectList) { _, item ->
                            model.localDefectItem(item)
                        }
                    }

                }
                //右边属性显示列表
                Column(
                    modifier = Modifier
                        .padding(start = 20.dp)
                        .weight(1F, true)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // This panel and the button row split the right column height 800:119. The
                    // panel holds either the edit form or the player, never both.
                    Column(
                        modifier = Modifier
                            .padding(bottom = 15.dp)
                            .fillMaxWidth()
                            .background(color = Color(0xFF333333))
                            .weight(800f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // 编辑面板，修正播放器模块，替换原播放器模块
                        val editDefectForm = model.viewStates.editDefectForm
                        // A non-null form shows the image, clock and fields. The player block
                        // below is composed only when this is null.
                        if (editDefectForm != null) {
                            // The image row takes all the height that the clock and the field
                            // FlowRow leave over, because it is the only weighted child.
                            Row(
                                modifier = Modifier
                                    .weight(1F)
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // The image shows the first of the form's image paths. Tapping it
                                // calls setImageFull, the same call the full-screen overlay makes
                                // on tap.
                                Box(
                                    modifier = Modifier
                                        .weight(1F)
                                        .fillMaxHeight(),
                                    contentAlignment = Alignment.TopStart
                                ) {

                                    //图片
                                    GlideZoomAsyncImage(
                                        model = editDefectForm.imagePaths?.firstOrNull(),
                                        contentDescription = "",
                                        modifier = Modifier.fillMaxSize(),
                                        contentScale = ContentScale.Fit,
                                        onTap = {
                                            model.setImageFull() // 点击图片放大
                                        },
                                    )
                                }
                            }
                            // All field lookups use the item list of the form's first formList
                            // entry. Other entries are not shown here.
                            val modelInstance =
                                model.viewStates.editDefectForm?.formList?.firstOrNull()?.itemList
                            //焊缝横定位所有的属性
                            val circumferentialLocationFirstItem =
                                modelInstance?.firstOrNull { it.field == "circumferentialLocationFirst" }
                            // The clock needs both location items. They are matched by their exact
                            // field names, and if several items share a name, the first one wins.
                            val circumferentialLocationSecondItem =
                                modelInstance?.firstOrNull { it.field == "circumferentialLocationSecond" }

                            // These raw values are only logged below. The clock reads its starting
                            // values separately.
                            val a = circumferentialLocationFirstItem?.value
                            val b = circumferentialLocationSecondItem?.value

                            // Logs both raw location values at error level on every composition of
                            // the form.
                            LogPlus.e("方位选择==?>a==>${a},b==>${b}")

                            // The clock appears only when both location items exist and neither is
                            // hidden. Its start values are parsed with toString then toIntOrNull,
                            // so "3" becomes 3 and non-numeric text becomes null.
                            if (circumferentialLocationFirstItem != null
                                && circumferentialLocationFirstItem.hide.not()
                                && circumferentialLocationSecondItem != null
                                && circumferentialLocationSecondItem.hide.not()
                            ) {
                                // 显示时钟
                                ComposeClockView(
                                    modifier = Modifier
                                        .padding(top = 50.dp)
                                        .height(150.dp)
                                        .aspectRatio(1F, true),
                                    initialFirstSelected = circumferentialLocationFirstItem.value
                                        ?.toString()?.toIntOrNull(),
                                    initialSecondSelected = circumferentialLocationSecondItem.value
                                        ?.toString()?.toIntOrNull(),
                                    false
                                ) { a: Int?, b: Int? ->

                                    circumferentialLocationFirstItem.value = "$a"
                                    // With no second selection, the second item copies the first.
                                    // For example, a = 3 and b = null stores "3" in both items.
                                    circumferentialLocationSecondItem.value = "${b ?: a}"

                                    // Logs the clock's callback arguments each time a selection is
                                    // made.
                                    LogPlus.e("方位选择==?>a==>${a},b==>${b}")

                                    // The lambda's last expression is its result, handed back to
                                    // ComposeClockView. Each value is zero-padded to two digits,
                                    // so a = 3, b = 11 gives "0311", and a = 3, b = null gives
                                    // "0303".
                                    String.format(Locale.US, "%02d%02d", a, b ?: a)
                                }
                            }
                            // 信息列表
                            FlowRow(
                                modifier = Modifier
                                    .padding(5.dp)
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(20.dp),
                                verticalArrangement = Arrangement.spacedBy(5.dp),
                                content = {
                                    model.viewStates.editDefectForm?.formList?.firstOrNull()?.itemList
                                        ?.asSequence()
                                        ?.filter { it.hide.not() }
                                        ?.filter { it.field?.startsWith("circumferentialLocation") != true }
                                        ?.sortedBy { it.sort }
                                        ?.forEach { item ->
                                            when (item.type) {
                                                "CHECKBOX" -> {
                                                    // Checked only when the item's value equals the Int
                                                    // 1. Toggling writes 1 or 0 back into the item in
                                                    // place.
                                                    RightTextCheckBox(
                                                        modifier = Modifier.size(160.dp, 52.dp),
                                                        text = item.label.orEmpty(),
                                                        checked = item.value == 1,
                                                        enabled = true,
                                                        onCheckedChange = {
                                                            item.value = if (it) 1 else 0
                                                        })
                                                }

                                                else -> {
                                                    // Every visible non-checkbox field is drawn here,
                                                    // after hidden items and the location items are
                                                    // filtered out and the rest sorted by sort. Minimum
                                                    // widths vary by field name from 130 to 360 dp;
                                                    // every field is 52 dp high, and the field named
                                                    // note gets 3 lines.
                                                    FromItemView(
                                                        item = item,
                                                        modifier = when (item.field) {
                                                            "characterisationFirst" -> Modifier.widthIn(
                                                                min = 200.dp
                                                            )

                                                            "characterisationSecond" -> Modifier.widthIn(
                                                                min = 200.dp
                                                            )

                                                            "remark" -> Modifier.widthIn(min = 360.dp)
                                                            "quantificationFirst" -> Modifier.widthIn(
                                                                min = 130.dp
                                                            )

                                                            "quantificationSecond" -> Modifier.widthIn(
                                                                min = 130.dp
                                                            )

                                                            else -> Modifier.widthIn(
                                                                min = 160.dp
                                                            )
                                                        }.height(52.dp),
                                                        lines = if (item.field == "note") 3 else 1,
                                                        false,
                                                        onValueChange = {
                                                            when (item.field) {
                                                                "groupCode" -> {
                                                                    // Only these four field names trigger addDefectForm.
                                                                    // Each passes the item's current value as a string
                                                                    // under the matching named argument, and edits to
                                                                    // any other field produce no model call from here.
                                                                    model.addDefectForm(
                                                                        groupCode = item.value.toString()
                                                                    )
                                                                }

                                                                "characterisationFirst" -> {
                                                                    // Passes the first characterisation value to the
                                                                    // model when that field changes.
                                                                    model.addDefectForm(
                                                                        characterisationFirst = item.value.toString()
                                                                    )
                                                                }

                                                                "characterisationSecond" -> {
                                                                    // Passes the second characterisation value to the
                                                                    // model when that field changes.
                                                                    model.addDefectForm(
                                                                        characterisationSecond = item.value.toString()
                                                                    )
                                                                }

                                                                "mainCode" -> {
                                                                    // Passes the main code value to the model when that
                                                                    // field changes.
                                                                    model.addDefectForm(mainCode = item.value.toString())
                                                                }
                                                            }

                                                        }
                                                    )
                                                }
                                            }

                                        }
                                })

                        }
                        //播放器模块 - 使用 AndroidView 的 update 回调重新绑定播放器
                        if (editDefectForm == null)
                            // The PlayerView leaves composition while a form is open, and factory
                            // builds a new one when it returns. update runs on each recomposition
                            // and sets the player again, so a recreated view is always bound to
                            // the same wrapper.
                            AndroidView(
                                factory = { ctx ->
                                    PlayerView(ctx).apply {
                                        // Shows the built-in playback controls, including the 5
                                        // second seek buttons configured on the player.
                                        useController = true
                                        // 设置播放器
                                        player = speedOnlyPlayer
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .weight(1f),
                                update = { playerView ->
                                    // 重新绑定播放器
                                    playerView.player = speedOnlyPlayer
                                }
                            )

                    }

                    //退出和删除按钮的位置
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .weight(119F),
                        horizontalArrangement = Arrangement.Absolute.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Square buttons sized to the button row height. The exit button hands
                        // control straight to the onExit callback.
                        CommButtom(
                            Modifier
                                .fillMaxHeight()
                                .aspectRatio(1F),
                            iconRes = R.drawable.img_exit_icon,
                            onClick = onExit)
                        // The delete button checks the defect list's first flags before asking for
                        // confirmation.
                        CommButtom(
                            Modifier
                                .fillMaxHeight()
                                .aspectRatio(1F),
                            iconRes = R.drawable.img_trash
                        ) {
                            // Counts list entries whose first flag is true. Any such entry opens
                            // the confirmation dialog, while an empty count shows a toast instead.
                            if (model.defectList.count { it.first } > 0) {
                                // Only sets the flag. The deletion happens in the dialog's onYes
                                // below.
                                model.showOrHideRemindDialog(true)
                            } else {
                                // Shown when no entry has its first flag set, so the dialog never
                                // opens with nothing to delete.
                                toast(R.string.aaaoption_delete)
                            }
                        }
                    }
                }
            }
        }
        // Drawn after the main Column, so it covers the whole screen on a black background. It
        // uses the same first image path as the small image, and tapping it calls setImageFull
        // again.
        if (model.viewStates.isFull) {
            //点击全显示图片
            GlideZoomAsyncImage(
                model = model.viewStates.editDefectForm?.imagePaths?.firstOrNull(),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black),
                contentScale = ContentScale.Fit,
                onTap = {
                    model.setImageFull() // 点击图片放大
                },
            )
        }
        // The dialog draws over everything, including the full-screen image. Yes calls
        // delectDefect, and No calls showOrHideRemindDialog(false) to hide it.
        if (model.viewStates.showed) {
            //删除缺陷提示框
            RemindYesNoDialog(
                title = stringResource(R.string.aaatip),
                content = stringResource(R.string.defect_deleted),
                onYes = {
                    model.delectDefect()
                },
                onNo = {
                    // 关闭
                    model.showOrHideRemindDialog(false)
                }
            )
        }
    }


}
