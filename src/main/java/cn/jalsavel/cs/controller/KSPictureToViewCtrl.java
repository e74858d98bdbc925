/*
 * Shows a visitor's pictures in a large-image viewer through a single shared instance obtained
 * from getInstance. showPictureToView reads the visitor id and the clicked picture from one string
 * and looks up the visitor's name. On a background job it collects the non-empty picture paths,
 * then opens KSPictureToView on the UI thread. The composite passed in is kept so refreshPictures
 * can later reload the viewer for a visitor.
 */
package cn.jalsavel.cs.controller;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.widgets.KSPictureToView;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 查看大图
 *
 */
public class KSPictureToViewCtrl extends KSCtrl {

    /**
     * 防重复打开
     */
    private static boolean running = false;

    /**
     * Set by each showPictureToView call and read by refreshPictures; it stays null until the
     * first call.
     */
    private Composite viewComposite;

    /**
     * The instance is created when getInstance first loads this holder class, and class
     * initialisation makes that creation happen once.
     */
    private static class TdHolder {
        private static KSPictureToViewCtrl instance = new KSPictureToViewCtrl();
    }

    public static KSPictureToViewCtrl getInstance() {
        return TdHolder.instance;
    }

    /**
     * Empty: this controller takes no action when the visitor id changes.
     */
    public void onVisitorIdChanged(Long visitorId){
    }

    /**
     * 显示要查看的图片
     * @param visitorIdSection(visitorId§filePath)
     * @param pictureList
     */
    public void showPictureToView(final Composite composite, final String visitorIdSection, final Object pictureList) {
        // The static flag drops any call made while an earlier job is still running, so repeated
        // clicks start one job; the job clears the flag in its finally block.
        if(running){
            return;
        }
        running = true;
        viewComposite = composite;

        //呈现图片数据
        Job job = new Job("PictureToView") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    if(visitorIdSection != null && !"".equals(visitorIdSection)){
                        // The section has the form visitorId§filePath, e.g. "12§/img/a.png" gives
                        // id 12 and path /img/a.png; a section without § throws on index 1 and the
                        // exception is only logged.
                        final String[] visitorIdSec = visitorIdSection.split("§");
                        final Long visitorId = NumberUtils.object2Long(visitorIdSec[0]);
                        //获取访客名称
                        BaseVisitorInfoForm baseVisitor = localMemoryService.getVisitorInfo(visitorId, false);
                        String visitorName = "";
                        if(baseVisitor != null){
                            visitorName = baseVisitor.getBaseVisitorName();
                        }

                        final String orgiFilePath = KSUtil.getString(visitorIdSec[1]);
                        // pictureList must be an Object array; any other type throws here, and the
                        // viewer is not opened.
                        final Object[] picture_list = (Object[]) pictureList;
                        int defaultIndex = -1;

                        final List<String> picturelist = new ArrayList<String>();
                        String defaultPic = "";
                        for(int i = 0; i < picture_list.length; i++){
                            String filepath = KSUtil.getString(picture_list[i]);
                            if(!KSUtil.isEmpty(filepath)){
                                // Pictures are matched by path suffix, and if several match, the
                                // last one wins. defaultIndex counts positions in picturelist,
                                // which holds only the non-empty entries.
                                if(filepath.endsWith(orgiFilePath)){
                                    // E.g. entries "", "x/a.png" and "y/a.png" with path a.png
                                    // give picturelist [x/a.png, y/a.png] and defaultIndex 1.
                                    defaultIndex = picturelist.size();
                                    defaultPic = filepath;
                                }
                                picturelist.add(filepath);
                            }
                        }
                        // When no picture matches, the viewer starts at the first picture and
                        // defaultPic stays empty.
                        if(defaultIndex < 0){
                            defaultIndex = 0;
                        }

                        final String finalDefaultPic = defaultPic;
                        final int finalDefaultIndex = defaultIndex;
                        final String finalVisitorName = visitorName;
                        // The viewer is created on the UI thread because the job runs outside it;
                        // the values are first copied to final locals for the anonymous class.
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                KSPictureToView.show(composite.getShell(), picturelist, finalDefaultPic, finalDefaultIndex,
                                        finalVisitorName, visitorId, KSPictureToViewCtrl.this);
                            }
                        });
                    }
                } catch (Exception e) {
                    PrintInfoUtil.print("查看要显示的内容 ", e);
                } finally {
                    // Cleared whether or not the lookup succeeded, so a later click can start a
                    // new job.
                    running = false;
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * 刷新图片预览
     */
    public void refreshPictures(Long visitorId) {
        try {
            // Refreshes only when a viewer composite was recorded and is not disposed; any failure
            // is logged, not thrown.
            if(viewComposite != null && !viewComposite.isDisposed()){
                KSPictureToView.refresh(viewComposite, visitorId);
            }
        } catch(Exception e) {
            PrintInfoUtil.print("刷新当前浏览中访客图片", e);
        }
    }

}
