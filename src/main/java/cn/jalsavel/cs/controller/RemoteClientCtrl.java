package cn.jalsavel.cs.controller;

import cn.jalsavel.cs.util.FileUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class RemoteClientCtrl {

    public static RemoteClientCtrl getInstance() {
        return TdHolder.instance;
    }

    public void installService() {
        // These flags live only in memory. They are set even when starting the batch file throws,
        // because that exception is caught and logged.
        if (!this.installServiceDone) {
            this.runBatchFile( FileUtil.getAppPath() + "/remoteclient/InstallSLDesktopService.bat");
            this.installServiceDone = true;
        }
    }

    public void registerUrlProtocol() {
    	if (!this.urlProtocolDone) {
    		this.runBatchFile( FileUtil.getAppPath() + "/remoteclient/RegeditURLProtocol.bat");
            this.urlProtocolDone = true;
    	}
    }

    private void runBatchFile(String filePath) {
        try {
            // Starts the batch file through cmd and does not wait for it to finish.
            Runtime.getRuntime().exec("cmd /c start " + filePath);
        } catch (Exception e) {
        	PrintInfoUtil.print("主控端",e);
        }
    }

    public void openRemoteClient() {
        try {
            String remoteClientUrl =  FileUtil.getAppPath() + "/remoteclient/RemoteClient.exe";
            List<String> cmd = new ArrayList<String>();
            cmd.add(remoteClientUrl);
            ProcessBuilder builder = new ProcessBuilder(cmd);
            Process process = builder.start();
            // Nothing is read from or written to the child, so its pipes are closed right away.
            process.getErrorStream().close();
            process.getInputStream().close();
            process.getOutputStream().close();
        } catch (Exception e) {
        	PrintInfoUtil.print("打开远界面",e);
        }
    }

    private boolean installServiceDone;
    private boolean urlProtocolDone;

    private static class TdHolder {
        private static RemoteClientCtrl instance = new RemoteClientCtrl();
    }
}
