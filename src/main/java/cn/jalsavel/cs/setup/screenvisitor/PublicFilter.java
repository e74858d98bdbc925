/*
 * Lays out a filter settings page as a header row above a vertically scrolling body, and leaves
 * the body's content to subclasses through createBody. buildFields builds the header before the
 * body, so headerLabel already exists when a subclass calls setHeaderText from createBody. The
 * modify listener is bound to the whole fields composite only after createBody returns, so it
 * covers the controls the subclass added.
 */
package cn.jalsavel.cs.setup.screenvisitor;

import cn.jalsavel.cs.setup.SetDataBaseImpl;
import cn.jalsavel.frame.widgets.KSScrollComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class PublicFilter extends SetDataBaseImpl{
	
	/**
	 * Assigned only in createHeader2, so it is null until the header is built; setHeaderText
	 * checks for that.
	 */
	protected Label headerLabel;

	protected PublicFilter(Composite parentComposite) {
		super(parentComposite);
	}

	@Override
	public void buildFields(Composite parentComposite) {
		Composite fieldsComposite = new Composite(parentComposite, SWT.NONE);
		fieldsComposite.setLayout(new GridLayout(1, false));
		
		// The header has to exist before createBody runs, because subclasses write to headerLabel
		// from inside createBody.
		createHeader2(fieldsComposite);
		
		Composite bodyComposite = new Composite(fieldsComposite, SWT.NONE);
		bodyComposite.setLayout(new FillLayout());
		bodyComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		KSScrollComposite ksc = new KSScrollComposite(bodyComposite, SWT.NONE, SWT.V_SCROLL);
		Composite body = ksc.getContent();
		GridLayout gl_b = frameUtil.createGridLayout(1);
	    gl_b.marginRight = 30;
		body.setLayout(gl_b);
		body.setLayoutData(new GridData(GridData.FILL_BOTH));
		createBody(body);
		
		// Bound last so that every control created by createBody is already in the tree of
		// composites.
		bindModifyListener(fieldsComposite);
	}
	
	public abstract void createBody(Composite body);
	
	protected void createHeader2(Composite parentComposite){
		Composite headerComposite = new Composite(parentComposite, SWT.NONE);
		GridLayout headerlayout = frameUtil.createGridLayout(3);
		headerlayout.marginLeft = 10;
		headerlayout.marginRight = 33;
		headerlayout.marginTop = 0;
		headerlayout.marginBottom = 10;
		headerComposite.setLayout(headerlayout);
		headerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		headerLabel = projectGuiUtil.createLabel(headerComposite);
		GridData xex = new GridData();
		// The label takes two of the three grid columns, which leaves the third column for the
		// right-aligned icon.
		xex.horizontalSpan = 2;
		headerLabel.setLayoutData(xex);
		
		iconLabel = projectGuiUtil.createLabel(headerComposite, SWT.RIGHT, "");
		GridData rr = new GridData(GridData.FILL_HORIZONTAL);
		rr.verticalSpan = 1;
		rr.horizontalAlignment = SWT.RIGHT;
        iconLabel.setLayoutData(rr);
        iconLabel.setImage(swtResources.getImage(R.hiccup_filter));
	    
		// onSetup runs only once both header labels exist.
		onSetup();
	}
	
	/**
	 * Only desc is shown, and title is ignored. A null desc, or a label that is missing or
	 * disposed, leaves the header unchanged.
	 */
	protected void setHeaderText(String title, String desc){
		if(desc!=null && headerLabel!=null && !headerLabel.isDisposed()){
			headerLabel.setText(desc);
			headerLabel.setForeground(swtResources.getColor(R.color_gray8));
		}
		
	}
	
	/**
	 * Stores the name under the "name" data key. Null or disposed controls are skipped.
	 */
	protected void setControlName(Control control,String controlName){
		if(control!=null && !control.isDisposed()){
			control.setData("name", controlName);
		}
	}
}
