package cn.jalsavel.cs.setup.phonecode;

import cn.jalsavel.cs.bean.FtpFile;
import cn.jalsavel.cs.setup.generatecode.GenerateCodeShell;
import cn.jalsavel.cs.util.ErrorUtil;
import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommandImpl;
import cn.jalsavel.frame.exception.KsValidateException;
import cn.jalsavel.frame.listener.MouseClickListener;
import cn.jalsavel.frame.validate.KSValidateDialog;
import cn.jalsavel.frame.widgets.ImageViewer;
import cn.jalsavel.frame.widgets.KSButtonAuto;
import cn.jalsavel.frame.widgets.KSConfirmDialog;
import cn.jalsavel.frame.widgets.KSConfirmUserButtonDialog;
import cn.jalsavel.frame.widgets.KSPromptDialog;
import cn.jalsavel.frame.widgets.KsEnableVisiblePanel;
import cn.jalsavel.resource.FontResources;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.resource.SWTResourceManager;
import cn.jalsavel.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import sun.net.ftp.FtpClient;

public class PhoneCodeAuto2018 extends PhoneCodeAutoPublic {
  private GenerateCodeShell generateCodeShell;
  private boolean working;
  private Label localTipLabel;
  private Composite localTipPanel;
  private StackLayout pageLayout;
  private Composite pageContainer;
  private Button localModeButton;
  private Composite defaultPage;
  private Composite localPage;
  private Composite lastLocalPage;
  private DefaultMutableTreeNode localRootNode;
  private Composite ftpTipPage;
  private Composite ftpTreePage;
  private Composite lastFtpPage;
  private DefaultMutableTreeNode ftpRootNode;
  private Composite localResultPage;
  private Composite ftpResultPage;
  private KSButtonAuto addFileButton;
  private KSButtonAuto addFolderButton;
  private KSButtonAuto ftpSendButton;

  private Tree localTree;
  private Tree ftpTree;
  private Collection<String> filterSuffixSet;
  private String charsetName = "GBK";

  private String[] localFilterPatterns;
  private String[] localFileSuffixes;
  private List<String> filterSuffixList;
  private Image closedFolderImage;
  private Image openFolderImage;
  private Image fileImage;
  private Composite progressCanvas;
  private Label checkResultLabel;
  private FtpClient ftpClient;
  private String ftpHost;
  private Integer ftpPort;
  private String ftpUser;
  private String ftpPassword;
  /**
   * 记时器
   */
  private TimeRunner timeRunner = new TimeRunner();
  private ImageViewer loadingViewer;
  private boolean scanning; /* 扫描中 */
  private Text ftpAddressText;
  private Text ftpUserText;
  private Text ftpPasswordText;
  private BufferedWriter logWriter;
  private File backLogFile;

  /** 插入代码码标记 **/
  private String insertMarker;

  private DownloadRunner downloadRunner = new DownloadRunner();
  private boolean downloading;

  public PhoneCodeAuto2018(GenerateCodeShell generateCodeShell, Composite parent, int style) {
    this.generateCodeShell = generateCodeShell;
    generateCodeShell.setAutoPublisher(this);
    // 初始化gui
    initView(parent);
  }

  public void initView(Composite rightPanel) {
    closedFolderImage = swtResources.getImage(R.shImg_wordClose);
    openFolderImage = swtResources.getImage(R.shImg_wordOpen);
    fileImage = swtResources.getImage(R.code_html);

    rightPanel.setBackground(swtResources.getColor(R.color_white));
    rightPanel.setBackgroundMode(SWT.INHERIT_FORCE);

    localFilterPatterns = new String[] {"*.html", "*.htm", "*.xml", "*.xhtml", "*.php", "*.jsp", "*.asp", "*.aspx", "*.shtml", "*.rhtml", "*.tpl", "*.txt", "*.pl", "*.py", "*.cgi"};
    localFileSuffixes = new String[] {".html", ".htm", ".xml", ".xhtml", ".php", ".jsp", ".asp", ".aspx", ".shtml", ".rhtml", ".tpl", ".txt", ".pl", ".py", ".cgi"};
    filterSuffixList = new ArrayList<String>();
    filterSuffixList.add(".html");
    filterSuffixList.add(".htm");
    filterSuffixList.add(".php");
    filterSuffixList.add(".asp");

    filterSuffixSet = new HashSet<String>();
    filterSuffixSet.add(".html");
    filterSuffixSet.add(".htm");
    filterSuffixSet.add(".php");
    filterSuffixSet.add(".asp");

    // 提示板
    Composite headPanel = new Composite(rightPanel, SWT.NONE);
    GridData grid = new GridData(GridData.FILL_HORIZONTAL);
    grid.heightHint = 60;
    headPanel.setLayoutData(grid);

    GridLayout headLayout = frameUtil.createGridLayout(2);
    headLayout.marginLeft = 15;
    headLayout.horizontalSpacing = 5;
    headLayout.marginTop = 5;
    headLayout.marginRight = 20;
    headPanel.setLayout(headLayout);

    Composite leftTypePanel = new Composite(headPanel, SWT.NONE);
    leftTypePanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    leftTypePanel.setLayout(new GridLayout(4, false));

    projectGuiUtil.createLabel(leftTypePanel, SWT.NONE, Messages.code_autoway).setFont(swtResources.getBoldFont(FontResources.f10));
    this.localModeButton = projectGuiUtil.createButton(leftTypePanel, SWT.RADIO, Messages.code_localadd, null);
    this.localModeButton.setFont(swtResources.getBoldFont(FontResources.f10));
    this.localModeButton.setSelection(true);
    Button ftpModeButton = projectGuiUtil.createButton(leftTypePanel, SWT.RADIO, Messages.code_fipadd, null);
    ftpModeButton.setFont(swtResources.getBoldFont(FontResources.f10));

    KsEnableVisiblePanel buttonPanel = new KsEnableVisiblePanel(headPanel, SWT.NONE);
    grid = new GridData(GridData.FILL_VERTICAL);
    grid.verticalSpan = 2;
    grid.horizontalIndent = 20;
    buttonPanel.setLayoutData(grid);
    GridLayout buttonLayout = new GridLayout(2, false);
    buttonLayout.horizontalSpacing = 15;
    buttonPanel.setLayout(buttonLayout);
    addFileButton = new KSButtonAuto(buttonPanel, R.code_btnreul, 3, new Listener() {
      @Override
      public void handleEvent(Event event) {
        FileDialog fileDialog = new FileDialog(buttonPanel.getShell(), SWT.OPEN | SWT.MULTI);
        // One extra entry is appended that combines all the patterns, so the dialog can offer
        // every supported type at once.
        String[] newFileFilterName = Arrays.copyOf(localFilterPatterns, localFilterPatterns.length + 1);
        newFileFilterName[localFilterPatterns.length] = "*.html;*.htm;*.xml;*.xhtml;*.php;*.jsp;*.asp;*.aspx;*.shtml;*.rhtml;*.tpl;*.txt;*.pl;*.py;*.cgi";
        fileDialog.setFilterExtensions(newFileFilterName); // 设置文件扩展名过滤
        fileDialog.open();
        String[] fileNames = fileDialog.getFileNames();
        if (fileNames != null && fileNames.length > 0) {
          PrintInfoUtil.print(" 添加文件 :fileName " + fileNames);
          showLocalPage(getLocalTreePage());
          if (localRootNode == null) {
            localRootNode = new DefaultMutableTreeNode();
          }
          // The chosen names are relative to the dialog's filter path and are joined with "/".
          String filterPath = fileDialog.getFilterPath() + "/";
          for (String fileName : fileNames) {
            File file = new File(filterPath + fileName);
            // Files already present as top-level nodes are not added twice, and files that no
            // longer exist are ignored.
            boolean contains = containsFile(localRootNode, file);
            if (file.exists() && !contains) {
              DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode(file);
              localRootNode.add(fileNode);
              buildLocalItem(null, fileNode);
            }
          }
        }
      }
    });
    grid = new GridData(SWT.FILL, GridData.CENTER, false, true);
    grid.widthHint = 70;
    grid.heightHint = 25;
    addFileButton.setLayoutData(grid);
    addFileButton.setText(Messages.code_addFile);
    addFileButton.setTextColor(swtResources.getColor(R.color_gray72));

    addFolderButton = new KSButtonAuto(buttonPanel, R.code_btnreul, 3, new Listener() {
      @Override
      public void handleEvent(Event event) {
        DirectoryDialog dirDialog = new DirectoryDialog(buttonPanel.getShell(), SWT.NULL);
        dirDialog.setText(Messages.code_addFolder);
        String path = dirDialog.open();
        if (path != null) {
          PrintInfoUtil.print(" 添加文件夹 path: " + path);
          showLocalPage(getLocalTreePage());
          if (localRootNode == null) {
            localRootNode = new DefaultMutableTreeNode();
          }
          generateCodeShell.setProgressVisible(true);
          scanning = true;
          // 异步初始化树
          loadTreeDataAsync(localRootNode, path, new KsCommCommandImpl(generateCodeShell) {
            @Override
            public void onCallback(Object object) {
              // A cancel can arrive between the background scan finishing and this callback. The
              // check is repeated inside asyncExec because the flag can change again before the UI
              // thread runs it.
              if (scanning == false) {
                return;
              }
              Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                  if (scanning == false) {
                    return;
                  } else {
                    showLocalPage(getLocalTreePage());
                    // The whole tree is rebuilt from localRootNode. Items added earlier with Add
                    // File are recreated along with the new folder.
                    localTree.removeAll();
                    buildLocalChildren(null, localRootNode);
                    // Clearing scanning here marks the scan as finished. A cancel arriving after
                    // this point has no effect on this result.
                    scanning = false;
                    TreeItem[] treeItems = localTree.getItems();
                    if (treeItems != null && treeItems.length >= 1) {
                      expandItems(treeItems);
                    } else {
                      KSPromptDialog.showErrorShort(generateCodeShell.getShell(), Messages.code_accordfile);
                    }
                  }
                }
              });
            }

            @Override
            public void doException(Throwable e) {
              scanning = false;
              super.doException(e);
            }
          });

        }
      }
    });
    grid = new GridData(SWT.FILL, GridData.CENTER, false, true);
    grid.widthHint = 80;
    grid.heightHint = 25;
    addFolderButton.setLayoutData(grid);
    addFolderButton.setText(Messages.code_addFolder);
    addFolderButton.setTextColor(swtResources.getColor(R.color_gray72));

    ftpSendButton = new KSButtonAuto(buttonPanel, R.code_btnreul, 3, new Listener() {
      @Override
      public void handleEvent(Event event) {
        PrintInfoUtil.print("连接");
        String hostString = ftpAddressText.getText().trim();
        String userString = ftpUserText.getText().trim();
        String pwdString = ftpPasswordText.getText().trim();
        StringBuffer errorStr = new StringBuffer();
        if (KSUtil.isEmpty(hostString)) {
          errorStr.append(KSValidateDialog.notEmptyMessage(Messages.code_ftpAddress));
        }
        if (KSUtil.isEmpty(userString)) {
          errorStr.append(KSValidateDialog.notEmptyMessage(Messages.code_ftpname));
        }
        if (KSUtil.isEmpty(pwdString)) {
          errorStr.append(KSValidateDialog.notEmptyMessage(Messages.code_ftppwd));
        }
        if (errorStr.length() > 0) {
          KSPromptDialog.showErrorShort(buttonPanel.getShell(), errorStr.toString());
          return;
        }
        generateCodeShell.setProgressVisible(true);
        // 测试ftp链接
        showFtpPage(getFtpTreePage());
        ftpTree.removeAll();
        // The FTP tree and its node cache are emptied before the new connection, so a failed
        // connect leaves an empty tree.
        if (ftpRootNode != null) {
          ftpRootNode.removeAllChildren();
        } else {
          ftpRootNode = new DefaultMutableTreeNode();
        }
        ftpHost = hostString;
        ftpUser = userString;
        ftpPassword = pwdString;
        new Job("ftpConnect") {
          protected IStatus run(final IProgressMonitor monitor) {
            try {
              connectFtp();
              final List<FtpFile> datas = listFtpFiles("/");
              // An empty root listing builds nothing. The tree stays empty.
              if (datas.size() > 0) {
                Display.getDefault().asyncExec(new Runnable() {
                  @Override
                  public void run() {
                    loadFtpNodes(null, ftpRootNode, datas);
                    generateCodeShell.setProgressVisible(false);
                  }
                });
              }
            } catch (Exception e) {
              timeRunner.stop(Messages.code_ftpSendfial);
              PrintInfoUtil.print(e);
              KSPromptDialog.showErrorShort(getShell(), Messages.code_ftpSendfial);
              ErrorUtil.errorLog("登录失败", e);
              try {
                ftpClient.close();
              } catch (Exception ee) {
                PrintInfoUtil.print("ftp 上传代码", ee);
              }
            } finally {
              generateCodeShell.setProgressVisible(false);
            }
            return Status.OK_STATUS;
          }
        }.schedule();
      }
    });

    grid = new GridData(SWT.FILL, GridData.CENTER, false, true);
    grid.widthHint = 70;
    grid.heightHint = 25;
    ftpSendButton.setLayoutData(grid);
    ftpSendButton.setText(Messages.code_ftpSend);
    ftpSendButton.setTextColor(swtResources.getColor(R.color_gray72));
    ftpSendButton.setVisible(false);

    // 创建提示面板
    KsEnableVisiblePanel tipPanel = new KsEnableVisiblePanel(headPanel, SWT.NONE);
    tipPanel.setLayoutData(new GridData(GridData.FILL_BOTH));
    GridLayout tipLayout = frameUtil.createGridLayout(1);
    tipLayout.marginLeft = 5;
    tipPanel.setLayout(tipLayout);
    localTipLabel = projectGuiUtil.createLabel(tipPanel, SWT.NONE, Messages.code_localTip);
    localTipLabel.setForeground(swtResources.getColor(R.color_gray72));
    localTipLabel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
    localTipPanel = new Composite(tipPanel, SWT.NONE);
    localTipPanel.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));
    createFtpForm(localTipPanel);
    localTipPanel.setVisible(false);

    // -- 分隔
    Composite spLine = new Composite(rightPanel, SWT.DOUBLE_BUFFERED);
    grid = new GridData(GridData.FILL_HORIZONTAL);
    grid.heightHint = 1;
    spLine.setLayoutData(grid);
    spLine.addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent e) {
        Rectangle rec = ((Composite) e.widget).getClientArea();
        GC gc = e.gc;
        Color colorO = gc.getForeground();
        gc.setForeground(swtResources.getColor(R.color_gray72));
        int size = 2;
        // The loop runs width/2 times with dashes every 4 px. For width 100 that gives 50 dashes
        // at x = 0, 4, ..., 196, and those past the right edge are clipped.
        int pc = rec.width >> 1;
        int px0 = 0, py0 = 0;
        for (int i = 0; i < pc; i++) {
          px0 = i << 2;
          gc.drawLine(px0, py0, px0 + size, py0);
          px0 += size;
        }
        gc.setForeground(colorO);
      }
    });

    pageLayout = new StackLayout();
    pageContainer = new Composite(rightPanel, SWT.NONE);
    pageContainer.setLayout(pageLayout);
    pageContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
    // -- 创建
    defaultPage = createLocalTip(pageContainer);
    showLocalPage(defaultPage);
    // 当切换 "本地添加" 及 "ftp添加"按钮时的操作
    bindLocalToggle();
  }

  /**
   * Compares against the default display's thread. The runOnUi helper below relies on this to
   * decide between running at once and posting.
   */
  private boolean isUiThread() {
    return Display.getDefault().getThread() == Thread.currentThread();
  }

  private void runOnUi(Runnable action) {
    if (isUiThread()) {
      action.run();
    } else {
      Display.getDefault().asyncExec(action);
    }
  }

  /**
   * 连接FTP
   */
  private void connectFtp() throws Exception {
    // Any previous client is closed first. Errors while closing are only logged, so a dead
    // connection never blocks a reconnect.
    try {
      // 关闭原来的
      if (ftpClient != null) {
        ftpClient.close();
      }
    } catch (Exception e) {
      PrintInfoUtil.print(e);
    }
    timeRunner.startWithPrefix(null, "连接FTP中…");
    // Without a port the single-argument create is used, which connects to the server's default
    // FTP port.
    if (ftpPort != null) {
      ftpClient = FtpClient.create();
      ftpClient.connect(new InetSocketAddress(ftpHost, ftpPort.intValue()));
    } else {
      ftpClient = FtpClient.create(ftpHost);
    }
    ftpClient.login(ftpUser, ftpPassword.toCharArray());
    timeRunner.stop("连接成功");
  }

  /**
   * 验证FTP连接
   * 
   * @throws Exception
   */
  private void ensureFtpConnected() throws Exception {
    try {
      // isConnected throwing, including when no client exists yet, falls through to a fresh
      // connect. A second failure then propagates to the caller.
      if (ftpClient.isConnected() == false) {
        connectFtp();
      }
    } catch (Exception e) {
      PrintInfoUtil.print(e);
      connectFtp();
    }
  }

  /**
   * 列出FTP当前目录的文件
   * 
   * @throws Exception
   */
  private List<FtpFile> listFtpFiles(String currentPath) throws Exception {
    ensureFtpConnected();
    if (KSUtil.isEmpty(currentPath)) {
      currentPath = "/";
    }
    timeRunner.startWithPrefix(null, "获取文件列表" + currentPath + "...");
    ftpClient.changeDirectory(currentPath);
    // The listing is read in full before returning. Each line becomes one FtpFile, and entries are
    // not filtered here.
    InputStream inputStream = ftpClient.list(currentPath);
    InputStreamReader strReader = new InputStreamReader(inputStream, "UTF-8");
    BufferedReader inputReader = new BufferedReader(strReader);
    String line = null;
    List<FtpFile> list = new ArrayList<FtpFile>();
    try {
      while ((line = inputReader.readLine()) != null) {
        FtpFile ftpFile = null;
        String charSet = KSUtil.getEncoding(line);
        // The line's bytes in their detected encoding are reinterpreted as charsetName (GBK), so
        // names listed by servers that send GBK show correctly.
        line = new String(line.getBytes(charSet), charsetName);
        ftpFile = new FtpFile(currentPath, line);
        list.add(ftpFile);
      }
    } finally {
      inputReader.close();
    }
    // Binary mode is set after the listing and before any file transfer, so later downloads and
    // uploads keep the bytes unchanged.
    ftpClient.setBinaryType();
    timeRunner.stop("获取文件列表成功");
    return list;
  }

  /**
   * 装载文件 FTP文件
   */
  private void loadFtpNodes(TreeItem parentItem, DefaultMutableTreeNode parentNode, List<FtpFile> data) {
    DefaultMutableTreeNode currParent = parentNode;
    if (currParent == null) {
      currParent = ftpRootNode;
    }
    for (FtpFile ftpFile : data) {
      DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode(ftpFile);
      currParent.add(fileNode);
      buildFtpItem(parentItem, fileNode);
    }
  }

  /**
   * 构建ftp item
   */
  private TreeItem buildFtpItem(TreeItem parentItem, DefaultMutableTreeNode node) {
    FtpFile fileItem = (FtpFile) node.getUserObject();
    if (fileItem == null) {
      return null;
    }
    if (fileItem.isFile()) {
      boolean breakVar = false;
      /* 后缀过滤 */
      for (String item : filterSuffixSet) {
        // FTP files are kept only if their name ends with one of the selected suffixes. The match
        // is case sensitive, and directories are never filtered.
        if (fileItem.getName().endsWith(item)) {
          breakVar = true;
          break;
        }
      }
      if (breakVar == false) {
        return null;
      }
    }

    final TreeItem selfItem;
    if (parentItem == null) {
      selfItem = new TreeItem(ftpTree, SWT.NONE);
    } else {
      selfItem = new TreeItem(parentItem, SWT.NONE);
    }
    selfItem.setText(fileItem.getName());
    // Items rebuilt under a checked parent start checked too. Top-level FTP items start unchecked.
    if ((parentItem != null && parentItem.getChecked() == true)) {
      /* 如果父节点已经选定，则子节点都选定 */
      selfItem.setChecked(true);
    }
    selfItem.setData(KS.VALUE, fileItem);
    selfItem.setData(node);
    selfItem.setImage(fileItem.isFile() ? fileImage : closedFolderImage);
    if (fileItem.isDirectory()) {
      Enumeration<?> enumeration = node.children();
      boolean hasChild = false;
      while (enumeration.hasMoreElements()) {
        hasChild = true;
        DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumeration.nextElement();
        buildFtpItem(selfItem, child);
      }
      // A folder that already had loaded children keeps its "loaded" mark when the tree is rebuilt
      // after a filter change.
      if (hasChild == true) {
        selfItem.setData("validate", Boolean.valueOf(true));
      }
    }
    return selfItem;
  }

  /**
   * 刷新原始Ftp目录
   */
  public void refreshFtpTree() {
    if (ftpTree == null || ftpRootNode == null) {
      return;
    }
    Enumeration<?> children = ftpRootNode.children();
    while (children.hasMoreElements()) {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode) children.nextElement();
      buildFtpItem(null, child);
    }
  }

  /**
   * 当切换 "本地添加" 及 "ftp添加"按钮时的操作
   */
  private void bindLocalToggle() {
    SelectionAdapter toggleListener = new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        Widget widget = e.widget;
        if (widget instanceof Button) {
          Button button = (Button) widget;
          String buttonText = button.getText();
          // Only the local radio button has this listener. SWT fires it both when the button gains
          // and when it loses the selection, so getSelection decides which mode is now active.
          if (Messages.code_localadd.equals(buttonText)) {
            if (button.getSelection() == true) {
              /**
               * 切换到本地添加
               */
              localTipPanel.setVisible(false);
              localTipLabel.setVisible(true);
              localTipLabel.getParent().layout();
              // 处理按钮
              ftpSendButton.setVisible(false);
              addFileButton.setVisible(true);
              addFolderButton.setVisible(true);
              addFileButton.getParent().layout();
              // 处理页面
              if (lastLocalPage == null) {
                lastLocalPage = defaultPage;
              }
              // Each mode returns to the page it last showed, because showLocalPage and
              // showFtpPage record it.
              showLocalPage(lastLocalPage);
            } else {
              /* 切换到ftp添加 */
              localTipPanel.setVisible(true);
              localTipLabel.setVisible(false);
              localTipPanel.getParent().layout();
              // 处理按钮
              ftpSendButton.setVisible(true);
              addFileButton.setVisible(false);
              addFolderButton.setVisible(false);
              ftpSendButton.getParent().layout();
              // 处理页面
              if (lastFtpPage == null) {
                lastFtpPage = getFtpTipPage();
              }
              showFtpPage(lastFtpPage);
            }
          }
        }
      }
    };
    localModeButton.addSelectionListener(toggleListener);
  }

  /**
   * 异步加载数据
   */
  private void loadTreeDataAsync(final DefaultMutableTreeNode rootNode, final String rootPath, final KsCommCommandImpl command) {
    new Job("initTreeData") {
      protected IStatus run(final IProgressMonitor monitor) {
        try {
          scanLocalPath(rootNode, rootPath);
          if (command != null) {
            command.doCallback(null);
          }
        } catch (Exception e) {
          PrintInfoUtil.print(e);
        }
        return Status.OK_STATUS;
      }
    }.schedule();
  }

  /**
   * 扫描本地路径文件生成tree
   */
  private void scanLocalPath(final DefaultMutableTreeNode parentNode, final String currPath) {
    if (KSUtil.isEmpty(currPath)) {
      return;
    }
    File localFile = new File(currPath);
    boolean contains = containsFile(parentNode, localFile);
    // Cancelling the scan (scanning cleared by refreshCodes) stops the recursion at the next path.
    if (contains == true || scanning == false) {
      return;
    }
    if (localFile.exists()) {
      DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode(localFile);
      parentNode.add(fileNode);
      if (localFile.isDirectory()) {
        // Directories are always accepted so the recursion can reach nested files. File names are
        // lower-cased before matching the suffix list.
        File[] children = localFile.listFiles(new FileFilter() {
          @Override
          public boolean accept(File file) {
            String fileName = file.getName();
            for (String suffix : localFileSuffixes) {
              if (file.isDirectory() || fileName.toLowerCase().endsWith(suffix)) {
                return true;
              }
            }
            return false;
          }
        });

        if (children != null) {
          for (File child : children) {
            if (child.isDirectory()) {
              scanLocalPath(fileNode, child.getPath());
            } else {
              fileNode.add(new DefaultMutableTreeNode(child));
            }
          }
        }
      }
    }
  }

  /**
   * 构建本地item, 只构建子节点
   */
  private void buildLocalChildren(TreeItem parentItem, DefaultMutableTreeNode parentNode) {
    int size = parentNode.getChildCount();
    for (int index = 0; index < parentNode.getChildCount() && size > 0; index++) {
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode.getChildAt(index);
      File childFile = (File) childNode.getUserObject();
      if (isAcceptedFile(childFile)) {
        final TreeItem selfItem;
        if (parentItem == null) {
          selfItem = new TreeItem(getActiveTree(), SWT.NONE);
        } else {
          selfItem = new TreeItem(parentItem, SWT.NONE);
        }
        String itemName = childFile.getName();
        // Filesystem roots have an empty name, so the full path is shown instead.
        if (KSUtil.isEmpty(itemName)) {
          itemName = childFile.getPath();
        }
        selfItem.setText(itemName);
        /* 默认为选中状态 */
        selfItem.setChecked(true);
        selfItem.setData(KS.VALUE, childFile);
        selfItem.setData(childNode);
        if (childFile.isFile()) {
          selfItem.setImage(fileImage);
        } else {
          selfItem.setImage(openFolderImage);
          buildLocalChildren(selfItem, childNode);
        }
      }
    }
    /* 如果子节点为空，则将本节点delete */
    if (parentItem != null) {
      TreeItem[] items = parentItem.getItems();
      if (items == null || items.length < 1) {
        parentItem.dispose();
      }
    }
  }

  /**
   * 生成tree item
   */
  private void buildLocalItem(Tree tree, DefaultMutableTreeNode parentNode) {
    File parentFile = (File) parentNode.getUserObject();
    if (isAcceptedFile(parentFile) == false) {
      return;
    }
    TreeItem selfItem;
    if (tree == null) {
      selfItem = new TreeItem(getActiveTree(), SWT.NONE);
    } else {
      selfItem = new TreeItem(tree, SWT.NONE);
    }
    selfItem.setText(parentFile.getName());
    /* 默认为选中状态 */
    selfItem.setChecked(true);
    selfItem.setData(KS.VALUE, parentFile);
    selfItem.setData(parentNode);
    if (parentFile.isFile()) {
      selfItem.setImage(fileImage);
    } else {
      selfItem.setImage(openFolderImage);
      buildLocalChildren(selfItem, parentNode);
    }
  }

  /**
   * 展开所有子项目
   */
  private void expandItems(final TreeItem[] items) {
    if (items == null || items.length < 1) {
      return;
    }
    if (items != null) {
      for (TreeItem item : items) {
        if (item.getExpanded() == false) {
          item.setExpanded(true);
          expandItems(item.getItems());
        }
      }
    }
  }

  private Composite createLocalTip(Composite parent) {
    Composite leftPanel = new Composite(parent, SWT.NONE);
    leftPanel.setLayout(new GridLayout(2, false));
    Composite leftContent = new Composite(leftPanel, SWT.NONE);
    GridData grid = new GridData(GridData.FILL_VERTICAL);
    grid.widthHint = 400;
    leftContent.setLayoutData(grid);
    GridLayout leftContentLayout = new GridLayout(1, false);
    leftContentLayout.marginLeft = 25;
    leftContent.setLayout(leftContentLayout);
    addTip(leftContent, Messages.code_localonetip, R.code_suzi1);
    addTip(leftContent, Messages.code_localtwotip, R.code_suzi2);
    addTip(leftContent, Messages.code_localthreetip, R.code_suzi3);
    addStepTip(leftContent, Messages.code_localfourtip, R.code_suzi4, false);
    createTimeLabel(leftContent, Messages.code_lasttime);
    Label kstip = projectGuiUtil.createLabel(leftPanel, R.code_kstip);
    GridData grid2 = new GridData(GridData.FILL_VERTICAL);
    grid2.verticalIndent = 100;
    kstip.setLayoutData(grid2);
    return leftPanel;
  }

  private Composite createFtpTip(Composite parent) {
    Composite leftPanel = new Composite(parent, SWT.NONE);
    leftPanel.setLayout(new GridLayout(2, false));
    Composite leftContent = new Composite(leftPanel, SWT.NONE);
    GridData grid = new GridData(GridData.FILL_VERTICAL);
    grid.widthHint = 400;
    leftContent.setLayoutData(grid);
    GridLayout leftContentLayout = new GridLayout(1, false);
    leftContentLayout.marginLeft = 25;
    leftContent.setLayout(leftContentLayout);
    addTip(leftContent, Messages.code_ftponetip, R.code_suzi1);
    addTip(leftContent, Messages.code_ftptwotip, R.code_suzi2);
    addStepTip(leftContent, Messages.code_ftpthreetip, R.code_suzi3, false);
    createTimeLabel(leftContent, Messages.code_lasttime);
    Label kstip = projectGuiUtil.createLabel(leftPanel, R.code_kstip);
    GridData grid2 = new GridData(GridData.FILL_VERTICAL);
    grid2.verticalIndent = 100;
    kstip.setLayoutData(grid2);
    return leftPanel;
  }

  private Tree createTreePage(Composite parent) {
    final Composite leftPanel = new Composite(parent, SWT.NONE);
    leftPanel.setLayout(frameUtil.createGridLayout(1));
    // 窗口树按钮栏
    Composite btnPanel = new Composite(leftPanel, SWT.NONE);
    btnPanel.setBackground(swtResources.getColor(R.color_bluefa));
    btnPanel.setBackgroundMode(SWT.INHERIT_FORCE);
    GridData spanData = new GridData(GridData.FILL_HORIZONTAL);
    spanData.heightHint = 30;
    btnPanel.setLayoutData(spanData);
    GridLayout linkBarLayout = frameUtil.createGridLayout(5);
    linkBarLayout.horizontalSpacing = 10;
    btnPanel.setLayout(linkBarLayout);

    Label allSelLabel = projectGuiUtil.createLabelLink(btnPanel, Messages.base_allsel);
    GridData allSelData = new GridData(SWT.FILL, GridData.CENTER, false, true);
    allSelData.horizontalIndent = 15;
    allSelLabel.setLayoutData(allSelData);

    Label allNoSelLabel = projectGuiUtil.createLabelLink(btnPanel, Messages.base_selectnone);

    Label clearFileLabel = projectGuiUtil.createLabelLink(btnPanel, Messages.code_clearfile);

    final Label filterLabel = projectGuiUtil.createLabelLink(btnPanel, Messages.code_filter);

    projectGuiUtil.createFocusButton(btnPanel, Messages.code_insertcode, new Listener() {
      @Override
      public void handleEvent(Event event) {
        PrintInfoUtil.print("插入代码");
        insertMarker = generateCodeShell.getCurrentCodeScript();
        if (localModeButton.getSelection()) {
          final Collection<DefaultMutableTreeNode> checkedNodes = collectCheckedLocal(localTree);
          if (checkedNodes != null && checkedNodes.size() > 0) {
            generateCodeShell.setProgressVisible(true);
            working = true;
            new Job("localDealFile") {
              protected IStatus run(IProgressMonitor monitor) {
                try {
                  // Checked again inside the job because refreshCodes may clear working before the
                  // job starts.
                  if (isTaskActive() == false) {
                    return Status.CANCEL_STATUS;
                  }
                  int successSize = 0;
                  Map<File, File> relationMd5 = new HashMap<File, File>();
                  File backUpPath = new File(FileUtil.getFileBackPath(), "local");
                  File tempPath = new File(backUpPath, "local" + new SimpleDateFormat("yyyy年MM月dd日HHmmss").format(new Date()));
                  tempPath.mkdirs();
                  File indexFile = new File(tempPath, "index");
                  BufferedWriter indexWriter = null;
                  String tempPathAbsolutePath = tempPath.getAbsolutePath();
                  try {
                    indexWriter = new BufferedWriter(new FileWriter(indexFile));
                    int allSize = checkedNodes.size();
                    int currNumber = 0;
                    for (DefaultMutableTreeNode match : checkedNodes) {
                      if (isTaskActive() == false) {
                        break;
                      }
                      currNumber++;
                      timeRunner.prefixText = "共" + allSize + "个文件，当前添加第" + currNumber + "个，";
                      File file = (File) match.getUserObject();
                      File localWriteFile = resolveTargetFile(tempPath, match);
                      // Strips the temp directory and its separator from the backup path. With
                      // tempPath "/bk/localX", the backup "/bk/localX/site/index.html" gives
                      // "site/index.html". This relative part is the left side of each index line.
                      String x = localWriteFile.getAbsolutePath().substring(tempPathAbsolutePath.length() + 1);
                      String y = file.getAbsolutePath();
                      // Several tree nodes can point at the same File, for example a file added on
                      // its own and again inside a folder. The second one counts as a success but
                      // is not inserted twice. The index still gets a line for its own backup path
                      // if that exists.
                      File laterFile = relationMd5.get(file);
                      if (laterFile == null) {
                        if (insertLocalFile(file, localWriteFile) == true) {
                          successSize++;
                          relationMd5.put(file, localWriteFile);
                        }
                      } else {
                        successSize++;
                      }
                      if (localWriteFile.exists()) {
                        // The index line format is "<path relative to tempPath>-><original
                        // absolute path>". FileRestore splits on the first "->", so the relative
                        // path must not itself contain "->".
                        indexWriter.write(x + "->" + y);
                        indexWriter.newLine();
                        indexWriter.flush();
                      }
                    }
                    indexWriter.close();
                  } catch (Exception e) {
                    PrintInfoUtil.print(e);
                  } finally {
                    try {
                      if (indexWriter != null) {
                        indexWriter.close();
                      }
                    } catch (Exception ee) {
                      PrintInfoUtil.print(ee);
                    }
                    timeRunner.stop("插入代码完成");// 插入代码完成
                  }
                  final int sucSize = successSize;
                  // Every checked file node that did not report success counts as a failure,
                  // including nodes skipped after the task was stopped.
                  final int failSize = checkedNodes.size() - successSize;
                  if (isTaskActive()) {
                    localTree.getDisplay().asyncExec(new Runnable() {
                      @Override
                      public void run() {
                        if (localTree.isDisposed()) {
                          return;
                        }
                        // The tree widget carries the last run's results: KS.VALUE holds {success,
                        // fail} and "validate" holds that run's index file. The result page and
                        // undo read them.
                        localTree.setData(KS.VALUE, new int[] {sucSize, failSize});
                        localTree.setData("validate", indexFile);
                        showLocalPage(getLocalResultPage());
                      }
                    });
                  }
                } catch (Exception e) {
                  PrintInfoUtil.print(e);
                } finally {
                  working = false;
                  closeLogWriter();
                  generateCodeShell.setProgressVisible(false);
                }
                return Status.OK_STATUS;
              }
            }.schedule();
          } else {
            KSPromptDialog.showErrorShort(getShell(), "请选择要插入代码的文件");
          }
        } else {
          Collection<DefaultMutableTreeNode> collection = collectCheckedLocal(ftpTree);
          if (collection != null && collection.size() > 0) {
            generateCodeShell.setProgressVisible(true);
            working = true;
            new Job("ftpDealFile") {
              protected IStatus run(IProgressMonitor monitor) {
                try {
                  if (isTaskActive() == false) {
                    return Status.CANCEL_STATUS;
                  }
                  int successSize = 0;
                  // FTP backups are grouped per host, then per run, under the backup root. The run
                  // folder name has one-second resolution.
                  File backUpPath = new File(FileUtil.getFileBackPath(), "ftp/ftp" + ftpHost);

                  File tmpPath = new File(backUpPath, "ftp" + new SimpleDateFormat("yyyy年MM月dd日HHmmss").format(new Date()));
                  tmpPath.mkdirs();
                  File indexFile = new File(tmpPath, "index");
                  ensureFtpConnected();
                  BufferedWriter indexWriter = null;
                  String tempPathAbsolutePath = tmpPath.getAbsolutePath();
                  try {
                    indexWriter = new BufferedWriter(new FileWriter(indexFile));
                    int allSize = collection.size();
                    int currNumber = 0;
                    for (DefaultMutableTreeNode match : collection) {
                      if (isTaskActive() == false) {
                        break;
                      }
                      currNumber++;
                      timeRunner.prefixText = KSUtil.getPromptingString(Messages.code_supplyadd, String.valueOf(allSize), String.valueOf(currNumber));
                      final FtpFile ftpFile = (FtpFile) match.getUserObject();
                      if (ftpFile.isDirectory()) {
                        continue;
                      }
                      File localWriteFile = resolveTargetFile(tmpPath, match);
                      // FTP entries whose backup path would fall outside this run's backup
                      // directory are skipped. They still count as failures in failSize.
                      if (isInsideDir(tmpPath, localWriteFile) == false) {
                        continue;
                      }
                      String x = localWriteFile.getAbsolutePath().substring(tempPathAbsolutePath.length() + 1);
                      String y = ftpFile.getAbsolutePath();
                      if (insertFtpFile(y, localWriteFile) == true) {
                        if (localWriteFile.exists()) {
                          indexWriter.write(x + "->" + y);
                          indexWriter.newLine();
                          indexWriter.flush();
                        }
                        successSize++;
                      }
                    }
                  } catch (Exception e) {
                    PrintInfoUtil.print(e);
                  } finally {
                    try {
                      if (indexWriter != null) {
                        indexWriter.close();
                      }
                    } catch (Exception ee) {
                      PrintInfoUtil.print(ee);
                    }
                    timeRunner.stop(Messages.code_insertsuc);
                  }
                  final int sucSize = successSize;
                  final int failSize = collection.size() - successSize;
                  if (isTaskActive()) {
                    ftpTree.getDisplay().asyncExec(new Runnable() {
                      @Override
                      public void run() {
                        if (ftpTree.isDisposed()) {
                          return;
                        }
                        ftpTree.setData(KS.VALUE, new int[] {sucSize, failSize});
                        ftpTree.setData("validate", indexFile);
                        showFtpPage(getFtpResultPage());
                      }
                    });
                  }
                } catch (Exception e) {
                  PrintInfoUtil.print(e);
                } finally {
                  working = false;
                  closeLogWriter();
                  generateCodeShell.setProgressVisible(false);
                }
                return Status.OK_STATUS;
              }
            }.schedule();
          } else {
            KSPromptDialog.showErrorShort(getShell(), Messages.code_insertcodefile);
          }
        }
      }
    });
    // 分隔线
    Label txLine = projectGuiUtil.createLabel(leftPanel);
    GridData heightData = new GridData(GridData.FILL_HORIZONTAL);
    heightData.heightHint = 1;
    txLine.setLayoutData(heightData);
    txLine.setBackground(swtResources.getColor(R.color_grayef));
    // 目录树区域
    Tree tree = projectGuiUtil.createTree(leftPanel, SWT.CHECK | SWT.FULL_SELECTION);
    GridData gridData = new GridData(GridData.FILL_BOTH);
    gridData.horizontalIndent = 15;
    tree.setLayoutData(gridData);
    tree.addListener(SWT.EraseItem, new Listener() {
      final Color gradientStart = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
      final Color gradientEnd = Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);

      @Override
      public void handleEvent(Event event) {
        // Clearing HOT suppresses the native hover highlight on every row.
        event.detail &= ~SWT.HOT;
        Tree tree = (Tree) event.widget;
        if ((event.detail & SWT.SELECTED) == 0) {
          return; /* 选中时重绘 */
        }
        int clientWidth = tree.getClientArea().width;
        GC gc = event.gc;
        Color whiteColor = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
        Color oldBackground = gc.getBackground();
        gc.setForeground(gradientStart);
        gc.setBackground(gradientEnd);
        // Both colours are the list selection colour, so the gradient and the fill produce the
        // same solid band across the full client width, not just the text cell.
        gc.fillGradientRectangle(0, event.y, clientWidth, event.height, false);
        gc.fillRectangle(0, event.y, clientWidth, event.height);
        gc.setForeground(whiteColor);
        gc.setBackground(oldBackground);
        // Clearing SELECTED after painting stops the platform from drawing its own selection over
        // this band.
        event.detail &= ~SWT.SELECTED;
      }
    });

    tree.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        if (e.detail == SWT.CHECK) {
          TreeItem item = (TreeItem) e.item;
          boolean isFile = false;
          boolean isFtp = false;
          Object value = item.getData(KS.VALUE);
          if (value == null) {
            return;
          } else if (value instanceof File) {
            isFile = ((File) value).isFile();
          } else if (value instanceof FtpFile) {
            isFile = ((FtpFile) value).isFile();
            isFtp = true;
          } else {
            return;
          }
          boolean selection = item.getChecked();
          // Checking a folder checks or unchecks its whole subtree and then recomputes every
          // ancestor. Checking an FTP folder can also offer to fetch its unloaded subfolders.
          if (isFile == false) {
            /* 如果是目录，则子节点都是选定 */
            updateParentCheck(item.getParentItem(), selection);
            item.setChecked(selection);
            TreeItem[] items2 = item.getItems();
            setCheckedRecursive(items2, selection);
            if (isFtp) {
              if (selection) {
                List<TreeItem> pendingItems = new ArrayList<TreeItem>();
                collectFtpDirs(item, pendingItems);
                if (pendingItems.size() > 0) {
                  KSConfirmDialog dialog = new KSConfirmDialog(getShell(), "加载提示", "您勾选的ftp文件中可能包含多个子文件，加载可能需耗时数分钟，您可双击文件夹逐个进行加载。\n是否立即加载？");
                  dialog.open();
                  if (dialog.isConfirmed()) {
                    downloading = true;
                    // This Runnable drains pendingItems one folder at a time. loadFtpChildren runs
                    // it again on the UI thread after each listing, and new subfolders found there
                    // are appended to the same list. It is invoked directly once to start the
                    // chain.
                    new Runnable() {
                      @Override
                      public void run() {
                        if (downloading == false) {
                          // do nothing
                        } else if (pendingItems.size() > 0) {
                          // A disposed item, for example after the tree was cleared, ends the
                          // whole loading chain rather than skipping to the next folder.
                          TreeItem item = pendingItems.remove(0);
                          if (item.isDisposed() == false) {
                            loadFtpChildren(item, this, pendingItems);
                            return;
                          } else {
                            downloading = false;
                          }
                        } else {
                          downloading = false;
                        }
                        // Once loading ends for any reason, the watchdog scheduled below is
                        // cancelled and the progress display is released.
                        if (downloading == false) {
                          timeRunner.stop("加载Ftp文件完成");
                          downloadRunner.pendingItems = null;
                          Display.getDefault().timerExec(-1, downloadRunner);
                          generateCodeShell.setProgressVisible(false);
                        }
                      }
                    }.run();
                    // The watchdog shares the pending list. After two minutes it asks whether to
                    // go on, but only while folders are still queued.
                    downloadRunner.pendingItems = pendingItems;
                    // 1000 * 60 * 2 = 120000 ms. The watchdog is armed only here, so the user is
                    // asked at most once per bulk load.
                    Display.getDefault().timerExec(1000 * 60 * 2, downloadRunner);
                  }
                }
              }
            }
          } else {
            /* 如果是文件, 父节点需判断是否有子节点被选中 */
            item.setChecked(selection);
            TreeItem parentItem = item.getParentItem();
            if (parentItem != null) {
              TreeItem[] items2 = parentItem.getItems();
              boolean haveSelect = false;
              for (TreeItem item2 : items2) {
                if (item2.getChecked() == true) {
                  haveSelect = true;
                  break;
                }
              }
              updateParentCheck(parentItem, haveSelect);
            }
          }
        }
      }
    });

    tree.addTreeListener(new TreeListener() {
      public void treeExpanded(TreeEvent event) {
        ((TreeItem) event.item).setImage(openFolderImage);
      }

      public void treeCollapsed(TreeEvent event) {
        ((TreeItem) event.item).setImage(closedFolderImage);
      }
    });

    MouseClickListener clickListener = new MouseClickListener() {

      @Override
      public void mouseClick(MouseEvent event) {
        Widget widget = event.widget;
        if (widget instanceof Label) {
          Label label = (Label) widget;
          String labelText = label.getText();
          if (Messages.base_allsel.equals(labelText)) {
            TreeItem[] items = getActiveTree().getItems();
            setCheckedRecursive(items, true);

          } else if (Messages.base_selectnone.equals(labelText)) {
            TreeItem[] items = getActiveTree().getItems();
            setCheckedRecursive(items, false);
          } else if (Messages.code_clearfile.equals(labelText)) {
            // Clearing removes both the widgets and the cached nodes, so later rebuilds and filter
            // changes start from empty.
            if (localModeButton.getSelection()) {
              localTree.removeAll();
              localRootNode.removeAllChildren();
            } else {
              ftpTree.removeAll();
              ftpRootNode.removeAllChildren();
            }
          } else if (Messages.code_filter.equals(labelText)) {
            List<String> filterSuffixes;
            // The FTP filter dialog gets a new list built from the set. The local dialog gets the
            // live filterSuffixList itself.
            if (getActiveTree().equals(ftpTree)) {
              filterSuffixes = new ArrayList<String>(filterSuffixSet);
            } else {
              filterSuffixes = filterSuffixList;
            }
            PhoneCodeFilter phoneCodeFtp = new PhoneCodeFilter(PhoneCodeAuto2018.this, label.getShell(), localFilterPatterns, filterSuffixes);
            phoneCodeFtp.open();
          }
        }
      }

      /**
       * 当双击ftp树节点时，如果当前节点下没有子节点，则加载子节点
       */
      public void mouseDoubleClick(MouseEvent e) {
        // Only double clicks on the FTP tree load anything. The item under the pointer must be the
        // one selected, so a double click on empty space or another row does nothing.
        if (e.widget.equals(ftpTree)) {
          TreeItem[] selection = ftpTree.getSelection();
          Point eventPoint = new Point(e.x, e.y);
          TreeItem eventItem = ftpTree.getItem(eventPoint);
          if (selection != null && selection.length > 0 && eventItem != null) {
            TreeItem curItem = selection[0];
            if (eventItem.equals(curItem)) {
              // 加载ftp
              final FtpFile customData = (FtpFile) curItem.getData(KS.VALUE);
              if (customData == null || customData.isFile()) {
                return;
              }
              curItem.setExpanded(true);
              // The item's image doubles as its open or closed state. A double click on an open
              // folder collapses it instead of loading.
              if (openFolderImage.equals(curItem.getImage())) {
                curItem.setExpanded(false);
                curItem.setImage(closedFolderImage);
              } else {
                // 加载数据
                curItem.setImage(openFolderImage);
                // The "validate" flag on an FTP item means its children were already fetched, so a
                // second expand only toggles the display.
                if (Boolean.TRUE.equals(curItem.getData("validate")) == false) {
                  downloading = true;
                  loadFtpChildren(curItem, new Runnable() {
                    @Override
                    public void run() {
                      downloading = false;
                      timeRunner.stop(Messages.code_lodngftp);
                    }
                  }, null);
                }
              }

            }
          }
        }
      }
    };
    allSelLabel.addMouseListener(clickListener);
    allNoSelLabel.addMouseListener(clickListener);
    filterLabel.addMouseListener(clickListener);
    clearFileLabel.addMouseListener(clickListener);
    tree.addMouseListener(clickListener);
    return tree;
  }

  private Composite createResultPage(Composite parent) {
    Composite leftPanel = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout(2, false);
    gridLayout.marginLeft = 90;
    gridLayout.marginTop = 30;
    leftPanel.setLayout(gridLayout);
    projectGuiUtil.createLabel(leftPanel, R.code_success).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, true));
    // -- right
    final Composite rightPanel = new Composite(leftPanel, SWT.NONE);
    GridData rightLayoutData = new GridData(GridData.FILL_BOTH);
    rightPanel.setLayoutData(rightLayoutData);
    GridLayout rightLayout = frameUtil.createGridLayout(1);
    rightLayout.verticalSpacing = 15;
    rightPanel.setLayout(rightLayout);
    progressCanvas = new Composite(rightPanel, SWT.DOUBLE_BUFFERED);
    GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
    layoutData.heightHint = 20;
    progressCanvas.setLayoutData(layoutData);
    String checkMessage = Messages.code_check;
    // The result page is created once per mode and cached. These counts are only the initial text,
    // and the paint listener below rereads them on every repaint.
    int[] treeData = (int[]) getActiveTree().getData(KS.VALUE);
    int failSize = 0;
    if (treeData != null) {
      failSize = treeData[1];
    }
    if (failSize > 0) {
      checkMessage = KSUtil.getPromptingString(Messages.code_fialcheck, String.valueOf(failSize));
    }

    Composite panel = new KsEnableVisiblePanel(rightPanel, SWT.NONE);
    panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    GridLayout panelLayout = frameUtil.createGridLayout(2);
    panelLayout.horizontalSpacing = 10;
    panel.setLayout(panelLayout);
    checkResultLabel = projectGuiUtil.createLabel(panel, SWT.NONE, checkMessage);
    final Label pageCheckLabel = checkResultLabel;
    checkResultLabel.setForeground(swtResources.getColor(R.color_gray72));
    final Label checkLogLabel = projectGuiUtil.createLabelLink(panel, Messages.code_cilifial);
    checkLogLabel.addMouseListener(new MouseClickListener() {
      @Override
      public void mouseClick(MouseEvent event) {
        Widget widget = event.widget;
        if (widget instanceof Label) {
          Label label = (Label) widget;
          String labelText = label.getText();
          if (Messages.code_cilifial.equals(labelText) && backLogFile != null && backLogFile.exists()) {
            Program.launch(backLogFile.getAbsolutePath());
          }
        }
      }
    });
    checkLogLabel.setVisible(failSize > 0);

    progressCanvas.addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent e) {
        // Reread on every paint so a later run's {success, fail} pair on the active tree shows up
        // on the cached page.
        int[] treeData = (int[]) getActiveTree().getData(KS.VALUE);
        if (treeData == null) {
          return;
        }
        int successSize = treeData[0];
        int failSize = treeData[1];
        Composite progressCanvas = (Composite) e.widget;
        GC gc = e.gc;
        gc.setForeground(swtResources.getColor(R.color_gray72));
        gc.setFont(swtResources.getFont(FontResources.f11, SWT.BOLD));
        String textOne = Messages.code_suctip;
        // The message must contain exactly two "§" separators: text before the success count, text
        // between the counts, and text after the fail count.
        String[] strs = textOne.split("§");
        String string = strs[0];
        Rectangle rec = progressCanvas.getClientArea();
        Point stepStringWH = gc.textExtent(string);
        int offsetX = 0, offsetY = (rec.height - stepStringWH.y) / 2;
        gc.drawString(string, offsetX, offsetY, true);
        offsetX += (stepStringWH.x + 2);

        Color oldColor = gc.getForeground();
        gc.setForeground(swtResources.getColor(R.color_green0d));
        String countString = String.valueOf(successSize);
        Point countStringWH = gc.textExtent(countString);
        gc.drawString(countString, offsetX, offsetY, true);
        gc.setForeground(oldColor);
        offsetX += (countStringWH.x + 2);

        string = strs[1];
        stepStringWH = gc.textExtent(string);
        gc.drawString(string, offsetX, offsetY, true);
        offsetX += (stepStringWH.x + 2);

        gc.setForeground(swtResources.getColor(R.color_red));
        countString = String.valueOf(failSize);
        countStringWH = gc.textExtent(countString);
        gc.drawString(countString, offsetX, offsetY, true);
        gc.setForeground(oldColor);
        offsetX += (countStringWH.x + 2);

        string = strs[2];
        gc.drawString(string, offsetX, offsetY, true);
        boolean isVisble = failSize > 0;
        pageCheckLabel.setText(isVisble ? KSUtil.getPromptingString(Messages.code_fialcheck, String.valueOf(failSize)) : Messages.code_check);
        // Layout is redone only when the link's visibility actually changes. This avoids a layout
        // pass on every paint.
        if (checkLogLabel.getVisible() != isVisble) {
          checkLogLabel.setVisible(isVisble);
          checkLogLabel.getParent().layout();
          rightPanel.layout();
        }
      }
    });
    createTimeLabel(rightPanel, Messages.code_thistime);

    KSButtonAuto undoButton = new KSButtonAuto(rightPanel, R.code_btnreul, 3, new Listener() {
      @Override
      public void handleEvent(Event event) {
        PrintInfoUtil.print("撤销本次操作 ");
        KSConfirmDialog dialog = new KSConfirmDialog(generateCodeShell.getShell(), Messages.code_cancel);
        dialog.open();
        if (dialog.isConfirmed()) {
          // The index file comes from the tree of the mode that is now selected, so undo applies
          // to that mode's last run.
          final File indexFile = (File) getActiveTree().getData("validate");
          final boolean isLocal = localModeButton.getSelection();
          if (indexFile != null && indexFile.exists()) {
            generateCodeShell.setProgressVisible(true);
            working = true;
            new Job("restoreBackFile") {
              protected IStatus run(IProgressMonitor monitor) {
                try {
                  timeRunner.startWithPrefix(null, "代码撤销中….");
                  if (isLocal) {// 还原本地目录
                    new FileRestore() {
                      @Override
                      public void restoreOne(File tempFile, String realPath) throws Exception {
                        if (isTaskActive() == false) {
                          // Throwing here, rather than returning, aborts restoreFiles entirely
                          // once the user stops the task or closes the shell.
                          throw new KsValidateException();
                        }
                        File realFile = new File(realPath);
                        if (realFile.getParentFile().exists() == false) {
                          realFile.getParentFile().mkdirs();
                        }
                        FileUtil.copyFile(tempFile, realFile);
                      }

                      @Override
                      public void afterRestore() {
                        if (isTaskActive()) {
                          timeRunner.stop("代码撤销完成");
                          localModeButton.getDisplay().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                              if (localModeButton.isDisposed()) {
                                return;
                              }
                              showLocalPage(defaultPage);
                              KSPromptDialog.showPromptDefault(getShell(), Messages.code_cancelsucess);
                            }
                          });
                        }
                      }
                    }.restoreFiles(indexFile);
                  } else {// 还原ftp上传目录
                    new FileRestore() {
                      @Override
                      public void restoreOne(File tempFile, String ftpPath) throws Exception {
                        InputStream inputStream = null;
                        OutputStream outputStream = null;
                        try {
                          if (isTaskActive() == false) {
                            throw new KsValidateException();
                          }
                          ensureFtpConnected();
                          if (isTaskActive() == false) {
                            throw new KsValidateException();
                          }
                          // The second argument false makes the upload replace the existing
                          // server file rather than store it under a new unique name.
                          outputStream = ftpClient.putFileStream(ftpPath, false);
                          inputStream = new FileInputStream(tempFile);
                          byte[] bytes = new byte[1024 * 1024];
                          int len = 0;
                          while ((len = inputStream.read(bytes)) != -1) {
                            outputStream.write(bytes, 0, len);
                          }
                          outputStream.flush();
                          outputStream.close();
                          inputStream.close();

                        } catch (Exception e) {
                          PrintInfoUtil.print(e);
                          if (e instanceof KsValidateException) {
                            throw e;
                          } else {
                            final int[] userSelected = new int[] {0};
                            // 等待用户选择后再决定重试、跳过或取消
                            Display.getDefault().syncExec(new Runnable() {

                              @Override
                              public void run() {
                                KSConfirmUserButtonDialog dialog = new KSConfirmUserButtonDialog(getShell(), Messages.system_alert_message, "撤销失败，是否重试？", "还原文件“" + ftpPath + "”出错，可能是网络原因或者Ftp文件访问限制，是否重试？",
                                  SWT.ICON_QUESTION, "重试", "跳过", "取消");
                                dialog.open();
                                userSelected[0] = dialog.getSelectedIndex();
                              }
                            });
                            switch (userSelected[0]) {
                            case 0: // 重试
                              // Retry calls restoreOne again with the same arguments. Each further
                              // failure shows the dialog again, so this repeats until the upload
                              // succeeds or the user skips or cancels.
                              restoreOne(tempFile, ftpPath);
                              break;
                            case 1: // 跳过
                              break;
                            default: // 取消
                              // Cancel, or a closed dialog (any index other than 0 and 1),
                              // rethrows the original error. That ends the restore through
                              // onRestoreError.
                              throw e;
                            }
                          }
                        } finally {
                          if (inputStream != null) {
                            inputStream.close();
                          }
                          if (outputStream != null) {
                            outputStream.close();
                          }
                        }
                      }

                      @Override
                      public void afterRestore() {
                        if (isTaskActive()) {
                          timeRunner.stop("代码撤销完成");
                          localModeButton.getDisplay().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                              if (localModeButton.isDisposed()) {
                                return;
                              }
                              showFtpPage(getFtpTipPage());
                              KSPromptDialog.showPromptDefault(getShell(), Messages.code_cancelsucess);
                            }
                          });
                        }
                      }
                    }.restoreFiles(indexFile);
                  }

                } catch (Exception e) {
                  PrintInfoUtil.print(e);
                } finally {
                  working = false;
                  generateCodeShell.setProgressVisible(false);
                }
                return Status.OK_STATUS;
              }

            }.schedule();

          }
        }
      }
    });
    GridData betButtonData = new GridData();
    betButtonData.widthHint = 100;
    betButtonData.heightHint = 25;
    undoButton.setLayoutData(betButtonData);
    undoButton.setText(Messages.code_undo);
    undoButton.setTextColor(swtResources.getColor(R.color_gray72));
    return leftPanel;
  }

  /**
   * 显示|关闭正在加载图标
   */
  public void showLoading(final boolean show) {
    PrintInfoUtil.print(" -begin::---show:" + show);
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        PrintInfoUtil.print(" ----show:" + show);
        // A single frame is shown as a still image and several frames as an animation. A load with
        // no frames leaves the viewer as it was.
        try {
          if (loadingViewer != null && loadingViewer.isDisposed() == false) {
            if (show == true) {
              String loadingIconPath = SWTResourceManager.getDir() + swtResources.getImagePath(R.base_loading);
              ImageLoader imageLoader = new ImageLoader();
              ImageData[] imageDatas = imageLoader.load(loadingIconPath);
              PrintInfoUtil.print(" ----imageDatas:" + imageDatas.length);
              if (imageDatas.length == 0) {
                return;
              } else if (imageDatas.length == 1) {// 静态图片
                loadingViewer.setImageData(imageDatas[0]);
              } else {
                loadingViewer.setAnimation(imageDatas, imageLoader.repeatCount);
              }
            } else {
              loadingViewer.setImageData(null);
            }
            loadingViewer.getParent().layout();
          }
        } catch (Exception e) {
          PrintInfoUtil.print(e);
        }

      }
    });
  }

  private Label createTimeLabel(Composite parent, final String saveKey) {
    String timeStr = null;
    GridLayout layout = frameUtil.createGridLayout(2);
    layout.horizontalSpacing = 10;
    // "This time" stores the current time under "codeTime". Any other key reads the last stored
    // value, and without a stored value no label is created and null is returned.
    if (Messages.code_thistime.equals(saveKey)) {
      timeStr = KSUtil.dateToTimestampString(new Date());
      myDao.saveBaseConfigValue("codeTime", timeStr);
    } else {
      layout.marginTop = 15;
      timeStr = myDao.getBaseConfigValue("codeTime");
    }
    if (KSUtil.isEmpty(timeStr)) {
      return null;
    }

    Composite tipPanel = new Composite(parent, SWT.NONE);
    tipPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    tipPanel.setLayout(layout);
    Label timeLabel = projectGuiUtil.createLabel(tipPanel, SWT.NONE, saveKey + "：" + timeStr);
    timeLabel.setForeground(swtResources.getColor(R.color_gray72));
    Label openBackFileLabel = projectGuiUtil.createLabelLink(tipPanel, Messages.code_backupsfile);
    openBackFileLabel.addMouseListener(new MouseClickListener() {
      @Override
      public void mouseClick(MouseEvent event) {
        Widget widget = event.widget;
        if (widget instanceof Label) {
          Label label = (Label) widget;
          String labelText = label.getText();
          if (Messages.code_backupsfile.equals(labelText)) {
            // The backup folder for the current mode is created
            // if missing before it is opened.
            String backupPath = FileUtil.getFileBackPath() + (localModeButton.getSelection() ? "/local" : "/ftp");
            File backFile = new File(backupPath);
            if (backFile.exists() == false || backFile.isDirectory() == false) {
              backFile.mkdirs();
            }
            Program.launch(backupPath);
          }
        }
      }
    });

    return timeLabel;
  }

  private void createFtpForm(Composite parent) {
    parent.setLayout(frameUtil.createGridLayout(9));
    projectGuiUtil.createRightLabel(parent, Messages.code_ftpAddress + "：");
    ftpAddressText = projectGuiUtil.createText(parent, SWT.BORDER);
    GridData ipData = new GridData(SWT.FILL, GridData.CENTER, true, true);
    ftpAddressText.setLayoutData(ipData);

    frameUtil.createHeightLabel(parent, 10);
    projectGuiUtil.createRightLabel(parent, Messages.code_ftpname + "：");
    ftpUserText = projectGuiUtil.createText(parent, SWT.BORDER);

    frameUtil.createHeightLabel(parent, 10);
    projectGuiUtil.createRightLabel(parent, Messages.code_ftppwd + "：");
    ftpPasswordText = projectGuiUtil.createText(parent, SWT.BORDER | SWT.PASSWORD);
  }

  /**
   * 增加流程提示,默认显示箭头
   * 
   * @param composite
   * @param tipMessage
   * @param imageStr
   */
  private void addTip(Composite composite, String tipMessage, String imageStr) {
    addStepTip(composite, tipMessage, imageStr, true);
  }

  /**
   * 增加流程提示
   * 
   * @param composite
   * @param tipMessage
   * @param imageStr
   * @param isShowArraw 是否显示箭头图标
   */
  private void addStepTip(Composite composite, String tipMessage, String imageStr, boolean isShowArraw) {
    projectGuiUtil.createCLabel(composite, tipMessage, imageStr, R.color_gray67).setFont(swtResources.getBoldFont(FontResources.f11));
    if (isShowArraw) {
      Label arrow = projectGuiUtil.createLabel(composite, R.code_onearrow);
      GridData grid2 = new GridData();
      grid2.horizontalIndent = 85;
      arrow.setLayoutData(grid2);
    }
  }

  /**
   * 选择代码类型
   */
  @Override
  public void applyCodes(List<String> suffixList) {
    if (suffixList == null || suffixList.size() < 1) {
      return;
    }
    // The local tree is rebuilt from the scanned nodes, so changing suffixes needs no rescan. FTP
    // rebuilds from the cached listing only, and an empty or null list leaves both as they are.
    if (localModeButton.getSelection() == true) {
      filterSuffixList = suffixList;
      // 清除树
      localTree.removeAll();
      // 重新生成树
      buildLocalChildren(null, localRootNode);
      expandItems(localTree.getItems());// 展开所有列表
    } else {
      filterSuffixSet.clear();
      filterSuffixSet.addAll(suffixList);
      // 清除ftp树
      ftpTree.removeAll();
      refreshFtpTree();
    }
  }

  @Override
  public void refreshSkin() {

  }

  /**
   * Unlike the scan filter, this match is case sensitive against the currently chosen suffixes.
   * Directories always pass.
   */
  private boolean isAcceptedFile(File file) {
    String string = file.getName();
    if (file.isDirectory()) {
      return true;
    }
    boolean breakVar = false;
    for (String item : filterSuffixList) {
      if (string.endsWith(item)) {
        breakVar = true;
        break;
      }
    }
    return breakVar;
  }

  /**
   * Both modes share one StackLayout. This records the page as the local mode's current page
   * before raising it.
   */
  private void showLocalPage(Composite composite) {
    if (composite == null) {
      return;
    }
    lastLocalPage = composite;
    pageLayout.topControl = composite;
    pageContainer.layout();
  }

  private void showFtpPage(Composite composite) {
    if (composite == null) {
      return;
    }
    lastFtpPage = composite;
    pageLayout.topControl = composite;
    pageContainer.layout();
  }

  /**
   * 修改父节点是否选中
   */
  private void updateParentCheck(final TreeItem parentItem, boolean selected) {
    if (parentItem == null) {
      return;
    }
    boolean haveSelect = false;
    TreeItem[] items2 = parentItem.getItems();
    for (TreeItem item2 : items2) {
      if (item2.getChecked() == true) {
        haveSelect = true;
        break;
      }
    }
    parentItem.setChecked(haveSelect);
    /* 判定父结点的父结点 */
    TreeItem parentItem2 = parentItem.getParentItem();
    if (parentItem2 != null) {
      updateParentCheck(parentItem2, selected);
    }
  }

  /**
   * 修改选中状态
   */
  private void setCheckedRecursive(TreeItem[] items, boolean selected) {
    if (items == null || items.length < 1) {
      return;
    }
    for (TreeItem item : items) {
      item.setChecked(selected);
      TreeItem[] items2 = item.getItems();
      for (TreeItem item2 : items2) {
        item2.setChecked(selected);
      }
      setCheckedRecursive(item.getItems(), selected);
    }
  }

  @Override
  public void initData() {

  }

  public Composite getFtpTipPage() {
    if (ftpTipPage == null) {
      ftpTipPage = createFtpTip(pageContainer);
    }
    return ftpTipPage;
  }

  public Composite getLocalResultPage() {
    if (localResultPage == null) {
      localResultPage = createResultPage(pageContainer);
    }
    return localResultPage;
  }

  public Composite getFtpResultPage() {
    if (ftpResultPage == null) {
      ftpResultPage = createResultPage(pageContainer);
    }
    return ftpResultPage;
  }

  public Composite getLocalTreePage() {
    if (localPage == null) {
      localTree = createTreePage(pageContainer);
      localPage = localTree.getParent();
    }
    return localPage;
  }

  public Composite getFtpTreePage() {
    if (ftpTreePage == null) {
      ftpTree = createTreePage(pageContainer);
      ftpTreePage = ftpTree.getParent();
      // Disposing the FTP tree closes any open FTP connection. Errors from close are ignored.
      ftpTree.addDisposeListener(new DisposeListener() {
        public void widgetDisposed(DisposeEvent event) {
          if (ftpClient != null) {
            try {
              ftpClient.close();
            } catch (Exception e) {
            }
          }
        }
      });
    }
    return ftpTreePage;
  }

  @Override
  public boolean saveOrUpate() {
    return false;
  }

  private boolean containsFile(DefaultMutableTreeNode parentNode, File parentFile) {
    boolean contains = false;
    // Only direct children of the node are compared. A file already present inside an added folder
    // can still be added again at the top level.
    for (int index = 0; index < parentNode.getChildCount() && parentNode.getChildCount() > 0; index++) {
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode.getChildAt(index);
      File childFile = (File) childNode.getUserObject();
      if (childFile.equals(parentFile)) {
        contains = true;
        break;
      }
    }
    return contains;
  }

  public BufferedWriter getLogWriter() {
    if (logWriter == null) {
      try {
        // A new log file named with the current timestamp is created at most once per run. Entries
        // are appended.
        backLogFile = new File(FileUtil.getLogsPath(), "codeBackLog" + KSUtil.dateToTimestamp(new Date()) + ".txt");
        logWriter = new BufferedWriter(new FileWriter(backLogFile, true));
      } catch (FileNotFoundException e) {
        PrintInfoUtil.print(e);
      } catch (IOException e) {
        PrintInfoUtil.print(e);
      }
    }
    return logWriter;
  }

  public void closeLogWriter() {
    if (logWriter != null) {
      try {
        logWriter.close();
      } catch (IOException e) {
        PrintInfoUtil.print(e);
      }
      // Nulling the writer makes the next run start a new log file. backLogFile still points at
      // the last one for the "view failures" link.
      logWriter = null;
    }
  }

  private Collection<DefaultMutableTreeNode> collectCheckedLocal(Tree tree) {
    if (tree == null) {
      return null;
    }
    Collection<DefaultMutableTreeNode> result = new HashSet<DefaultMutableTreeNode>();
    TreeItem[] localItems = tree.getItems();
    for (TreeItem treeItem : localItems) {
      // Only checked items are descended into. The result is a set of file nodes only, so a node
      // reached twice is counted once.
      if (treeItem.getChecked()) {
        collectCheckedItems(treeItem, result);
      }
    }
    return result;
  }

  /**
   * Directory items add nothing themselves. They only pass the walk on to their checked children.
   */
  private void collectCheckedItems(TreeItem item, Collection<DefaultMutableTreeNode> result) {
    Object value = item.getData(KS.VALUE);
    if (value != null) {
      if (value instanceof File) {
        if (((File) value).isFile()) {
          result.add((DefaultMutableTreeNode) item.getData());
        }
      } else if (value instanceof FtpFile) {
        if (((FtpFile) value).isFile()) {
          result.add((DefaultMutableTreeNode) item.getData());
        }
      }
    }
    TreeItem[] childItems = item.getItems();
    if (childItems != null && childItems.length > 0) {
      for (TreeItem treeItem : childItems) {
        if (treeItem.getChecked()) {
          collectCheckedItems(treeItem, result);
        }
      }
    }
  }

  private String nodeName(DefaultMutableTreeNode node) {
    Object object = node.getUserObject();
    if (object != null) {
      if (object instanceof File) {
        return ((File) object).getName();
      } else if (object instanceof FtpFile) {
        return ((FtpFile) object).getName();
      }
    }
    return null;
  }

  /**
   * Rebuilds the node's path from its ancestors up to the nameless root node. For
   * root→"site"→"a"→"index.html" it gives "site/a/index.html" under firstLevelDir.
   */
  private File resolveTargetFile(File firstLevelDir, DefaultMutableTreeNode node) {
    DefaultMutableTreeNode loopNode = node;
    String nodeName = nodeName(loopNode);
    StringBuilder nodeNameWithRelative = new StringBuilder(nodeName);
    while (loopNode.getParent() != null) {
      loopNode = (DefaultMutableTreeNode) loopNode.getParent();
      if (nodeName(loopNode) == null) {
        break;
      } else {
        nodeNameWithRelative.insert(0, "/");
        nodeNameWithRelative.insert(0, nodeName(loopNode));
      }
    }
    String localWritePathString = nodeNameWithRelative.toString();
    File localWriteFile = new File(firstLevelDir, localWritePathString);
    int dumpSize = 0;
    // An existing file at that path is never overwritten. The name gets "_bak1", then "_bak2", and
    // so on, until a free name is found, for example "site/a/index.html_bak1".
    while (localWriteFile.exists() && localWriteFile.isFile()) {
      dumpSize++;
      localWriteFile = new File(firstLevelDir, localWritePathString + "_bak" + dumpSize);
    }
    return localWriteFile;
  }

  private boolean isInsideDir(File dir, File file) throws IOException {
    String base = dir.getCanonicalPath();
    String target = file.getCanonicalPath();
    // Compares canonical paths with a trailing separator. That way "/b/ftp1" does not accept
    // "/b/ftp10/x", and names containing ".." that resolve outside tmpPath are skipped.
    return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
  }

  /**
   * Returns null when the file should be written. It returns a message when writing is skipped:
   * already inserted, or no "</body>". Callers treat a message containing "添加成功：" as success
   * without writing.
   */
  private String prepareContent(TempFileData tempData) throws IOException {
    if (isTaskActive() == false) {
      throw new KsValidateException();
    }
    timeRunner.start("代码下载中...");
    // The whole source is read into memory and cached in contentBytes, so writeInsertedFile reuses
    // the same bytes without reading the stream again. Each chunk of up to 8 KB is appended by
    // copying into a new array.
    if (tempData.contentBytes == null) {
      InputStream inputStream = tempData.sourceStream;
      if (inputStream == null) {
        inputStream = new FileInputStream(tempData.sourceFile);
      }
      byte[] bytes = new byte[8 * 1024];
      byte[] data = new byte[0];
      int len2 = 0;
      BufferedInputStream inputStream2 = new BufferedInputStream(inputStream);
      try {
        while ((len2 = inputStream2.read(bytes)) > -1) {
          data = concatBytes(data, bytes, len2);
        }
      } finally {
        inputStream2.close();
        inputStream.close();
      }
      tempData.contentBytes = data;
    }
    String encoding = tempData.contentCharset;
    if (encoding == null) {
      encoding = "utf-8";// 默认编码
    }
    // Decoding for the marker and "</body>" checks always uses contentCharset as given, which
    // defaults to UTF-8 here, not the charset detected further down.
    byte[] data = tempData.contentBytes;
    String result = new String(data, encoding);
    String errorMessage = null;
    String fileName = tempData.targetFile.getName();
    if (result.lastIndexOf(insertMarker) > 0) {
      if (KS.isconoleShow) {
        errorMessage = KSUtil.dateToTimestampString(new Date()) + "\t" + fileName + " 添加成功：由于已经添加过当前生成代码不用修改文件，所以没有生成备份文件";
      }
    } else if (result.lastIndexOf("</body>") == -1) {
      errorMessage = KSUtil.dateToTimestampString(new Date()) + "\t" + fileName + "\t添加失败：</body>不存在";
    } else {
      if (tempData.contentCharset == null) {
        // The bytes -17, -69, -65 are 0xEF 0xBB 0xBF, the UTF-8 byte order mark. This branch runs
        // only when the text decoded as UTF-8 contains "</body>", so the array holds at least
        // seven bytes and indexes 0 to 2 exist.
        if (data[0] == -17 && data[1] == -69 && data[2] == -65) {
          tempData.contentCharset = "utf-8";
        } else {
          // The charset is detected only on this branch, that is, when the marker is absent and
          // "</body>" exists. The meta tag is tried first: <meta charset="gbk"> yields "gbk". Then
          // any encoding= attribute is tried, such as an XML declaration. \W? lets one quote
          // character sit before the name.
          Pattern pattern = Pattern.compile("(?ims)<meta [^<>]*charset=\\W?([\\w-]+)");
          Matcher matcher = pattern.matcher(result);
          boolean not = false;
          if (matcher.find()) {
            not = true;
          } else {
            pattern = Pattern.compile("(?ims)encoding=\\W?([\\w-]+)");
            matcher = pattern.matcher(result);
            if (matcher.find()) {
              not = true;
            }
          }
          // group(1) is read from whichever matcher last succeeded, because matcher is reassigned
          // for the second pattern. With no match on either pattern the content is treated as
          // UTF-8.
          if (not) {
            tempData.contentCharset = matcher.group(1);
          } else {
            tempData.contentCharset = "utf-8";// 默认编码
          }
        }
      }
    }
    return errorMessage;
  }

  private byte[] concatBytes(byte[] head, byte[] buffer, int length) {
    byte[] merged = new byte[head.length + length];
    System.arraycopy(head, 0, merged, 0, head.length);
    System.arraycopy(buffer, 0, merged, head.length, length);
    return merged;
  }

  private void writeInsertedFile(TempFileData tempData) throws UnsupportedEncodingException, IOException {
    if (isTaskActive() == false) {
      throw new KsValidateException();
    }
    timeRunner.start("代码插入中…");
    File targetFile = tempData.targetFile;
    OutputStream targetStream = tempData.targetStream;
    File sourceFile = tempData.sourceFile;

    timeRunner.start("代码插入中…");
    File parentFile = targetFile.getParentFile();
    if (parentFile.exists() == false) {
      parentFile.mkdirs();
    }
    // The unmodified bytes are written to the backup target first, before any insertion. That way
    // the backup holds the original content that undo restores from.
    OutputStream outputStream2 = new FileOutputStream(targetFile);
    outputStream2.write(tempData.contentBytes);
    outputStream2.flush();
    outputStream2.close();

    String content = tempData.contentOverride;
    if (content == null) {
      content = new String(tempData.contentBytes, tempData.contentCharset);
    }
    StringBuilder contentBuilder = new StringBuilder(content);
    boolean insert = contentBuilder.lastIndexOf(insertMarker) == -1;
    if (insert) {
      // The marker goes immediately before the last "</body>". In "...</p></body></html>" it lands
      // between "</p>" and "</body>", and any earlier "</body>" is untouched. If the marker is
      // already present, the content is written back unchanged.
      contentBuilder.insert(contentBuilder.lastIndexOf("</body>"), insertMarker);
    }
    timeRunner.start("代码上传中…");
    // Only FTP runs set targetStream, which uploads the modified content to the server path. It is
    // closed and nulled here so the local write below opens its own stream.
    if (targetStream != null) {
      outputStream2 = targetStream;
      outputStream2.write(contentBuilder.toString().getBytes(tempData.contentCharset));
      outputStream2.flush();
      outputStream2.close();
      outputStream2 = null;
    }
    // Only local runs set sourceFile. The modified content then overwrites the user's original
    // file in place, after the backup above is already on disk.
    if (sourceFile != null) {
      // 写回源文件
      outputStream2 = new FileOutputStream(sourceFile);
      outputStream2.write(contentBuilder.toString().getBytes(tempData.contentCharset));
      outputStream2.flush();
      outputStream2.close();
    }

  }

  /**
   * 格式化错误返回信息
   * 
   * @param e
   */
  private String buildErrorLog(Exception e, String fileName) {
    String errorMessage = null;
    if (e instanceof FileNotFoundException) {
      errorMessage = KSUtil.dateToTimestampString(new Date()) + "\t" + fileName + "\t添加失败：文件不存在 ";
    } else if (e instanceof IOException) {
      errorMessage = KSUtil.dateToTimestampString(new Date()) + "\t" + fileName + "\t添加失败：读取文件异常，请确认是否拥有可读写该文件的权限 ";
    } else if (e instanceof KsValidateException) {
      errorMessage = KSUtil.dateToTimestampString(new Date()) + "\t" + fileName + "\t检测到任务被意外停止";
    } else {
      errorMessage = KSUtil.dateToTimestampString(new Date()) + "\t" + fileName + "\t添加失败：添加过程中发生异常 -- " + e.getMessage();
    }
    return errorMessage;
  }

  /**
   * 生成代码插入
   */
  private boolean insertLocalFile(File oldFile, File newFile) {
    if (isTaskActive() == false) {
      return false;
    }
    String errorMessage = null;
    try {
      TempFileData tempData = new TempFileData();
      tempData.sourceFile = oldFile;
      tempData.targetFile = newFile;
      errorMessage = prepareContent(tempData);
      if (isTaskActive() == false) {
        return false;
      } else if (errorMessage == null) {
        writeInsertedFile(tempData);
        return true;
      } else if (errorMessage.contains("添加成功：")) {
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      errorMessage = buildErrorLog(e, newFile.getName());
      ErrorUtil.errorLog("插入文件生成代码时错误", e);
    } finally {
      if (errorMessage != null) {
        PrintInfoUtil.print(errorMessage);
        try {
          getLogWriter().write(errorMessage);
          getLogWriter().newLine();
        } catch (IOException e) {
          PrintInfoUtil.print(e);
        }
      }
    }
    return false;
  }

  private boolean insertFtpFile(String ftpFilePath, File newFile) {
    if (isTaskActive() == false) {
      return false;
    }
    String errorMessage = null;
    try {
      ensureFtpConnected();
      if (isTaskActive() == false) {
        return false;
      }
      TempFileData tempData = new TempFileData();
      tempData.sourceStream = ftpClient.getFileStream(ftpFilePath);
      tempData.targetFile = newFile;

      errorMessage = prepareContent(tempData);
      if (errorMessage == null) {
        // The upload stream is opened only after the content has been read and checked. A skipped
        // file is therefore never truncated on the server.
        tempData.targetStream = ftpClient.putFileStream(ftpFilePath);
        writeInsertedFile(tempData);
        return true;
      } else if (errorMessage.contains("添加成功：")) {// 注意：文本子字符串
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      errorMessage = buildErrorLog(e, newFile.getName());
      ErrorUtil.errorLog("插入文件生成代码时错误", e);
    } finally {
      if (errorMessage != null) {
        PrintInfoUtil.print(errorMessage);
        try {
          getLogWriter().write(errorMessage);
          getLogWriter().newLine();
        } catch (IOException e) {
          PrintInfoUtil.print(e);
        }
      }
    }
    return false;
  }

  /**
   * Jobs poll this between steps. Either closing the shell or clearing working (refreshCodes)
   * stops them at their next check.
   */
  private boolean isTaskActive() {
    return generateCodeShell.isClosed() == false && working;
  }

  /**
   * Per-file state handed from prepareContent to writeInsertedFile. Local runs set sourceFile, and
   * FTP runs set sourceStream and targetStream.
   */
  private class TempFileData {
    private byte[] contentBytes; // 原始文件内容
    private String contentOverride; // 重写字节内容
    private InputStream sourceStream;
    private File sourceFile;
    private String contentCharset;
    private File targetFile;
    private OutputStream targetStream;
  }

  /**
   * 计时器
   */
  private class TimeRunner implements Runnable {
    private String suffixText = null;
    private String prefixText = null;
    private int second;
    private DecimalFormat format = new DecimalFormat("#00");

    /**
     * 59 gives "00:59" and 125 gives "02:05". The minutes are not capped at an hour, so 6000 s
     * shows as "100:00".
     */
    private String getTime(int second) {
      if (second < 60) {
        return "00" + ":" + format.format(second);
      }
      return format.format((second / 60)) + ":" + format.format((second % 60));
    }

    /**
     * Cancels any pending tick and zeroes the counter. It then runs one tick at once, which shows
     * "00:00" and schedules the next.
     */
    public void reset() {
      stop(null);
      second = 0;
      run();
    }

    /**
     * 停止调度
     */
    public void stop(String message) {
      // Display.timerExec must be called on the UI thread, so the cancel is routed there. A -1
      // delay cancels the pending tick.
      runOnUi(new Runnable() {
        @Override
        public void run() {
          Display.getDefault().timerExec(-1, timeRunner);
        }
      });
      // A null message only stops the clock. A message clears the prefix and replaces the progress
      // text.
      if (message != null) {
        prefixText = null;
        if (generateCodeShell != null) {
          generateCodeShell.setProgressText(message);
        }
      }
    }

    /**
     * 立即开始
     */
    public void startWithPrefix(String prefix, String suffix) {
      prefixText = prefix;
      start(suffix);
    }

    public void start(String suffix) {
      if (suffix != null) {
        suffixText = suffix;
      }
      reset();
      // From a worker thread the progress area is also made visible. UI-thread callers are
      // expected to do that themselves.
      if (isUiThread() == false) {
        generateCodeShell.setProgressVisible(true);
      }
    }

    /**
     * Each tick shows prefix + suffix + elapsed time, then reschedules itself one second later.
     * The timer keeps running until stop is called.
     */
    @Override
    public void run() {
      generateCodeShell.setProgressText(KSUtil.getString(prefixText) + KSUtil.getString(suffixText) + " [耗时 " + getTime(second) + "]");
      second++;
      runOnUi(new Runnable() {
        @Override
        public void run() {
          Display.getDefault().timerExec(1000 * 1, timeRunner);
        }
      });// 递归调度
    }
  }

  /**
   * 还原文件
   */
  abstract class FileRestore {
    public void beforeRestore() {
    }

    public abstract void restoreOne(File tempFile, String realFile) throws Exception;

    public void afterRestore() {
    }

    public void onRestoreError(Exception e) {
      PrintInfoUtil.print(e);
      timeRunner.stop("代码撤销发生错误，部分文件没能撤销");// 代码撤销发生错误
    }

    public void restoreFiles(File indexFile) {
      if (indexFile == null || indexFile.exists() == false || indexFile.isFile() == false) {
        return;
      }
      beforeRestore();
      try {
        File tmpPath = indexFile.getParentFile();
        // At least two entries are required, the index plus one backup file, before anything is
        // restored. A directory holding only the index restores nothing but still calls
        // afterRestore.
        if (tmpPath.list().length >= 2) {
          BufferedReader br = new BufferedReader(new FileReader(indexFile));
          try {
          String linedata = null;
          // When the index lists the same original path more than once, only the first line is
          // restored. Later duplicates are skipped.
          Set<String> set = new HashSet<String>(); // 避免出现重复文件还原
          // The loop stops as soon as the task is no longer active. afterRestore still runs, and
          // it checks isTaskActive again itself.
          while (isTaskActive() && (linedata = br.readLine()) != null) {
            if (StringUtils.isEmpty(linedata)) {
              continue;
            }
            int index = linedata.indexOf("->");
            // Lines without "->", or with "->" at position 0, are ignored. So are lines whose
            // backup file is missing or is a directory.
            if (index > 0) {
              String file_tmp = StringUtils.trimToNull(linedata.substring(0, index));
              String path = linedata.substring(index + 2);
              if (set.contains(path)) {
                continue;
              }
              File tempFile = new File(tmpPath, file_tmp);
              if (tempFile.exists() == false || tempFile.isDirectory()) {// 如果文件不存在，则跳过
                continue;
              }
              timeRunner.start("还原文件 " + path + "...");
              restoreOne(tempFile, path);
              set.add(path);
            }
          }
          } finally {
            br.close();
          }
        }
        // afterRestore runs only when no restoreOne call threw. Any exception ends the whole
        // restore through onRestoreError, and the files listed after it stay unrestored.
        afterRestore();
      } catch (Exception e) {
        onRestoreError(e);
      }
    }
  }

  private class DownloadRunner implements Runnable {
    private List<TreeItem> pendingItems;

    @Override
    public void run() {
      if (pendingItems != null && pendingItems.size() >= 1) {
        KSConfirmDialog dialog = new KSConfirmDialog(getShell(), "加载提示", "您勾选的ftp文件夹过大，建议您下载到本地再进行添加代码！\n是否继续加载？");
        dialog.open();
        // Confirming keeps loading, and returning also covers a load that already stopped.
        // Declining clears downloading, which the loading chain checks before each listing.
        if (dialog.isConfirmed() || downloading == false) {
          return;
        }
        downloading = false;
      } else if (downloading == true) {
        downloading = false;
      }

    }

  }

  private void collectFtpDirs(TreeItem item, List<TreeItem> container) {
    FtpFile customData = (FtpFile) item.getData(KS.VALUE);
    // Only directory items whose children were never listed are queued. A folder already loaded is
    // skipped together with its subtree, because the recursion happens only inside this branch.
    if (customData != null && customData.isDirectory() == true && Boolean.TRUE.equals(item.getData("validate")) == false) {
      container.add(item);
      TreeItem[] items = item.getItems();
      if (items != null && items.length > 0) {
        for (TreeItem item2 : items) {
          collectFtpDirs(item2, container);

        }
      }
    }
  }

  /**
   * Returns at once when no load is in progress. Callers set downloading to true before calling.
   */
  private void loadFtpChildren(final TreeItem firstChild, final Runnable firstRunnable, final List<TreeItem> collection) {
    if (downloading == false) {
      return;
    }
    final FtpFile customData = (FtpFile) firstChild.getData(KS.VALUE);
    final DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) firstChild.getData();
    if (customData != null) {
      // 加载ftp
      generateCodeShell.setProgressVisible(true);
      new Job("ftpCdDir") {
        protected IStatus run(IProgressMonitor monitor) {
          try {
            final List<FtpFile> datas = listFtpFiles(customData.getAbsolutePath());
            // A stop requested during the listing discards the result. It goes through the catch
            // below so the chain still ends cleanly.
            if (downloading == false) {
              throw new KsValidateException();
            }
            firstChild.getDisplay().asyncExec(new Runnable() {
              @Override
              public void run() {
                if (downloading == false) {
                  return;
                }
                // 有数据
                if (datas != null && datas.size() > 0) {
                  firstChild.getParent().showItem(firstChild);
                  loadFtpNodes(firstChild, parentNode, datas);
                  firstChild.setExpanded(true);
                  if (collection != null) {
                    TreeItem[] items = firstChild.getItems();
                    if (items != null && items.length > 0) {
                      // 收集所有子文件夹
                      for (TreeItem item : items) {
                        collectFtpDirs(item, collection);
                      }
                    }
                  }
                }
                // The folder is marked as listed even when the listing came back empty, so a
                // double click does not fetch it again.
                firstChild.setData("validate", Boolean.valueOf(true));
                if (firstRunnable != null) {
                  firstRunnable.run();
                }
              }
            });
          } catch (Exception e) {
            PrintInfoUtil.print(e);
            // On failure loading is stopped and the watchdog cancelled. The continuation is still
            // called so that it sees downloading false and clears the progress state.
            runOnUi(new Runnable() {
              @Override
              public void run() {
                downloading = false;
                Display.getDefault().timerExec(-1, downloadRunner);
                if (firstRunnable != null) {
                  firstRunnable.run();
                }
              }
            });
          } finally {
            generateCodeShell.setProgressVisible(false);
          }
          return Status.OK_STATUS;
        }

      }.schedule();
    }
  }

  private Tree getActiveTree() {
    Tree tree;
    if (localModeButton.getSelection()) {
      tree = localTree;
    } else {
      tree = ftpTree;
    }
    return tree;
  }

  private Shell getShell() {
    if (generateCodeShell != null) {
      return generateCodeShell.getShell();
    } else {
      return null;
    }
  }

  @Override
  public boolean isEnabled() {
    return working;
  }

  /**
   * Clears all three flags, which stops inserting, scanning and FTP loading at their next check.
   */
  @Override
  public void refreshCodes() {
    if (working) {
      working = false;
    }
    if (scanning) {
      scanning = false;
    }
    if (downloading) {
      downloading = false;
    }
  }

}
