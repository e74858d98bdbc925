/*
 * Builds one cell of a simulated table row: every constructor routes through the index
 * constructor, which sets a GridData and registers the cell with the row through insertCell,
 * appending when no index is given. The fullest constructor then adds an optional check button, an
 * optional image label and a KsCLabel for the text. In link mode the text label shows a hand
 * cursor on hover and, on click, passes the text to SWTUtil.programLaunchByIE. Layout data is
 * always a GridData forced to fill vertically.
 */
package cn.jalsavel.cs.view;

import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.frame.ResourceInterface;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KsCLabel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.KSRName;
import cn.jalsavel.resource.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * 模拟表格单元格
 * 
 * @Class Name KsTableItemCell
 */
public class KsTableItemCell extends Composite implements ResourceInterface{
	/**
	 * Created only when the style includes SWT.CHECK.
	 */
	Button checkButton;
	/**
	 * Stays null unless text or an image was given; setText and setImage then do nothing.
	 */
	protected CLabel textLabel;
	
	public KsTableItemCell(KsTableItem item, int style) {
		// The index defaults to the current cell count, so the cell is appended.
		this(item, style, item.getCellCount());
	}
	
	public KsTableItemCell(KsTableItem item,String text){
	    this(item, SWT.NONE, item.getCellCount(),text,null,false);
	}

	public KsTableItemCell(KsTableItem item,int style, String text) {
        this(item, style, item.getCellCount(),text,null,false);
    }
	public KsTableItemCell(KsTableItem item,int style, String text,boolean isLink) {
	    this(item, style, item.getCellCount(),text,null,isLink);
	}
	public KsTableItemCell(KsTableItem item,int style, Image image) {
        this(item, style, item.getCellCount(),null,image,false);
    }
	public KsTableItemCell(KsTableItem item,int style, int index) {
		super(item, style);
		setLayout(KSTable.createIndentedLayout(2));
		applyGridData(new GridData());
		item.insertCell(this, index);
	}
	
	public KsTableItemCell(KsTableItem item,int style, int index, String text) {
        this(item, style, index, text,null,false);
    }

	public KsTableItemCell(KsTableItem item,int style, int index, Image image) {
		this(item, style, index, null,image,false);
	}

	public KsTableItemCell(KsTableItem item,int style, String text, Image image) {
        this(item, style,item.getCellCount(),text,image,false);
    }

	public KsTableItemCell(KsTableItem item,int style, int index, String text, Image image,boolean isLink) {
		this(item, style, index);
		// Replaces the layout the index constructor set.
		setLayout(KSTable.createIndentedLayout(3));
		if ((style & SWT.CHECK) != 0) {
			checkButton = new Button(this, SWT.CHECK);
			checkButton.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
		}
		if (text != null || image != null) {
			if (image != null) {
				Label label=new Label(this, SWT.NONE);
				label.setImage(image);
				label.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
			}
			this.textLabel = new KsCLabel(this, SWT.NONE);
			this.textLabel.setFont(swtResources.getFont(FontResources.f9, SWT.NORMAL));
			if(text!=null){
			    // The tooltip keeps the original text while the label shows each CR and LF as a
			    // space, for example "a\r\nb" displays as "a  b" with two spaces.
			    textLabel.setToolTipText(text);
			    text=text.replaceAll("\n|\r"," ");//去掉回车换行
			    this.textLabel.setText(text);
			}
			// Final copy of the flattened text for the click listener, so the launched value also
			// has its line breaks replaced.
			final String labelText=text;
			if(isLink && KSUtil.isNotEmpty(text)){
			    this.textLabel.setForeground(SWTResourceManager.getInstance().getColor(KSRName.getInstance().color_black03));
			    this.textLabel.addMouseTrackListener(new MouseTrackAdapter() {
                    public void mouseEnter(MouseEvent e) {
                        // An exception while changing the cursor is printed instead of propagating
                        // out of the mouse handler.
                        try{
                            ((Control)e.widget).setCursor(SWTResourceManager.getInstance().getCursor(KS.HAND));
                        }catch(Exception ex){
                            PrintInfoUtil.print(ex);
                        }
                    }
                    public void mouseExit(MouseEvent e) {
                        try{
                            ((Control)e.widget).setCursor(null);
                        }catch(Exception ex){
                            PrintInfoUtil.print(ex);
                        }
                    }
                });
			    textLabel.addMouseListener(new MouseClickListener() {
                    @Override
                    public void mouseClick(MouseEvent e) {
                        SWTUtil.programLaunchByIE(labelText);
                    }
                });
			}
			GridData data = new GridData(SWT.FILL, 2, true, true);
			this.textLabel.setLayoutData(data);
		}
	}

	private void applyGridData(GridData gridData) {
		// Any GridData passed in, including the constructor's, is forced to fill vertically; null
		// passes through unchanged.
		if(gridData!=null)
			gridData.verticalAlignment=SWT.FILL;
		super.setLayoutData(gridData);
	}

	@Override
	public void setLayoutData(Object layoutData) {
		// Callers must pass a GridData or null, because any other layout data fails the cast.
		applyGridData((GridData) layoutData);
	}

	public GridData getGridData() {
		return (GridData) super.getLayoutData();
	}

	@Override
	public Control[] getChildren() {
		List<Control> visableControls = new ArrayList<Control>();
		for (Control control : super.getChildren()) {
			if (control.getVisible()) {
				// The check button is moved to index 0 while other visible controls keep their
				// order; hidden controls are left out.
				if (checkButton != null && checkButton.equals(control))
					visableControls.add(0, control);	//复选框放在最前
				else
					visableControls.add(control);
			}
		}
		return visableControls.toArray(new Control[visableControls.size()]);
	}

	public void setText(String text){
		if (text != null && this.textLabel != null && !this.textLabel.isDisposed()) {
			// Compares with the trimmed current text, so "abc" over "abc " is skipped; null input
			// or a missing or disposed label is ignored, and unlike the constructor this does not
			// replace line breaks.
			if (!text.equals(this.textLabel.getText().trim())) {		//text不为空且与原有内容不符时更新内容
				this.textLabel.setText(text);
				layout();							//刷新显示
			}
		}
	}

	public void setImage(Image image){
		// A null image is ignored, so this cannot clear an existing image.
		if (image != null&&this.textLabel!=null&&!this.textLabel.isDisposed()) {
			this.textLabel.setImage(image);
			layout();
		}
	}
	
	public CLabel getTextLabel() {								//返回文本框
		return textLabel;
	}

	public Button getCheckButton() {								//返回选择按钮
		return checkButton;
	}

	@Override
	public Object getLayoutData() {
		return getGridData();
	}
}
