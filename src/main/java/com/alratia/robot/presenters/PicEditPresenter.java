/*
 * Edits the defect details attached to one picture and commits them. The adapter reports the
 * chosen row into mPosition. Add, change and delete either open a PicQuexianEditDialog or edit the
 * PipeDefectImage list, then initData reloads the list on a new thread and posts a code to the
 * handler, which pushes the list into the adapter and picks the selection. commit renames the
 * picture from the entered pipe id, queues the detail XML write, reports path, XML path and detail
 * count, then dismisses the dialog. mPosition and list are shared between the UI thread, loader
 * threads and the handler.
 */
package com.alratia.robot.presenters;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alratia.robot.base.BaseApplication;
import com.alratia.robot.model.PipeDefectDetail;
import com.alratia.robot.model.PipeDefectImage;
import com.alratia.robot.presenters.impl.PicEditPresentImpl;
import com.alratia.robot.ui.adapters.PictureEditAdapter;
import com.alratia.robot.ui.dialogs.PicQuexianEditDialog;
import com.alratia.robot.ui.impl.PicEditDialogImpl;
import com.alratia.robot.utils.FileUtil;
import com.alratia.robot.utils.FragmentUtil;
import com.alratia.robot.utils.PullXmlParseUtil;

import java.util.List;

/**
 * 对图片的缺陷详情的编辑
 *
 */

public class PicEditPresenter implements PicEditPresentImpl {

    private PictureEditAdapter mAdapter;
    private PipeDefectImage mPipeDefectImage;
    private PicEditDialogImpl picEditDialog;
    private Handler handler;
    private List<PipeDefectDetail> list;
    /**
     * -1 means no row is chosen. Add, delete and a reload that finds no list all reset it to -1.
     */
    private int mPosition = -1;
    /**
     * 管道编号的最大字节数
     */
    private final static int TOTAL_LENGTH = 150;
    private String mPicPath;
    private String mCableDistance;//电缆长度
    private String mBaseWellID;

    /**
     * mPipeDefectImage starts empty, so list stays null until the first initData call fills it.
     */
    public PicEditPresenter(PictureEditAdapter mAdapter, PicEditDialogImpl iView, String picPath, String cableDistance, String mBaseWellID) {
        this.mAdapter = mAdapter;
        picEditDialog = iView;
        mPicPath = picPath;
        mCableDistance = cableDistance;
        this.mBaseWellID = mBaseWellID;
        // The listener is installed before anything else so every row the user taps is recorded as
        // mPosition.
        mAdapter.setOnDataChooseListener(new PictureEditAdapter.OnDataChooseListener() {
            @Override
            public void setData(int position) {
                mPosition = position;
            }
        });
        mPipeDefectImage = new PipeDefectImage();
        // The no-argument Handler binds to the Looper of the constructing thread, so the presenter
        // must be built on a thread that has one, normally the main thread.
        initHandler();
    }


    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message codes: 0 scrolls to the selection, 1 only refreshes, 2 (after delete)
                // selects the first row, 3 (after add) selects the new last row, and 4 (after
                // update) reselects mPosition. Other codes, such as 5 from changeQxItem, fall
                // through without action.
                switch (msg.what) {
                    case 0:
                        //滚动到选中的数据位置
                        if (mPosition != -1) {
                            picEditDialog.smootToPosition(mPosition);
                        }
                        break;
                    case 1:
                        mAdapter.setList(list);
                        break;
                    case 2:
                        mAdapter.setList(list);
                        mAdapter.setChooseByPosition(0);
                        break;
                    case 3:
                        mAdapter.setList(list);
                        mAdapter.setChooseByPosition(list.size() - 1);
                        break;
                    case 4:
                        mAdapter.setList(list);
                        mAdapter.setChooseByPosition(mPosition);
                        break;
                }
            }
        };
    }


    @Override
    public void addQX() {
        addQxItem();
    }

    @Override
    public void changeQX() {
        changeQxItem();
    }

    @Override
    public void deleteQX() {
        deleteQxItem();
    }

    @Override
    public void commit() {
        commitItem();
    }


    /**
     * 添加图片的缺陷详情
     */
    private void addQxItem() {
        // With a row chosen, that row's detail is handed to the dialog as its starting data;
        // otherwise the dialog opens blank. In both paths a saved detail is appended and the
        // reload with code 3 selects it as the last row.
        if (mPosition != -1) {
            PicQuexianEditDialog instance = PicQuexianEditDialog.getInstance(false, list.get(mPosition), mCableDistance);
            instance.setOnDataChangeListener(new PicQuexianEditDialog.OnDataChangeListener() {
                @Override
                public void save(PipeDefectDetail pipeDefectDetail) {
                    mPipeDefectImage.addDefectDetail(pipeDefectDetail);
                    initData(3);
                }

                @Override
                public void update(PipeDefectDetail pipeDefectDetail) {

                }
            });
            FragmentUtil.showDialogFragment(picEditDialog.getMyFragmentManager(), instance, "DialogQuexianEditFragment");
        } else {
            PicQuexianEditDialog instance = PicQuexianEditDialog.getInstance(false, null, mCableDistance);
            instance.setOnDataChangeListener(new PicQuexianEditDialog.OnDataChangeListener() {
                @Override
                public void save(PipeDefectDetail pipeDefectDetail) {
                    mPipeDefectImage.addDefectDetail(pipeDefectDetail);
                    initData(3);
                }

                @Override
                public void update(PipeDefectDetail pipeDefectDetail) {

                }
            });
            FragmentUtil.showDialogFragment(picEditDialog.getMyFragmentManager(), instance, "DialogQuexianEditFragment");
        }


    }

    /**
     * Reads the detail list on a new thread. If the list exists, the code is posted and the
     * selection is cleared unless the code is 4. A null list sends no message and only clears the
     * selection.
     */
    private void initData(final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                list = mPipeDefectImage.getPipeDefectDetails();
                if (list != null) {
                    handler.sendEmptyMessage(what);
                    //修改后保留选中位置，其余情况重置
                    if (what != 4) {
                        mPosition = -1;
                    }
                } else {
                    mPosition = -1;
                }
            }
        }).start();
    }

    /**
     * 更改图片的缺陷详情
     */
    private void changeQxItem() {
        if (mPosition == -1) {
            handler.sendEmptyMessage(5);
            return;
        }
        // Edits the chosen detail in place. update removes and re-inserts at the same index, so
        // list order is kept, and code 4 reselects the edited row.
        PicQuexianEditDialog instance = PicQuexianEditDialog.getInstance(true, mPipeDefectImage.getPipeDefectDetails().get(mPosition), mCableDistance);
        instance.setOnDataChangeListener(new PicQuexianEditDialog.OnDataChangeListener() {
            @Override
            public void save(PipeDefectDetail pipeDefectDetail) {

            }

            @Override
            public void update(PipeDefectDetail pipeDefectDetail) {
                List<PipeDefectDetail> details = mPipeDefectImage.getPipeDefectDetails();
                details.remove(mPosition);
                details.add(mPosition, pipeDefectDetail);
                mPipeDefectImage.setPipeDefectDetails(details);
                initData(4);
            }
        });
        FragmentUtil.showDialogFragment(picEditDialog.getMyFragmentManager(), instance, "DialogQuexianEditFragment");
    }


    /**
     * 删除图片的缺陷详情
     */
    private void deleteQxItem() {
        // Does nothing without a selection. The selection is cleared before the reload, and code 2
        // then selects the first row.
        if (mPosition != -1) {
            List<PipeDefectDetail> details = mPipeDefectImage.getPipeDefectDetails();
            details.remove(mPosition);
            mPipeDefectImage.setPipeDefectDetails(details);
            mPosition = -1;
            initData(2);
        }
    }

    /**
     * 提交
     */
    private void commitItem() {
        // The pipe id typed in the dialog becomes the new name part of the picture file.
        String oldPath = picEditDialog.getPipeId();

        // 1.设置新文件的路径
        int dot = mPicPath.lastIndexOf(".");
        // mPicPath must contain a dot. Otherwise dot is -1 and substring throws
        // StringIndexOutOfBoundsException.
        String newFileName = mPicPath.substring(0, dot);

        //输入的管道编号不为空
        if (!TextUtils.isEmpty(oldPath) && !oldPath.equals("")) {

            //文件名不能过长
            while (oldPath.getBytes().length > TOTAL_LENGTH) {
                // Drops one character at a time until the default-charset byte length is at most
                // 150. For example, a 160-character ASCII id loses 10 characters; ids with
                // multi-byte characters lose more bytes per step.
                oldPath = oldPath.substring(0, oldPath.length() - 1);
            }

            // Each "/" becomes a single backslash, so the id cannot add directory levels to the
            // new path.
            if (oldPath.contains("/")) {
                oldPath = oldPath.replaceAll("/", "\\\\");
            }

            if (!TextUtils.isEmpty(oldPath)) {
                if (!TextUtils.isEmpty(mBaseWellID)) {
                    // Every occurrence of mBaseWellID in the file name without its extension is
                    // replaced. Directory names stay as they are.
                    int slash = newFileName.lastIndexOf("/") + 1;
                    // Example: newFileName "/sdcard/W1/W1_001", mBaseWellID "W1", id "P9" gives
                    // slash 11, then "W1_001" becomes "P9_001", giving "/sdcard/W1/P9_001".
                    newFileName = newFileName.substring(0, slash) + newFileName.substring(slash).replace(mBaseWellID, oldPath);
                } else {
                    // Without a base well id, the id is appended: "/sdcard/pic" with id "P9"
                    // becomes "/sdcard/pic_P9".
                    newFileName = newFileName + "_" + oldPath;
                }
            }

            // The stored pipe section is the trimmed id with slashes replaced, matching what went
            // into the file name.
            mPipeDefectImage.setPipeSection(oldPath);
            // The new name always ends in ".jpg", whatever extension the original picture had.
            newFileName = newFileName + ".jpg";

            //重命名
            FileUtil.renameFile(mPicPath, newFileName);
            //数据库更新图片信息
            FileUtil.updateSystemLibFile(mPicPath);
            // Both the old and the new path are passed to updateSystemLibFile, once each, after
            // the rename.
            FileUtil.updateSystemLibFile(newFileName);
            // From here on mPicPath is the renamed file, so the stored filename, the XML path and
            // the result all use it.
            mPicPath = newFileName;
        }
        // With an empty pipe id, the picture keeps its original name.
        mPipeDefectImage.setFilename(mPicPath);
        // The XML write is queued and not awaited, so commitResult and dismissDialog below can run
        // before the file is written.
        commitAllInfo();
        int size = 0;
        if (mPipeDefectImage.getPipeDefectDetails() != null) {
            size = mPipeDefectImage.getPipeDefectDetails().size();
        }
        // The XML path is derived from the final picture path.
        String xmlPath= FileUtil.replacePostFix(mPicPath,".xml");
        picEditDialog.commitResult(mPicPath,xmlPath , size);
        picEditDialog.dismissDialog();
    }

    /**
     * 提交拍照一张的详情信息
     */
    private void commitAllInfo() {
        // The write runs on BaseApplication.MAIN_EXECUTOR, off the calling thread, using the
        // current mPipeDefectImage.
        BaseApplication.MAIN_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                PullXmlParseUtil.writePicQueXianXml(mPipeDefectImage, false);
            }
        });
    }
}
