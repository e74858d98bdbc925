/*
 * Builds an abstract SWT window with an import tab and an export tab for Excel data, each backed
 * by a content composite shown one at a time through a StackLayout. The constructor runs the
 * subclass hook createShellContent and then initWindow, whose createBody makes the two tab
 * buttons; a tab's content is built lazily the first time showPanel reaches it. The OK button's
 * stored label (KS.VALUE) acts as the step state: saveOrUpate reads it to either start an import
 * (hiding the form, showing the step panel and calling startImport) or return to the form.
 * Progress and result methods queue their work on the UI thread with asyncExec, so a running
 * import or export can report from another thread. They find their widgets through keys stored on
 * importPanel or exportPanel. Subclasses supply the export form, the step body, the banner content
 * and the import, export and download actions.
 */
package cn.jalsavel.cs.excel;

import cn.jalsavel.cs.ui.KSFrame2015;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.widgets.KSArrowBtn;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * excel 导入（导出）
 */
public abstract class ExcelPublicShell extends KSFrame2015{

    /**
     * selectMode compares its type argument only against this value, so any other number,
     * MODE_EXPORT included, takes the export branch.
     */
    public static final int MODE_IMPORT = 1; //导入

    public static final int MODE_EXPORT = 2; //导出

    /**
     * createBody sets this to the logs folder, and setLogName appends a name plus ".log" to
     * whatever it holds, so the folder must be in place first; the "view log" link reads it when
     * clicked.
     */
    protected String logPath; //日志路径


    /**
     * Key under which createResultPanel stores the ProgressBar on its parent; getProgressBar reads
     * it back from importPanel or exportPanel.
     */
    public static final String PROGRESS_BAR_KEY = "proBar";     //进度条

    /**
     * Key for the label above the bar, read back by getProgressLabel in the same way as the bar
     * key.
     */
    public static final String PROGRESS_INFO_KEY = "proInfo";   //进度条上方的文字

    /**
     * Lower bound given to the bar in createResultPanel; setProgress passes its value through
     * unchanged, so callers report on this 0..100 scale.
     */
    public static final int PROGRESS_MIN = 0; //进度条的最小值

    public static final int PROGRESS_MAX = 100; //进度条的最大值

    /**
     * StackLayout parent; each tab's content composite is a child here, and showPanel picks the
     * one on top.
     */
    private Composite cardContainer;    //存放页签所代表的面板

    /**
     * Only its topControl is shown; showPanel assigns it and then lays out cardContainer.
     */
    private StackLayout cardLayout;     //面板布局

    /**
     * Tab whose content is the import form: selectMode switches here for MODE_IMPORT, and
     * showPanel builds createDiagramContent for it.
     */
    private Composite diagramTab;

    /**
     * Tab whose content is the export form built by createExportForm; selectMode switches here for
     * any mode other than MODE_IMPORT.
     */
    protected Composite codeTab;   //页签

    protected String currentTitle; //当前的标题

    /**
     * Null until the first switchTab; getProgressBar, getProgressLabel, refreshOkButton,
     * saveOrUpate and showResult all branch on which tab this is.
     */
    private Composite currentTab;              //当前的页签


    /*===============导出页签=============*/

    protected Composite exportFormPanel;     //下载填写信息面板

    /**
     * Not created here; selectMode and updateExportInfo read it, so the subclass's export form has
     * to assign it.
     */
    protected Combo exportBelongCombo;       //导出所属语言下拉框

    protected Combo exportLanguageCombo;     //导出语言下拉框

    /**
     * Export result panel; getProgressBar and getProgressLabel read their keys from it whenever
     * the export tab is current.
     */
    protected Composite exportPanel;         //下载模板内容面板

    protected Label hintLabel;               //上方名字的提示

    /**
     * saveOrUpate lays this out after swapping exportFormPanel and exportPanel visibility, so it
     * has to be their common ancestor.
     */
    protected Composite exportRoot;          //导出的最外层面板



    /*===============导入页签=============*/

    private Composite stepPanel;       //填写信息、导入结果面板，只能显示其中一项

    /**
     * saveOrUpate reads it trimmed; an empty value stops the import with an error prompt.
     */
    public Text filePathText;                //文件路径输入框

    protected KSArrowBtn browseButton;           //浏览按钮

    /**
     * Its visibility tells showPanel and saveOrUpate whether the import is at the form step or the
     * result step.
     */
    protected Composite importFormPanel;     //导入填写面板

    /**
     * Null until saveOrUpate starts the first import; it is created once and then reused, and
     * progress lookups on the import tab read it, so progress calls belong after that point.
     */
    protected Composite importPanel;         //导入结果面板

    /**
     * Filled by createImportForm; selectMode selects a belong id in it, and getImportBelongId
     * reads the id back from its item data.
     */
    public Combo importBelongCombo;      //自动应答导入所属语言下拉框

    /**
     * selectMode selects a language name in it, and getImportLanguage reads the name back from its
     * item data.
     */
    public Combo importLanguageCombo;    //自动应答导入语言下拉框

    /**
     * Assigned in createHeaderPanel before createImportForm calls bindListeners, which adds the
     * click listener that calls downloadTemplate.
     */
    private CLabel downloadLink;               //下载模板的超链接

    /**
     * Set true just before startImport. showResult clears it and sends the result to the import
     * panel even if the user has since moved to the export tab. updateExportInfo also clears it.
     */
    private boolean importRunning;             //导入已开始，结果尚未显示



    /**
     * The window is parented to the given composite's shell. createShellContent runs before
     * initWindow, so anything the subclass sets up there exists when createBody runs.
     */
    public ExcelPublicShell(Composite parent){
        super(parent.getShell(), SWT.NONE);
        maxButtonVisible = false; //不显示最大化按钮
        titleCentered = true;     //让标题居中
        this.createShellContent(this.getShell());
        // the frame's layout, which builds the body (createBody) under the title set above
        this.initWindow(this.getText());
    }

    @Override
    public void createBody(Composite parent) {
        // The body canvas spans the width with a fixed 30-pixel height.
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.heightHint = 30;
        bodyCanvas.setLayoutData(data);
        bodyCanvas.setBackground(swtResources.getColor(R.color_blue37));
        // setLogName later appends a file name to this folder path.
        logPath = FileUtil.getLogsPath() + "/imLogs/";


        // Created before cardContainer, which receives it as its layout further down.
        cardLayout = new StackLayout();

        Composite header = new Composite(parent, SWT.NONE);
        // The header's height comes from its background image, so the whole image shows behind the
        // tabs.
        Image headerImage = swtResources.getImage(R.code_card);
        GridData hgd = new GridData(GridData.FILL_HORIZONTAL);
        hgd.heightHint = headerImage.getBounds().height;
        header.setLayoutData(hgd);
        header.setBackgroundImage(headerImage);
        // Forces children to inherit the background, so the tab buttons draw over the header image
        // instead of covering it.
        header.setBackgroundMode(SWT.INHERIT_FORCE);

        // Two columns, one for each tab button created below.
        GridLayout layout = frameUtil.createGridLayout(2);
        layout.marginLeft = 15;
        layout.horizontalSpacing = 10;
        header.setLayout(layout);

        Composite lineComposite = new Composite(parent, SWT.NONE);
        lineComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        lineComposite.setLayout(frameUtil.createGridLayout(2));
        lineComposite.setBackground(swtResources.getColor(R.color_white));

        //存放页签对应的面板
        cardContainer = new Composite(parent, SWT.NONE);
        cardContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
        cardContainer.setLayout(cardLayout);

        // The import tab is added first and sits on the left. Both calls pass cardContainer, so
        // each tab gets its own empty content composite under KS.NAME, which showPanel depends on.
        diagramTab = createTabButton(header, Messages.ororder_diagram, cardContainer);
        codeTab = createTabButton(header, Messages.ororder_code, cardContainer);

        // Subclass hook; its controls go into the body below the card container.
        createContentArea(parent);

        this.addDefaultButtons(parent); //添加默认按钮

        // No tab is current yet, so refreshOkButton sets an empty label and enables the button;
        // the label is corrected once a tab is switched to.
        this.refreshOkButton();
    }



    /**
     * 选择面板，即导入或导出
     * @param type   1：导入   2：导出
     * @param belongId   公司ID
     * @param language   语言名字
     * @param title
     */
    public void selectMode(int type,Integer belongId,String language,String title){
        // Ends up holding the caption of the tab not being selected, so that caption can be forced
        // to white even if that tab was never current.
        CLabel label = null;
        currentTitle = title;
        // For example, type 1 selects the import tab and fills the import combos; type 2, or any
        // other value, selects the export tab.
        if (type == MODE_IMPORT) {
            this.switchTab(diagramTab);
            label = (CLabel)codeTab.getData("obj");
            // A null id leaves the combo's current selection unchanged.
            if(belongId!=null){
                frameUtil.selectComboItem(importBelongCombo,belongId);
            }
            // An empty language leaves the language combo unchanged.
            if(KSUtil.isNotEmpty(language)){
                frameUtil.selectComboItem(importLanguageCombo,language);
            }
        }
        else {
            this.switchTab(codeTab);
            label = (CLabel)diagramTab.getData("obj");
            if(belongId!=null){
                frameUtil.selectComboItem(exportBelongCombo,belongId);
            }
            if(KSUtil.isNotEmpty(language)){
                frameUtil.selectComboItem(exportLanguageCombo,language);
            }
        }
        // switchTab only whitens the tab that was current before, so this covers the other tab on
        // the first call.
        if(label!=null){
            label.setForeground(swtResources.getColor(R.color_white));
        }
    }

    /**
     * Called from createBody after the card container exists, with the same body parent.
     */
    public abstract void createContentArea(Composite parent);


    /**
     * 创建页签按钮
     */
    private Composite createTabButton(Composite header, String name, Composite parent) {
        // Each tab stores its parts under "left", "right", "obj" and KS.NAME; switchTab and
        // showPanel find them again by these keys.
        final Composite tab = new Composite(header, SWT.NONE);
        Image image = swtResources.getImage(R.excel_exportEnter);
        // Bottom-aligned in the header row, with a height matched to the unselected background
        // image.
        GridData gd = new GridData(GridData.FILL,GridData.END,false, true);
        gd.heightHint = image.getBounds().height;
        // Three columns: left cap image, caption, right cap image.
        tab.setLayout(frameUtil.createGridLayout(3));
        tab.setLayoutData(gd);
        tab.setBackgroundImage(image);

        Label left = projectGuiUtil.createLabel(tab,SWT.NONE);
        left.setImage(swtResources.getImage(R.excel_exportLeft));
        tab.setData("left", left);
        left.setLayoutData(new GridData(GridData.FILL,GridData.END,false, true));
        CLabel label = projectGuiUtil.createCLabel(tab,SWT.CENTER, name);
        label.setFont(swtResources.getBoldFont(FontResources.f10));
        tab.setData("obj", label);
        Label right = projectGuiUtil.createLabel(tab,SWT.NONE);
        right.setImage(swtResources.getImage(R.excel_exportRight));
        tab.setData("right", right);

        // Only the caption label listens, so clicks on the cap images or on the tab's own area do
        // not switch tabs.
        label.addMouseListener(new MouseClickListener(){

            public void mouseClick(MouseEvent e) {
                switchTab(tab);
            }
        });

        // With a null parent no content composite is stored, and showPanel would then get null
        // from KS.NAME.
        if(parent != null) {
            Composite content = new Composite(parent, SWT.NONE);
            content.setLayout(frameUtil.createGridLayout(1));
            tab.setData(KS.NAME, content);
        }
        return tab;
    }

    /**
     * 实现页签按钮切换
     */
    private void switchTab(Composite tab){
        // Selecting the tab that is already current does nothing, so showPanel does not run and
        // the OK button is not recomputed.
        if(tab == null || tab.equals(currentTab)) {
            return;
        }
        //取消当前页签的选中
        if(currentTab != null && !currentTab.isDisposed()){
            ((Label)currentTab.getData("left")).setImage(swtResources.getImage(R.excel_exportLeft));
            ((Label)currentTab.getData("right")).setImage(swtResources.getImage(R.excel_exportRight));
            // The previous tab gets back its unselected images and white text before currentTab
            // moves.
            currentTab.setForeground(swtResources.getColor(R.color_white));
            CLabel objLabel = (CLabel)currentTab.getData("obj");
            if(objLabel!=null){
                objLabel.setForeground(swtResources.getColor(R.color_white));
            }
            currentTab.setBackgroundImage(swtResources.getImage(R.excel_exportEnter));
        }
        //选中新页签
        currentTab = tab;
        // The new tab gets a black caption and the selected cap and centre images.
        CLabel objLabel2 = (CLabel)currentTab.getData("obj");
        if(objLabel2!=null){
            objLabel2.setForeground(swtResources.getColor(R.color_black));
        }
        ((Label)tab.getData("left")).setImage(swtResources.getImage(R.excel_importLeft));
        ((Label)tab.getData("right")).setImage(swtResources.getImage(R.excel_importRight));
        // currentTab is already updated at this point, so showPanel and any createInfoLabels call
        // during a first build see the new tab.
        tab.setBackgroundImage(swtResources.getImage(R.excel_importCentre));
        currentTab.setForeground(swtResources.getColor(R.color_black));
        //显示新页签对应的面板
        showPanel(tab);
    }

    /**
     * 显示标签对应的面板
     */
    private void showPanel(Composite tab){
        if(tab == null) {
            return;
        }
        // The content composite that createTabButton stored for this tab inside cardContainer.
        Composite navcontent = (Composite) tab.getData(KS.NAME);
        Control[] contents = navcontent.getChildren();
        // A tab's content is built only on the first visit, while its composite is still empty;
        // later visits reuse it.
        if(contents == null || contents.length < 1) {
            // Building the import content creates importFormPanel through createHeaderPanel and
            // createImportForm; the visibility check below needs it.
            if(diagramTab == tab){//导入按钮
                createDiagramContent(navcontent);
                setOkButton(Messages.base_loadin,true);
                navcontent.layout();
            }else if(codeTab == tab){//导出按钮
                createExportForm(navcontent);
                setOkButton(Messages.base_return,false);
                navcontent.layout();
            }
        }
        PrintInfoUtil.print("----------设置选中-------");
        // The OK label follows the visible step. On the import tab it is "load in" while the form
        // shows and an enabled "return" after that. On the export tab it is a disabled "return"
        // while the form shows and an enabled "return" once a result shows.
        if(diagramTab == tab) {   //导入
            //判断导入时的显示步骤
            if(importFormPanel.getVisible()){
                setOkButton(Messages.base_loadin,true);
            } else{
                setOkButton(Messages.base_return,true);
            }
        } else if(codeTab == tab){ //导出
            //判断导出时的显示步骤
            if(exportFormPanel.getVisible()){
                setOkButton(Messages.base_return,false);
            } else{
                setOkButton(Messages.base_return,true);
            }
        }
        // Only the topControl is drawn; the layout call applies the change.
        cardLayout.topControl = navcontent;
        cardContainer.layout();
    }


    /**
     * Called once, on the first visit to the export tab. It must create exportFormPanel, and the
     * export result panel that progress lookups read.
     */
    protected abstract void createExportForm(Composite parent);



    /**
     * 创建填写信息与广告横幅
     */
    private void createDiagramContent(Composite navcontent) {
        // Three columns: the form, a divider, and the banner.
        Composite main = new Composite(navcontent, SWT.NONE);
        main.setLayout(frameUtil.createGridLayout(3));
        main.setLayoutData(new GridData(GridData.FILL_BOTH));
        main.setBackground(swtResources.getColor(R.color_white));
        main.setBackgroundMode(SWT.INHERIT_FORCE);

        //创建填写信息
		Composite topComposite = new Composite(main, SWT.NONE);
		topComposite.setLayout(frameUtil.createGridLayout(1));
		topComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Builds the prompt strip and then stepPanel, which holds the import form.
		createHeaderPanel(topComposite);		

        //竖线
        Label line = projectGuiUtil.createLabel(main,262144);
        // The divider is 1 pixel wide and spans the full height.
        GridData lgd = new GridData(GridData.FILL_VERTICAL);
        lgd.widthHint = 1;
        line.setLayoutData(lgd);
        line.setBackgroundImage(swtResources.getImage(R.shImg_wordH));

        //创建广告banner
		Composite rightComposite = new Composite(main, SWT.NONE);
		// The banner column has a fixed width of 220, and the form column takes the rest.
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.widthHint = 220;
		rightComposite.setLayoutData(gd);
        GridLayout rightLayout = frameUtil.createGridLayout(1);
        rightLayout.marginBottom = 15;
		rightComposite.setLayout(rightLayout);
		rightComposite.setBackground(swtResources.getColor(R.color_white));
		rightComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		// The banner is built inside the right column; its bottom margin of 15 leaves a gap below
		// it.
		createBanner(rightComposite);
    }

    /**
     * 导入时的语言显示，如简体中文
     * @param parent
     */
    protected void createInfoLabels(Composite parent){
        // Builds caption rows whose value labels are stored on parent under "belong" and
        // "language". updateInfoLabels looks them up on the panel it is given, so that panel must
        // be the parent passed here.
        projectGuiUtil.createCLabel(parent, SWT.NONE, Messages.word_language+"：");

        Composite line = new Composite(parent,SWT.NONE);
        line.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout infoLayout = new GridLayout(2,false);
        infoLayout.marginLeft = 15;
        line.setLayout(infoLayout);

        // The caption wording is fixed when the labels are built, from the tab current at that
        // time: import wording on the import tab, export wording otherwise.
        if(currentTab == diagramTab){
            projectGuiUtil.createLabel(line, SWT.NONE, Messages.word_belongs + "：");
        }else{
            projectGuiUtil.createLabel(line, SWT.NONE, Messages.word_exbelongs + "：");
        }
        Label belongLabel = projectGuiUtil.createLabel(line);//业务所属
        belongLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        belongLabel.setForeground(swtResources.getColor(R.color_green00));
        parent.setData("belong",belongLabel);

        if(currentTab == diagramTab){
            projectGuiUtil.createLabel(line, SWT.NONE, Messages.word_limportlanguage + "：");
        }else{
            projectGuiUtil.createLabel(line, SWT.NONE, Messages.word_exlanguage + "：");
        }

        Label languageLabel = projectGuiUtil.createLabel(line);//语言
        languageLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        languageLabel.setForeground(swtResources.getSkinColor(R.color_green00));
        parent.setData("language",languageLabel);
    }

    /**
     * 根据语言，业务所属更新语言名称的描述
     * @param panel
     * @param belongCombo
     * @param languageCombo
     */
    private void updateInfoLabels(Composite panel, Combo belongCombo, Combo languageCombo){
        // With no usable belong combo, neither label is updated, not even the language one.
        if(belongCombo == null || belongCombo.isDisposed()) {
            return;
        }
        // A panel without a "belong" entry yields null here, so createInfoLabels must have run on
        // this panel.
        Label belongLabel = (Label)panel.getData("belong");//业务所属
        // Copies the combo's visible text, trimmed, not the id stored in its data.
        belongLabel.setText(belongCombo.getText().trim());

        // The language label is skipped on its own when only the language combo is missing or
        // disposed.
        if(languageCombo == null || languageCombo.isDisposed()) {
            return;
        }
        //语言
        Label languageLabel = (Label)panel.getData("language");
        languageLabel.setText(languageCombo.getText().trim());
    }


    /**
     * saveOrUpate calls this after it has made sure importPanel exists.
     */
    protected void updateImportInfo(){
        this.updateInfoLabels(importPanel, importBelongCombo, importLanguageCombo);
    }

    protected void updateExportInfo(){
        // Called as an export starts. An import that ended without a result (e.g. a file that
        // could not be parsed) must not draw this export's result onto the import panel.
        importRunning = false;
        // Copies the export combos' current text into the labels on exportPanel.
        this.updateInfoLabels(exportPanel, exportBelongCombo, exportLanguageCombo);
    }




    /**
     * 导入导出时用于显示成功、失败信息时的结果面板
     * @param parent
     */
    protected void createResultPanel(Composite parent){
        // Left block holding the result line and the log link, stored on parent under "succ" and
        // "desc" for the result and visibility methods.
        Composite left = new Composite(parent, SWT.NONE);
        left.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        left.setLayout(frameUtil.createGridLayout(1));

        Label successLabel = projectGuiUtil.createLabel(left);//导入成功 ，导入失败
        successLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        successLabel.setForeground(swtResources.getSkinColor(R.color_green00));
        parent.setData("succ", successLabel);

        GridData lg = new GridData(GridData.FILL_HORIZONTAL);
        lg.horizontalIndent = 20;
        lg.verticalIndent = 7;
        // Starts with empty text; showImportResult fills or blanks it depending on the outcome.
        Label catLogLabel = projectGuiUtil.createLabelLink(left, ""); //查看日志
        catLogLabel.setLayoutData(lg);
        parent.setData("desc", catLogLabel);
        // logPath is read at click time, so a later setLogName takes effect. Program.launch hands
        // the path to the operating system's default handler.
        catLogLabel.addMouseListener(new MouseAdapter(){
            public void mouseUp(MouseEvent e) {
                Program.launch(logPath);
            }
        });


        // Progress area: a caption label and the bar, stored on parent under the two progress
        // keys.
        Composite progressComposite = new Composite(parent, SWT.NONE);
        progressComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = new GridLayout(1, false);
        layout.marginLeft = 0;
        progressComposite.setLayout(layout);
        Label proInfo = projectGuiUtil.createLabel(progressComposite, SWT.NONE,Messages.base_processing);
        parent.setData(PROGRESS_INFO_KEY, proInfo);

        // Range 0..100 from the class constants, at a fixed size of 300 by 15.
        ProgressBar bar = new ProgressBar(progressComposite, SWT.SMOOTH | SWT.HORIZONTAL);
        bar.setMinimum(PROGRESS_MIN);
        bar.setMaximum(PROGRESS_MAX);
        bar.setLayoutData(new GridData(300, 15));
        parent.setData(PROGRESS_BAR_KEY, bar);
    }


    /**
     * 创建信息填写面板的头部
     * @param parent
     */
    private void createHeaderPanel(Composite parent) {
        // Prompt strip 44 pixels high, with three columns: prompt text, an empty filler, and the
        // template download link.
        Composite promptComposite = new Composite(parent, SWT.NONE);
        GridData promptGd = new GridData(GridData.FILL_HORIZONTAL);
        promptGd.heightHint = 44;
        promptComposite.setLayoutData(promptGd);
        promptComposite.setBackgroundImage(swtResources.getImage(R.code_title2));
        promptComposite.setBackgroundMode(SWT.INHERIT_FORCE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginTop = 3;
        layout.marginLeft = 10;
        promptComposite.setLayout(layout);
        //提示/字段说明
        projectGuiUtil.createCLabel(promptComposite, Messages.base_prompt + "：" + Messages.word_wordtitle, R.base_promptGif);
        // Empty label that fills the middle column between the prompt and the link.
        projectGuiUtil.createLabel(promptComposite);
        // Must be assigned before createImportForm runs, because bindListeners attaches its
        // listener only when this is non-null.
        downloadLink = projectGuiUtil.createCLabelLink(promptComposite, Messages.word_worddownload);//下载模版范本
        downloadLink.setImage(swtResources.getImage(R.base_ahead));

        // Holds both importFormPanel and, once an import starts, importPanel; saveOrUpate switches
        // between them by visibility.
        this.stepPanel = new KsEnableVisiblePanel(parent, SWT.NONE);
        stepPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
        stepPanel.setLayout(frameUtil.createGridLayout(1));
        // Builds the form inside stepPanel; saveOrUpate later adds importPanel beside it.
        this.createImportForm(stepPanel);
    }


    /**
     * 导入方式一：xls或者et格式
     * @param parent
     */
    protected void createImportForm(Composite parent){
        importFormPanel = new Composite(parent, SWT.NONE);
        GridLayout lo = new GridLayout(1, false);
        lo.marginLeft = 30;
        lo.marginTop = 20;
        importFormPanel.setLayout(lo);

        //语言
        projectGuiUtil.createCLabel(importFormPanel, SWT.NONE, Messages.word_language + "：");

        Composite composite = new Composite(importFormPanel, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        //两列：一个所属，一个语言
        GridLayout twoColumnLayout = new GridLayout(2, false);
        twoColumnLayout.marginLeft = 15;
        composite.setLayout(twoColumnLayout);

        //所属
        projectGuiUtil.createLabel(composite, SWT.NONE, Messages.word_belongs + "：");
        // Belong choices; getComboId later maps the selected index to an id stored in the combo's
        // data.
        importBelongCombo = frameUtil.createCustomerComboFull(composite, 1, Messages.base_company, false);
        ((GridData)importBelongCombo.getLayoutData()).widthHint = 160;
        importBelongCombo.setForeground(swtResources.getSkinColor(R.color_green00));


        //创建【语言】下拉框
        projectGuiUtil.createLabel(composite, SWT.NONE, Messages.word_limportlanguage + "：");
        // Language choices; getComboValue later maps the selected index to a name stored in the
        // combo's data.
        importLanguageCombo = frameUtil.createLanguageCombo(composite,null);
        ((GridData)importLanguageCombo.getLayoutData()).widthHint = 160;
        importLanguageCombo.setForeground(swtResources.getSkinColor(R.color_green00));
        //间隔
        this.frameUtil.addSpacer(importFormPanel, 40);

        CLabel gzCLabel = projectGuiUtil.createCLabel(importFormPanel, SWT.NONE, Messages.word_limporttitle + "：");
        GridData gzGd = new GridData();
        gzGd.horizontalSpan = 3;
        gzCLabel.setLayoutData(gzGd);

        Composite panel1 = new Composite(importFormPanel, SWT.NONE);
        panel1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout lo1 = new GridLayout(3, false);
        lo1.marginLeft = 15;
        panel1.setLayout(lo1);

        // Spans all three columns of panel1, so the path label, text field and browse button share
        // the next row.
        Label desc = projectGuiUtil.createLabel(panel1, SWT.NONE, Messages.word_wordpath );
        GridData descGd = new GridData(GridData.FILL_HORIZONTAL);
        descGd.horizontalSpan = 3;
        desc.setLayoutData(descGd);

        projectGuiUtil.createLabel(panel1, SWT.NONE, Messages.word_filepath + "：");
        // Fixed size of 209 by 15; the text can also be typed by hand, and saveOrUpate reads
        // whatever it holds.
        filePathText = new Text(panel1, SWT.BORDER);
        filePathText.setLayoutData(new GridData(209, 15));
        filePathText.setFont(swtResources.getFont(FontResources.f9,SWT.NONE));

        //创建浏览按钮
        browseButton = new KSArrowBtn(panel1, SWT.NONE);
        browseButton.setLabel(Messages.word_browse);
        // Opens a dialog that offers only .xls and .et files. A cancelled dialog returns null,
        // which fails the emptiness check and keeps the old path.
        browseButton.initImageWithFrames(R.widget_blueBtn, 5, new Listener() {
            public void handleEvent(Event event) {
                FileDialog fd = new FileDialog(ExcelPublicShell.this.getShell(), SWT.OPEN);
                fd.setFilterExtensions(new String[] { "*.xls","*.et" });
                String filePath = fd.open();
                if (KSUtil.isNotEmpty(filePath)) {
                    filePathText.setText(KSUtil.getString(filePath));
                }
            }
        });
        // Runs after downloadLink and browseButton both exist, so the identity checks in the
        // listener have real targets.
        this.bindListeners();
    }


    /**
     * 创建步骤面板
     * @param parent
     */
    protected Composite createStepPanel(Composite parent,Combo belongCombo,Combo languageCombo) {
        // Margins of 30 left and 20 top match the import form, so the result view lines up with
        // it.
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout lo = new GridLayout(1, false);
        lo.marginLeft = 30;
        lo.marginTop = 20;
        panel.setLayout(lo);
        panel.setLayoutData(new GridData(GridData.FILL_BOTH));

        //创建结果实施面板
        this.createStepBody(panel);
        // The caller stores the returned panel as importPanel, which the progress and result
        // methods then read.
        return panel;
    }


    /**
     * For the import tab, the body must put "succ", "desc" and the progress keys on this panel, as
     * createResultPanel does, because showImportResult and the progress lookups read them.
     */
    protected abstract void createStepBody(Composite panel);


    /**
     * 设置进度条上的文字
     * @param str
     */
    public void setProgressText2(final String str){
        // Queued on the UI thread, so it returns before the text changes. The label is looked up
        // when the runnable runs, so it goes to the tab current at that moment.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                Label proInfo = getProgressLabel();
                // Missing or disposed labels are skipped, so a late call after the window closes
                // does nothing.
                if(proInfo != null && !proInfo.isDisposed()) {
                    proInfo.setText(str);
                    PrintInfoUtil.print("========设置进度信息: " + str);
                }
            }
        });
    }

    /**
     * 设置进度条的值
     * @param value
     */
    public void setProgress(final int value){
        // The bar is looked up at run time, so with neither tab current there is no bar and
        // nothing happens.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                //根据面板来获取进度条
                ProgressBar bar = getProgressBar();
                if(bar != null && !bar.isDisposed()) {
                    bar.setSelection(value);
                }
            }
        });
    }

    /**
     *  设置进度信息与当前进度
     * @param proInfo
     */
    public void setProgressAndText(final int value,final String proInfo) {
        // Sets the bar and the text in one UI-thread task, so the two update together.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                ProgressBar bar = getProgressBar();
                if(bar != null && !bar.isDisposed()) {
                    bar.setSelection(value);
                }

                Label label = getProgressLabel();
                if(label != null && !label.isDisposed()) {
                    label.setText(proInfo);
                }
            }
        });
    }

    /**
     * 获取当前的进度条的百分比
     * @return
     */
    public int getProgress(){
        // Reads the widget directly without asyncExec, so it has to be called on the UI thread.
        ProgressBar bar = getProgressBar();
        if(bar != null && !bar.isDisposed()) {
            return bar.getSelection();
        }
        // Returns 0 when there is no bar, the same as a bar at its minimum.
        return 0;
    }

    /**
     * 根据导入导出面板显示情况来获取相应的进度条
     * @return
     */
    public ProgressBar getProgressBar() {
        ProgressBar bar = null;
        // The import tab reads importPanel, the export tab reads exportPanel, and with neither tab
        // current the result is null.
        if(diagramTab == currentTab) {
            bar = (ProgressBar)importPanel.getData(PROGRESS_BAR_KEY);
        } else if(codeTab == currentTab) {
            bar = (ProgressBar)exportPanel.getData(PROGRESS_BAR_KEY);
        }
        return bar;
    }

    /**
     * 根据面板来获取进度条显示的文字对象
     * @return
     */
    public Label getProgressLabel() {
        Label label = null;
        // Same tab dispatch as getProgressBar, for the caption above the bar.
        if(diagramTab == currentTab) {
            label = (Label)importPanel.getData(PROGRESS_INFO_KEY);
        } else if(codeTab == currentTab) {
            label = (Label)exportPanel.getData(PROGRESS_INFO_KEY);
        }
        return label;
    }

    /**
     * 显示/隐藏进度条信息
     * @param visible
     */
    public void setProgressVisible2(final boolean visible){
        // Shows or hides the bar and its caption together, queued on the UI thread.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                ProgressBar bar = getProgressBar();
                Label proInfo = getProgressLabel();
                if(bar != null && !bar.isDisposed()) {
                    bar.setVisible(visible);
                }
                if(proInfo != null && !proInfo.isDisposed()) {
                    proInfo.setVisible(visible);
                    // Re-lays out the progress area so a hidden caption frees its space.
                    proInfo.getParent().layout();
                }
            }
        });
    }
    /**
     * 设置导入/导出结果的可视化
     */
    public void setResultVisible(final boolean visible){
        // Like setProgressVisible2, but on the import tab it also toggles the result line and the
        // log link; on the export tab only the bar and caption change.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                ProgressBar bar = getProgressBar();
                Label proInfo = getProgressLabel();
                if(bar != null && !bar.isDisposed()) {
                    bar.setVisible(visible);
                }
                // The result labels are checked only for null, not for disposal, unlike the bar
                // and caption.
                if(diagramTab == currentTab) { //判断导入时的显示步骤
                    Label succ =  (Label)importPanel.getData("succ");
                    if(succ != null) {
                        succ.setVisible(visible);
                    }
                    Label desc =  (Label)importPanel.getData("desc");
                    if(desc != null) {
                        desc.setVisible(visible);
                    }
                }
                if(proInfo != null && !proInfo.isDisposed()) {
                    proInfo.setVisible(visible);
                    proInfo.getParent().layout();
                }
            }
        });
    }

    /**
     * 下载内容面板右方的广告横幅
     */
    private void createBanner(Composite rightComposite) {
        // Banner 160 pixels high with its own background image, placed at the top of the right
        // column.
        Composite bannerComposite = new Composite(rightComposite, SWT.NONE);
        GridData bgd = new GridData(GridData.FILL_HORIZONTAL);
        bgd.heightHint = 160;
        bannerComposite.setLayoutData(bgd);
        bannerComposite.setBackgroundImage(swtResources.getImage(R.industrial_rightback));
        bannerComposite.setBackgroundMode(SWT.INHERIT_FORCE);
        bannerComposite.setLayoutData(bgd);
        GridLayout layout = frameUtil.createGridLayout(1);
        layout.marginTop = 15;
        bannerComposite.setLayout(layout);

        Composite banner = new Composite(bannerComposite, SWT.NONE);
        GridData imgBgd = new GridData();
        Image headerImage = swtResources.getImage(R.industrial_hishu);
        // Sized to the image, so the region built from the same image matches the control's
        // bounds.
        imgBgd.widthHint = headerImage.getBounds().width;
        imgBgd.heightHint = headerImage.getBounds().height;
        banner.setLayoutData(imgBgd);
        // The banner's shape comes from the image through KSUtil.getRegion.
        Region region = KSUtil.getRegion(headerImage);
        banner.setRegion(region);
        region.dispose();
        banner.setBackgroundImage(headerImage);
        banner.setBackgroundMode(SWT.INHERIT_FORCE);
        GridLayout bannerLayout = frameUtil.createGridLayout(1);
        bannerLayout.marginLeft = 10;
        banner.setLayout(bannerLayout);

        // Title text in bold white over the banner image, vertically centred.
        CLabel updatesCLabel = projectGuiUtil.createCLabel(banner, SWT.NONE, Messages.code_rebecochishu);
        updatesCLabel.setFont(swtResources.getBoldFont(FontResources.f11));
        updatesCLabel.setForeground(swtResources.getColor(R.color_white));
        updatesCLabel.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, true));

        // The subclass adds its own content; it gets both the right column and the banner
        // composite.
        this.fillBanner(rightComposite,bannerComposite);
    }

    protected abstract void fillBanner(Composite p,Composite banner);

    /**
     * 创建一行代码如下：示意图、说明文字
     * @param parent,内容，显示的图片
     */
    protected Composite createStyledRow(Composite parent,String content,String image) {
        // A row with a top-aligned image in the first column and styled text in the second,
        // without horizontal spacing between them.
        Composite rowComposite = new Composite(parent,SWT.NONE);
        rowComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout ty = new GridLayout(2,false);
        ty.marginTop = 0;
        ty.marginLeft = 10;
        ty.marginRight = 14;
        ty.marginBottom = 0;
        ty.horizontalSpacing = 0;
        rowComposite.setLayout(ty);

        CLabel image_1 = projectGuiUtil.createCLabel(rowComposite,SWT.NONE);
        image_1.setImage(swtResources.getImage(image));
        image_1.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        // The text's top margin of 4 pulls its first line down to sit level with the image.
        projectGuiUtil.createStyledText(rowComposite, content, 3, 1).setTopMargin(4);
        return rowComposite;
    }


    protected void bindListeners(){
        // One listener that branches on e.widget; only downloadLink is registered with it here.
        MouseClickListener mcl = new MouseClickListener() {
            public void mouseClick(MouseEvent e) {
                Widget widget = e.widget;
                if(widget == browseButton) {
                    FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
                    fd.setFilterExtensions(new String[] { "*.xls","*.et" });
                    String filePath = fd.open();
                    if (KSUtil.isNotEmpty(filePath)) {
                        filePathText.setText(KSUtil.getString(filePath));
                    }
                }else if(widget == downloadLink){
                    downloadTemplate();
                }
            }

            public void mouseDown(MouseEvent e) {

            }
        };

        // downloadLink exists only after createHeaderPanel has run.
        if(downloadLink != null){
            downloadLink.addMouseListener(mcl);
        }

    }

    public void refreshOkButton(){
        // With no tab current the label is empty. Unlike showPanel, this enables the button on the
        // export tab too.
        String text = "";
        if(diagramTab == currentTab) { //导入按钮
            text = Messages.base_loadin;
        } else if(codeTab == currentTab) { //导出按钮
            text = Messages.base_return;
        }
        setOkButton(text,true);
    }

    /**
     * Runs inside the constructor before initWindow, so fields it sets are ready for createBody.
     */
    public abstract void createShellContent(Shell shell);

    public void setLogName(String importName,String exportName){
        // Needs the tabs, so it may only be called after construction. For example, a logPath of
        // ".../imLogs/" and an importName of "x" give ".../imLogs/x.log"; the two tab captions
        // become the given names.
        CLabel label = (CLabel)diagramTab.getData("obj");
        logPath = logPath + importName + ".log";
        label.setText(importName);


        CLabel label2 = (CLabel)codeTab.getData("obj");
        label2.setText(exportName);
    }

    protected void showResult(final Integer total, final Integer count) {
        // Queued so the worker thread can report. A started import goes to the import panel;
        // otherwise the tab current at run time decides. The OK button becomes an enabled
        // "return" when that tab is the current one.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // Routing example: an import is started and the user switches to export. The
                // result still goes to the import panel, and the OK button is left alone because
                // the import tab is not current.
                Composite target = currentTab;
                if(importRunning) {
                    target = diagramTab;
                    importRunning = false;
                }
                if(diagramTab == target) { //判断导入时的显示步骤
                    showImportResult(importPanel, total, count);
                }else if(codeTab == target) {
                    showExportResult(exportPanel, total, count);
                }
                if(target == currentTab) {
                    setOkButton(Messages.base_return, true);
                }
            }
        });
    }

    private void showImportResult(Composite parent,Integer total,Integer count){
        // Both labels are read from the panel's data and not checked for null, so the panel must
        // come from createResultPanel.
        final Label succ = (Label)parent.getData("succ");
        final Label desc = (Label)parent.getData("desc");
        // On this path count carries what Messages.getErrString receives, converted to a string,
        // so a null count becomes "null".
        if(total == null) { //总数为空说明解析出错
            succ.setText(Messages.getErrString(count + ""));
            succ.setForeground(swtResources.getColor(R.color_red));
            desc.setText("");
            succ.setVisible(true);
            desc.setVisible(true);
            // The log link is blanked and disabled on parse errors.
            desc.setEnabled(false);
            desc.getParent().layout();
        } else {
            // Failed rows equal total minus count. For example, total 10 and count 7 give 3
            // failures, and the link shows the error text with "3". Total 7 and count 7 give 0,
            // which shows the success text.
            int errorCount = KSUtil.getInt(total) - KSUtil.getInt(count);
            StringBuffer buffer = new StringBuffer();
            String tiao = Messages.base_tiao;
            buffer.append(Messages.base_loadinnum+"：").append(Messages.base_hasloadin).append("【" + count+ "】").append(tiao).append("，")
                    .append(Messages.base_noloadin).append("【" + errorCount + "】").append(tiao);
            succ.setText(buffer.toString());
            succ.setForeground(swtResources.getSkinColor(R.color_green00));
            desc.setVisible(true);
            succ.setVisible(true);
            desc.getParent().layout();
            // Re-enabled here, so a parse error on an earlier run does not leave the link
            // disabled.
            desc.setEnabled(true);
            if(errorCount == 0) {
                desc.setText(Messages.base_loadinsuccess);
            } else {
                desc.setText(KSUtil.getPromptingString(Messages.base_loadinerror, errorCount + ""));
            }
        }
    }

    private void showExportResult(Composite parent,Integer total,Integer count){
        Label desc = (Label) parent.getData("desc");
        // On the export result, the link is always disabled.
        if(desc != null && !desc.isDisposed()) {
            desc.setEnabled(false);
        }
        // Computed before the branch, but only the non-null total branch uses it.
        int errorCount = KSUtil.getInt(total) - KSUtil.getInt(count);
        Label succ = (Label) parent.getData("succ");
        // Unlike the import result, only the text and colour change here; visibility and layout
        // are left to the callers.
        if(total == null) { //总数为空说明解析出错
            succ.setText(Messages.getErrString(count + ""));
            succ.setForeground(swtResources.getColor(R.color_red));
        } else {
            StringBuffer buffer = new StringBuffer();
            String tiao =	Messages.base_tiao;
            buffer.append(Messages.base_loadoutnum+"：").append(Messages.base_hasloadout).append("【" + count+ "】").append(tiao).append("，")
                    .append(Messages.base_noloadout).append("【" + errorCount + "】").append(tiao);
            succ.setText(buffer.toString());
            succ.setForeground(swtResources.getColor(R.color_green00));
        }
    }

    @Override
    public boolean saveOrUpate(){
        // The label that setOkButton saved is the step state; the import branch dispatches on it.
        String text = (String) okButton.getData(KS.VALUE);
        if(diagramTab == currentTab) { //导入按钮
            String filePath = this.filePathText.getText().trim();
            if(Messages.base_loadin.equals(text)) {
                // With an empty path, an error prompt is shown and the view stays on the form.
                if(KSUtil.isEmpty(filePath)) {
                    KSPromptDialog.showErrorShort(getShell(), Messages.word_nofilepath);
                } else {
                    importFormPanel.setVisible(false);
                    //改变按钮描述
                    if(importPanel == null || importPanel.isDisposed()) {
                        importPanel = this.createStepPanel(stepPanel,importBelongCombo,importLanguageCombo);
                    }
                    this.updateImportInfo();
                    importPanel.setVisible(true);
                    importPanel.getParent().layout();
                    stepPanel.layout();
                    // Set before startImport, so a showResult queued by the import finds the flag
                    // set.
                    importRunning = true;
                    startImport(filePath);
                }
            }else if(Messages.base_return.equals(text)){
                // "Return" swaps back to the form and restores the "load in" label.
                importFormPanel.setVisible(true);
                importPanel.setVisible(false);
                stepPanel.layout();
                setOkButton(Messages.base_loadin,true);
            }
            stepPanel.layout();
        } else if(codeTab == currentTab) { //导出按钮
            // On the export tab any click goes back to the form with a disabled "return", and the
            // previous result text is cleared.
            setOkButton(Messages.base_return,false);
            exportFormPanel.setVisible(true);
            exportPanel.setVisible(false);
            exportRoot.layout();
            Label succ = (Label) exportPanel.getData("succ");
            succ.setText("");
        }
        // Returns true on every path, including an empty file path.
        return true;
    }

    protected void setOkButton(String text,boolean enabled){
        PrintInfoUtil.print(" 设置OK按钮的描述:   " + enabled + "  " + text);
        // Calls made before the default buttons exist are ignored.
        if(okButton==null || okButton.isDisposed()){
            return ;
        }
        okButton.setLabel(text);
        // Stored so saveOrUpate can read the current step back from the button.
        okButton.setData(KS.VALUE, text);
        okButton.setEnabled(enabled);
        // An enabled button gets black text and the normal state; a disabled one gets gray text.
        if(enabled){ //不能点击则使用灰色字体
            okButton.setForeground(swtResources.getColor(R.color_black));
            okButton.setState(SWT.NORMAL);
        }else{
            okButton.setForeground(swtResources.getColor(R.color_gray6));
            okButton.setState(4);
        }
    }

    public Integer getImportBelongId(){
        return this.getComboId(importBelongCombo);
    }
    public Integer getExportBelongId(){
        return this.getComboId(exportBelongCombo);
    }

    /**
     * 获取所属的ID，如果获取不到返回null
     * @return
     */
    public Integer getComboId(Combo combo){
        // The id sits in the combo's data under the index as a string, for example index 2 under
        // key "2". No selection (-1) gives null.
        int selectionIndex = combo.getSelectionIndex();
        PrintInfoUtil.print("==========index: " + selectionIndex);
        Integer id = null;
        try{
            if(selectionIndex >= 0){
                id = NumberUtils.object2Integer(combo.getData(selectionIndex + ""));
            }
        }catch(Exception e){
            PrintInfoUtil.print(e);
        }
        return id;
    }

    /**
     * 获取导入选中本的语言值，获取不到则返回null
     * @return
     */
    public String getImportLanguage(){
        return this.getComboValue(importLanguageCombo);
    }

    /**
     * 获取导出选中本的语言值，获取不到则返回null
     * @return
     */
    public String getExportLanguage(){
        return this.getComboValue(exportLanguageCombo);
    }

    /**
     * 获取本选中本的语言名字，获取不到则返回null
     * @return
     */
    public String getComboValue(Combo combo){
        // Returns the name stored in data under the index string, not the visible item text. A
        // null combo or a non-String value throws inside the try, so the result is null.
        String languageName = null;
        try{
            PrintInfoUtil.print("combo:" + combo);
            int index = combo.getSelectionIndex();
            if(index >= 0){
                languageName = (String) combo.getData(index + "");
            }
        }catch(Exception e){
            PrintInfoUtil.print("导入导出   获得当前选中的语言 ",e);
        }
        return languageName;
    }

    /**
     * 设置按钮的可用状态
     */
    public void setButtonEnabled(final boolean enabled){
        // Queued on the UI thread. Any exception, for example from a missing close button, is
        // logged and swallowed.
        Display.getDefault().asyncExec(new Runnable(){
            public void run() {
                try {
                    if(enabled) {
                        closeActionButton.setState(SWT.NORMAL);
                    } else {
                        closeActionButton.setState(4);
                    }
                    closeActionButton.setEnabled(enabled);
                } catch (Exception e) {
                    PrintInfoUtil.print(e);
                }
            }
        });
    }

    /**
     * 开始导出
     */
    public abstract void startExport(String path);

    /**
     * 开始导入
     */
    public abstract void startImport(String path);

    /**
     * 下载模板
     */
    public abstract void downloadTemplate();
}
