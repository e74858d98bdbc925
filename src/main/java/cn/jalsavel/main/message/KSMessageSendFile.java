/*
 * Builds the send-file strip of the chat window in one row (a label, a path box, a browse button
 * and a send button) and styles it for the current skin. chooseFile lets the user pick a file and
 * checks its size against the message controller's limit; only then does it fill the path and
 * enable send. sendCurrent clears the box, disables send again and delivers the path either as an
 * image-tag message or as a file message, depending on the file type and the visitor's source. The
 * widgets exist only after onRefresh has run.
 */
package cn.jalsavel.main.message;

import cn.jalsavel.constant.PcConstant;
import cn.jalsavel.cs.util.KSKey;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.frame.ResourceUiInterface;
import cn.jalsavel.frame.widgets.KSPanel;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.base.BaseVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

public class KSMessageSendFile extends KSPanel {

    private Text fileText;
    private Button sendButton;
    private Button browseButton;

    /**
     * Set in onRefresh and read by the paint listener to choose the top border colour.
     */
    private boolean whiteSkin = false;

    public KSMessageSendFile(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    public void onRefresh(){
        /** 判断皮肤 */
        String mainver = myDao.getBaseConfigValue("mainver");
        // White skin when the base config mainver equals DIRSIR or the active skin is the flat
        // default; otherwise the light blue background is used.
        if(PcConstant.KSMIANVER.DIRSIR.name().equals(mainver) || KSKey.FLATSKIN.ksDefault.getType().equals(SWTResourceManager.SKIN_NAME)){
            whiteSkin = true;
            this.setBackground(swtResources.getColor(R.color_white));
        } else {
            whiteSkin = false;
            this.setBackground(swtResources.getColor(R.color_bluee6));
        }
        this.setBackgroundMode(SWT.INHERIT_FORCE);
        // Draws a two-pixel top edge, a skin-coloured line at y 0 and a white line at y 1. It then
        // restores the GC's foreground so later painting is not affected.
        this.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                Rectangle rect = getClientArea();
                Color saveColor = gc.getForeground();
                if(whiteSkin){
                    gc.setForeground(swtResources.getColor(ResourceUiInterface.SKINR.mainColor_sashForm));
                } else {
                    gc.setForeground(swtResources.getColor(R.color_bluebd));
                }
                gc.drawLine(0, 0, rect.width, 0);
                gc.setForeground(swtResources.getColor(R.color_white));
                gc.drawLine(0, 1, rect.width, 1);
                gc.setForeground(saveColor);
            }
        });
        
        // Four columns for the label, path box, browse and send buttons; only the path box takes
        // extra width.
        GridLayout gridLayout = new GridLayout(4, false);
        this.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        this.setLayout(gridLayout);
        projectGuiUtil.createLabel(this,SWT.NONE, Messages.file_send_file);
        
        GridData gd = new GridData(SWT.FILL,SWT.CENTER,true,false);
        this.fileText = projectGuiUtil.createText(this,SWT.BORDER);
        this.fileText.setLayoutData(gd);
        this.fileText.setBackground(swtResources.getColor(R.color_white));
        
        this.browseButton = projectGuiUtil.createButton(this,SWT.PUSH);
        this.browseButton.setText(Messages.file_browsing);
        this.browseButton.setToolTipText(Messages.file_send_desc);
        
        this.sendButton = projectGuiUtil.createButton(this,SWT.PUSH);
        this.sendButton.setText(Messages.base_send);
        // Send stays disabled until chooseFile accepts a file within the size limit.
        this.sendButton.setEnabled(false);
        
        this.addListeners();
    }

    private void addListeners() {
        this.browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                KSMessageSendFile.this.chooseFile();
            }
        });
        
        this.sendButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                KSMessageSendFile.this.sendCurrent();
            }
        });
        
    }

    public void sendCurrent() {
        String filePath = this.fileText.getText().trim();


        MainCtrl.getInstance().getMainShell().getKsMessage().handleCharInput('S');
        // The path box is cleared and send disabled before dispatch, so send cannot be clicked
        // again until a new file is chosen.
        this.fileText.setText("");
		this.sendButton.setEnabled(false);
        MessageCtrl messageController = MainCtrl.getInstance().getMessageCtrl();

		// localVisitor may be null; the condition below checks for null before reading the base
		// source type.
		TdVisitorInfoForm localVisitor = messageController.localMemoryService.getVisitorInfo(messageController.getRecId2(),false);
        // Images, Baidu visitors and visitors whose base source type is 16 receive the path as an
        // img tag with height 210. Everything else goes through sendFileMessage. If the file is
        // not an image and the visitor is not Baidu, a null localVisitor goes through sendFileMessage.
        if(isImageFile(filePath) || messageController.isVisiterInfoBaidu(localVisitor) || (localVisitor != null && NumberUtils.isEqualsInt(localVisitor.getBaseSourceType(), 16))){//图片或百度来源的顾客以img标签发送
        	messageController.sendMessageToVisitor("<img src=\""+filePath+"\" border=\"0\" onload=\"imgRefreshSize(this)\" onerror=\"reloadImg(this);\" height=\"210\">");
        }else{
        	messageController.sendFileMessage(null, filePath, "");
        }
    		
    }
    
    /**
     * Matches by substring, not by ending: the lower-cased name of "Photo.PNG" contains ".png",
     * and so does "a.png.txt", so both count as images; "a.jpeg" matches both ".jpe" and ".jpeg".
     * Only the last path element is checked, so a directory named x.jpg does not count.
     */
    private boolean isImageFile(String filePath){
    	List<String> imageSuffix = new ArrayList<String>();
    	imageSuffix.add(".jpg");
    	imageSuffix.add(".jpeg");
    	imageSuffix.add(".jpe");
    	imageSuffix.add(".gif");
    	imageSuffix.add(".png");
    	imageSuffix.add(".bmp");
    	imageSuffix.add(".ico");
    	
    	String fileName = new File(filePath).getName();
    	//文件中包含图片的后缀  则表示为图片
    	for (String imgSuffix : imageSuffix) {
    		if(fileName.toLowerCase().contains(imgSuffix)){
    			return true;
    		}
		}
    	return false;
    }

    public void chooseFile() {
        FileDialog fileDia = new FileDialog(getShell(), SWT.OPEN);

        MessageCtrl messageController = MainCtrl.getInstance().getMessageCtrl();
        Long recId2 = messageController.getRecId2();
        // Uses the visitor record from the local memory service when there is one, otherwise the
        // last visitor-list entry for the same recId2.
        BaseVisitorInfoForm vVisitorInfoForm = Optional.<BaseVisitorInfoForm>ofNullable(messageController.localMemoryService.getVisitorInfo(messageController.getRecId2(),false)).orElse(messageController.getLastVListInfo(recId2));
        if(messageController.isVisiterInfoBaidu(vVisitorInfoForm) || messageController.isVisiterInfoThirt(vVisitorInfoForm)){//百度或第三方进来  可过滤图片格式
        	// The first filter combines five image types and the others each allow one type. For
        	// other visitors no filter is set.
        	fileDia.setFilterExtensions(new String[]{"*.jpg;*.jpeg;*.gif;*.png;*.bmp","*.jpg","*.jpeg","*.gif","*.png","*.bmp"});//排除其他格式
        }
        // open returns null when the user cancels, and then nothing changes.
        String selFile = fileDia.open();
         if(selFile !=null ){
            // The limit is getAllowFileSize() in megabytes: 10 gives 10*1024*1024 = 10485760 bytes. The
            // product is computed as an int, so the check holds only for values below 2048.
            Integer max = MainCtrl.getInstance().getMessageCtrl().getAllowFileSize();
            try{
                File f = new File(selFile);
                if(f.length() > max*1024*1024){
                    throw new Exception();
                }
                this.fileText.setText(selFile);
	            this.sendButton.setEnabled(true);
            }catch(Exception e){
                // Shown when the file is too large or anything else in this block fails; the path
                // box and send button keep their previous state.
                KSPromptDialog.showErrorShort(this.getShell(),KSUtil.getPromptingString(Messages.error_fsize, String.valueOf(max)+"M"));
            }
        }
    }

    public Button getSendButton() {
        return sendButton;
    }

    public Text getFileText() {
        return fileText;
    }
}
