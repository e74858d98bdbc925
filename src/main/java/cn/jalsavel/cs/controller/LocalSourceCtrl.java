package cn.jalsavel.cs.controller;

import cn.jalsavel.service.local.LocalDBService;
import cn.jalsavel.service.local.LocalFileService;
import cn.jalsavel.service.local.LocalMemoryService;
import cn.jalsavel.service.local.impl.LocalDBServiceImpl;
import cn.jalsavel.service.local.impl.LocalFileServiceImpl;
import cn.jalsavel.service.local.impl.LocalMemoryServiceImpl;

/**
 *  本地资源管理类,管理文件服务,数据库服务和内存服务.
 */
public class LocalSourceCtrl  {
    /**
     * Created lazily under the class lock on the first getInstance call.
     */
    private static LocalSourceCtrl instance;
    private static volatile boolean ready;

    private LocalFileService fileService;
    private LocalDBService dbService;
    private LocalMemoryService memoryService;

    private LocalSourceCtrl(){
    }

    /**
     *  获取本地资源管理类的唯一实例
     * @return LocalSourceCtrl
     */
    public static LocalSourceCtrl getInstance(){
    	if(!ready){
    		synchronized (LocalSourceCtrl.class) {
    			if(instance == null){
    				instance =  new LocalSourceCtrl();
    				// Services are set up inside the lock, before the creating call returns the
    				// instance. Other threads wait for the lock until ready is set; a call from
    				// initServices on the same thread gets the instance being set up.
    				instance.initServices();
    				ready = true;
    			}
			}
    	}
        return instance;
    }

    
    /**
     * 初始化本地文件,数据库和内存服务.
     */
    public void initServices(){
        if (memoryService == null) {
            memoryService = LocalMemoryServiceImpl.getInstance();
        }

        if (fileService == null) {
            fileService = new LocalFileServiceImpl();
        }

        if (dbService == null) {
            dbService = new LocalDBServiceImpl();
        }
        
    }

    
    /**
     * 获取本地文件服务接口
     * @return LocalFileService
     */
    public LocalFileService getFileService() {
        return fileService;
    }

    
    /**
     * 获取数据库服务接口
     * @return LocalDBService
     */
    public LocalDBService getDbService() {
        return dbService;
    }

    
    /**
     * 获取内存服务接口
     * @return LocalMemoryService
     */
    public LocalMemoryService getMemoryService() {
        return memoryService;
    }




}
