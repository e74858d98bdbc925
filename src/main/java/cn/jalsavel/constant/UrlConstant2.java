/*
 * Maps Java constant names to the string keys and paths that name remote interfaces, grouped by
 * feature under the block comments in the body. Every field is a public static final String set
 * from a literal, so each is a compile-time constant that the compiler copies into any class that
 * reads it. Editing a value therefore reaches a caller only after that caller is rebuilt. Most
 * values are underscore-joined keys such as nv_cm_role_query, while the ete group near the end
 * holds slash-led paths such as /app/initSdk.do. The class declares no methods and keeps no
 * changing state, so there is no call order to respect.
 */
package cn.jalsavel.constant;

/**
 * 接口路径配置2
 */
public class UrlConstant2 {

	/*****合并数据接口 Begin******/
	//获取其他登录信息记录数
	public static final String CORE_OTHERLOGININFO = "nv_oli";
	//下载其他登录信息记录zip包
	public static final String CORE_OTHERLOGININFOZIP = "nv_oli_z";
	/**
	 * Key cs_query_loginTime. It sits in the merged-data block next to the two nv_oli keys but
	 * uses the cs_query_ prefix instead, which it shares with the next entry; the two differ only
	 * in their last segment, loginTime versus tdRecord.
	 */
	public static final String CS_QUERY_LOGINTIME = "cs_query_loginTime";
	
	/**
	 * Key cs_query_tdRecord. Java string equality is case-sensitive, so tdRecord and tdrecord
	 * would be different keys wherever this value is compared with equals; the mixed case must be
	 * kept as written.
	 */
	public static final String CS_QUERY_TDRECORD  = "cs_query_tdRecord";
	//共用文件接口-上传头像
	public static final String CS_HEADPORTRAIT_UPLOAD  = "cs_headPortrait_upload";
	//通用上传文件
	public static final String COMMON_UPLOAD  = "common_upload";
	/*****合并数据接口 end******/
	
	/*****请求平台接口 Begin******/
	//同步公告
	public static final String KS_NOTICE2012  = "ks_notice2012";
	//获取推广信息
	public static final String KS_CALLAD  = "ks_callad";
	//执行客服交班操作
	public static final String CORE_ONLINECS_CSBUSLOAD  = "nv_onlinecs_csBusLoad";
	//统计首页接口
	public static final String CFS_STATISTICS_URL = "cfs_statistics_index";
	/**
	 * Key cfs_statistics_seserviceAbility, the second cfs_statistics_ key after
	 * cfs_statistics_index on CFS_STATISTICS_URL. The two values match up to the last underscore,
	 * so take care not to swap them when choosing between them.
	 */
	public static final String CFS_STATISTICS_SESERVICEABILITY = "cfs_statistics_seserviceAbility";
	//查询访问轨迹图片预览配置
	public static final String CFG_PREVIEWMGR_LOAD = "nv_cfg_previewMgr_load";
	/*****请求平台接口 end******/
	
	/*****接待 历史接口1 Begin******/
	//接待 历史接口--查询数据
	public static final String OC_HIS_GETRECORD  = "oc_his_getRecord";
	//接待 历史接口--查询轨迹
	public static final String OC_HIS_GETTRACK  = "oc_his_getTrack";
	//接待 历史接口--修改评价信息
	public static final String OC_HIS_ADDGRADE  = "oc_his_addGrade";
	/*****接待 历史接口  end******/
	
	
	
	/*****客服中心知识库接口 Begin******/
	//客服中心-知识库-获取知识分类与知识
	public static final String CC_KNOWTYPE_LOAD  = "cc_not_load";
	//客服中心-知识库-新建知识分类
	public static final String CC_KNOWTYPE_ADD  = "cc_not_add";
	//客服中心-知识库-新建知识分类
	public static final String CC_KNOWTYPE_ADDO  = "cc_not_addo";
	//客服中心-知识库-修改知识分类
	public static final String CC_KNOWTYPE_UPDATE  = "cc_not_update";
	//客服中心-知识库-删除知识分类
	public static final String CC_KNOWTYPE_DELETE  = "cc_not_delete";
	//客服中心-知识库-拖拽移动知识分类、知识
	public static final String CC_KNOWTYPE_MOVE  = "cc_not_move";
	
	
	//客服中心-知识库-查询单个知识
	public static final String CC_ROBOTKNOW_QUERY  = "cc_no_query";
	//客服中心-知识库-新建知识
	public static final String CC_ROBOTKNOW_ADD = "cc_no_add";
	//客服中心-知识库-编辑知识
	public static final String CC_ROBOTKNOW_UPDATE  = "cc_no_update";
	//客服中心-知识库-快速编辑知识
	public static final String CC_ROBOTKNOW_UPDATE_SHORT  = "cc_no_update_short";
	//客服中心-知识库-删除知识
	public static final String CC_ROBOTKNOW_DELETE  = "cc_no_delete";
	//客服中心-知识库-拖拽移动知识
	public static final String CC_ROBOTKNOW_MOVE = "cc_no_move";
	//客服中心-知识库-获取知识版本信息
	public static final String CC_ROBOTKNOW_VERSION  = "cc_no_ver";
	//客服中心-知识库-导入知识
	public static final String CC_ROBOTKNOW_IMPORT  = "cc_no_import";
	//客服中心-知识库-导出知识
	public static final String CC_ROBOTKNOW_EXPORT  = "cc_no_export";
	//客服中心-知识库-下载导入知识模板中文版
	public static final String CC_ROBOTKNOW_TEMPLET  = "cc_no_templet";
	//客服中心-知识库-下载导入知识模板繁体版
	public static final String CC_ROBOTKNOW_TEMPLET_TW  = "cc_no_templet_tw";
	//客服中心-知识库-下载导入知识模板英文版
	public static final String CC_ROBOTKNOW_TEMPLET_EN  = "cc_no_templet_en";
	
	//客服中心-直播课堂视频资料分类信息登录验证
	public static final String CC_ROBOTKNOW_VCALOGIN  = "cc_no_vcalogin";
	
	/*****客服中心知识库接口  end******/
	
	/****营销中心-留言通知接口 Begin******/
	//留言通知-留言查询
	public static final String OC_LEAVEWORD_QUERY  = "oc_lw_query";
	//留言通知-新版留言查询
	public static final String OC_LW_QUERYBYPAGE  = "oc_lw_queryByPage";
	//留言通知-查询城外留言网站
	public static final String OC_LW_QUERYCWLWSITECF  = "oc_lw_queryCwLwSiteCf";
	
	
	//留言通知-留言查询list
	public static final String OC_LEAVEWORD_LIST  = "oc_lw_list";
	//留言通知-删除留言
	public static final String OC_LEAVEWORD_DELETE  = "oc_lw_delete";
	//留言通知-查询留言详情
	public static final String OC_LEAVEWORD_DETAIL  = "oc_lw_detail";
	//留言通知-留言处理
	public static final String OC_LEAVEWORD_DEAL  = "oc_lw_deal";
	//留言通知-留言转为邮件
	public static final String OC_LEAVEWORD_EMAIL  = "oc_lw_email";
	//留言通知-获取留言通知过滤配置
	public static final String OC_LEAVEWORD_QUERYFILTERCFG  = "oc_lw_queryFilterCfg";
	//留言通知-存储过滤配置
	public static final String OC_LEAVEWORD_SAVEFILTERCFG  = "oc_lw_saveFilterCfg";
	//留言通知-获取留言通知过滤配置2轮询
	public static final String OC_LEAVEWORD_QUERYFILTERCFG2  = "oc_lw_queryFilterCfg2";
	//留言通知-存储过滤配置2轮询
	public static final String OC_LEAVEWORD_SAVEFILTERCFG2  = "oc_lw_saveFilterCfg2";
	/****营销中心-留言通知接口 end******/
	
	
	 /*****系统设置-回复库 Begin******/
	
	//回复库-保存回复库
	public static final String CORE_SAVERESPONSE  = "nv_saveresponse";
	
	
	
	//访客卡片-访客卡片查询
	public static final String CORE_VISITORCARCOL_QUERY  = "nv_visitorcol_query";
	//访客卡片-访客卡片修改
	public static final String CORE_VISITORCARCOL_UPDATE  = "nv_visitorcol_update";
	//访客卡片-访客卡片移动
	public static final String CORE_VISITORCARCOL_MOVE  = "nv_visitorcol_move";
	//访客卡片-访客卡片排序
	public static final String CORE_VISITORCARCOL_SORT  = "nv_visitorcol_sort";
	
	//分类配置-分类查询
	public static final String CORE_VISITORCARD_CUSTYPEQUERY  = "nv_visitorCard_custTypeQuery";
	//分类配置-分类添加
	public static final String CORE_VISITORCARD_CUSTYPEADD  = "nv_visitorCard_custTypeAdd";
	//分类配置-分类修改
	public static final String CORE_VISITORCARD_CUSTYPEUPDATE  = "nv_visitorCard_custTypeUpdate";
	//分类配置-分类删除
	public static final String CORE_VISITORCARD_CUSTYPEDEL  = "nv_visitorCard_custTypeDel";
	//分类配置-分类排序
	public static final String CORE_VISITORCARD_UPDATEINDEXNO  = "nv_visitorCard_custTypeUpdateIndexNo";
	
	
	//营销中心-特殊事件：客户自动进入重点关注
	public static final String CORE_MONITORCUSTOMER_LOGD = "nv_monitorcustomer_load";
	//营销中心-特殊事件：老客户获取所有同客户端的客户sessionid
	public static final String CORE_MONITORCUSTOMER_LOGDSAME = "nv_monitorcustomer_loadSame";
	//营销中心-特殊事件：重点客户更新
	public static final String CORE_MONITORCUSTOMER_UPDATE = "nv_monitorcustomer_update";
	//营销中心-特殊事件：重点客户获取所有信息
	public static final String NV_MONITORCUSTOMER_LOAD_NEW = "nv_monitorcustomer_load_new";
	//客服中心-邀请指标配置查询
	public static final String CC_MARKETINGINDEX_LOAD = "nv_cc_marketingIndex_load";
	//客服中心-邀请指标配置更新
	public static final String CC_MARKETINGINDEX_UPDATE = "nv_cc_marketingIndex_update";
	//备份历史数据接口
	public static final String PERSONDATA_BACKUP = "persondata_backup";
	
	
	
	//基础设置-基本信息查询
	public static final String CSI_COMPANYINFO_QUERY  = "nv_csi_companyInfo_query";
	//基础设置-基本信息修改
	public static final String CSI_COMPANYINFO_UPDATE  = "nv_csi_companyInfo_update";
	//基础设置-行业下拉列表信息
	public static final String CSI_COMPANYINFO_INDUSTRY_LIST  = "nv_csi_companyInfo_industryList";
	//基础设置-国家下拉列表信息
	public static final String CSI_COMPANYINFO_COUNTRY_LIST  = "nv_csi_companyInfo_countryList";
	//基础设置-省份下拉列表信息
	public static final String CSI_COMPANYINFO_PROVINCE_LIST  = "nv_csi_companyInfo_provinceList";
	//基础设置-城市下拉列表信息
	public static final String CSI_COMPANYINFO_CITY_LIST  = "nv_csi_companyInfo_cityList";
	//基础设置-腾讯地图认证
	public static final String CSI_COMPANYINFO_MAPLOCATELINK  = "nv_csi_companyInfo_mapLocateLink";
	//站点设置-获取站点列表信息
	public static final String CSI_COMPANYSITEINFO_LIST  = "nv_csi_companySiteInfo_list";
	//站点设置-获取站点扩展参数
	public static final String CSI_COMPANYSITEINFO_EXTENSION  = "nv_csi_companySiteInfo_extension";
	//站点设置-添加站点
	public static final String CSI_COMPANYSITEINFO_ADD  = "nv_csi_companySiteInfo_add";
	//站点设置-锁定开通状态修改站点信息
	public static final String CSI_COMPANYSITEINFO_UPDATE  = "nv_csi_companySiteInfo_update";
	//站点设置-保存排序信息
	public static final String CSI_COMPANYSITEINFO_SORT  = "nv_csi_companySiteInfo_sort";
	//站点设置-加载站点客服
	public static final String CSI_COMPANYSITEINFO_LOADSITECS  = "nv_csi_companySiteInfo_loadSiteCs";
	//站点设置-更新站点客服
	public static final String CSI_COMPANYSITEINFO_UPDATESITECS  = "nv_csi_companySiteInfo_updateSiteCs";
	//站点设置-标题规则查询
	public static final String CSI_WEBTITLEMGR_QUERY  = "nv_csi_webTitleMgr_query";
	//站点设置-标题规则添加
	public static final String CSI_WEBTITLEMGR_ADD  = "nv_csi_webTitleMgr_add";
	//站点设置-标题规则更新
	public static final String CSI_WEBTITLEMGR_UPDATE  = "nv_csi_webTitleMgr_update";
	//站点设置-标题规则删除
	public static final String CSI_WEBTITLEMGR_DELETE  = "nv_csi_webTitleMgr_delete";
	//站点设置-标题规则自动应用
	public static final String CSI_WEBTITLEMGR_AUTOADD  = "nv_csi_webTitleMgr_autoAdd";
	
	//对话设置-公司卡片数据库
	public static final String QUERYDATAS_COMPANTLIMIT  = "nv_queryDatas_compantLimit";
	
	//对话设置-分配规则-访客分配列表
	public static final String SAD_DISTRCUSTOMER_QUERY  = "nv_sad_distrCustomer_query";
	//对话设置-分配规则-更新访客分配设置
	public static final String SAD_DISTRCUSTOMER_UPDATE  = "nv_sad_distrCustomer_update";
	//对话设置-分配规则-更新分配限制
	public static final String SAD_DISTRCUSTOMER_UPDATEDIRSTRLIMIT  = "nv_sad_distrCustomer_updateDistrLimit";
	//对话设置-分配规则-查询自动分配信息
	public static final String SAD_AUTODISTR_LOAD  = "nv_sad_autoDistr_load";
	//对话设置-分配规则-更新自动分配信息
	public static final String SAD_AUTODISTR_UPDATE  = "nv_sad_autoDistr_update";
	//对话设置-专属服务-加载指定线路专属客服信息
	public static final String SAD_SERVICEDISTR_LOAD  = "nv_sad_serviceDistr_load";
	//对话设置-专属服务-更新指定线路专属客服信息
	public static final String SAD_SERVICEDISTR_UPDATE  = "nv_sad_serviceDistr_update";
	//对话设置-专属服务-添加顾问专属询盘
	public static final String SAD_SERVICEDISTR_ADDDETAIL  = "nv_sad_serviceDistr_addDetail";
	//对话设置-专属服务-更新顾问专属询盘
	public static final String SAD_SERVICEDISTR_UPDATEDETAIL  = "nv_sad_serviceDistr_updateDetail";
	//对话设置-专属服务-删除顾问专属询盘
	public static final String SAD_SERVICEDISTR_DELETEDETAIL  = "nv_sad_serviceDistr_deleteDetail";
	
	//对话设置-禁语拦截-加载通用禁语信息
	public static final String CW_COMMCFG_LOAD  = "nv_cw_commCfg_load";
	//对话设置-禁语拦截-更新通用禁语信息
	public static final String CW_COMMCFG_UPDATE  = "nv_cw_commCfg_update";
	//对话设置-禁语拦截-查询所有服务过该客服的客户禁语信息
	public static final String CW_COMMCFG_QUERYFCCSLINK  = "nv_cw_commCfg_queryFcCsLink";
	//对话设置-禁语拦截-添加服务过该客服的客户禁语信息
	public static final String CW_COMMCFG_ADDFCCSLINK  = "nv_cw_commCfg_addFcCsLink";
	//对话设置-禁语拦截-更新服务过该客服的客户禁语信息
	public static final String CW_COMMCFG_UPDATEFCCSLINK  = "nv_cw_commCfg_updateFcCsLink";
	//对话设置-禁语拦截-删除服务过该客服的客户禁语信息
	public static final String CW_COMMCFG_DELETEFCCSLINK  = "nv_cw_commCfg_deleteFcCsLink";
	//对话设置-禁语拦截-查询访客身份禁语信息
	public static final String CW_COMMCFG_QUERYFCGPLINK  = "nv_cw_commCfg_queryFcGpLink";
	//对话设置-禁语拦截-添加访客身份禁语信息
	public static final String CW_COMMCFG_ADDFCGPLINK  = "nv_cw_commCfg_addFcGpLink";
	//对话设置-禁语拦截-更新访客身份禁语信息
	public static final String CW_COMMCFG_UPDATEFCGPLINK  = "nv_cw_commCfg_updateFcGpLink";
	//对话设置-禁语拦截-删除访客身份禁语信息
	public static final String CW_COMMCFG_DELETEFCGPLINK  = "nv_cw_commCfg_deleteFcGpLink";
	
	//客服设置-客服信息-获取客服信息
	public static final String CM_DEPT_CUSTOMER_LISTDEPTCUSTOMER  = "nv_cm_customerInfo_listDeptCustomer";
	//客服设置-客服信息-获取客服（分页）
	public static final String CM_DEPT_CUSTOMER_QUERY  = "nv_cm_customerInfo_query";
	//客服设置-客服信息-检查客服账号是否存在
	public static final String CM_DEPT_CUSTOMER_EXIST  = "nv_cm_customerInfo_exist";
	//客服设置-客服信息-添加客服
	public static final String CM_DEPT_CUSTOMER_ADD  = "nv_cm_customerInfo_add";
	//客服设置-客服信息-更新客服
	public static final String CM_DEPT_CUSTOMER_UPDATE  = "nv_cm_customerInfo_update";
	//客服设置-客服信息-查找客服
	public static final String CM_DEPT_CUSTOMER_SEARCH  = "nv_cm_customerInfo_search";
	//客服设置-客服信息-强制下线
	public static final String CM_DEPT_CUSTOMER_FORCELOGOUT  = "nv_cm_customerInfo_forceLogout";
	//客服设置-客服信息-更新使用状态
	public static final String CM_DEPT_CUSTOMER_UPDATEUSESTATUS  = "nv_cm_customerInfo_updateUseStatus";
	//客服设置-客服信息-删除客服
	public static final String CM_DEPT_CUSTOMER_DELETE  = "nv_cm_customerInfo_delete";
	//客服设置-客服信息-更换成员部门
	public static final String CM_DEPT_CUSTOMER_UPDATECSDEPT  = "nv_cm_customerInfo_updateCsDept";
	//客服设置-客服信息-载入空客服权限
	public static final String CM_DEPT_CUSTOMER_LOADPRIVSEMPTY  = "nv_cm_customerInfo_loadPrivsEmpty";
	//客服设置-客服信息-载入客服权限
	public static final String CM_DEPT_CUSTOMER_LOADPRIVS  = "nv_cm_customerInfo_loadPrivs";
	//客服设置-客服信息-获取客服权限模版
	public static final String CM_DEPT_CUSTOMER_LISTPRIVS  = "nv_cm_customerInfo_listPrivs";
	//客服设置-客服信息-获取客服权限列表
	public static final String CM_DEPT_CUSTOMER_LISTCSPRIV  = "nv_cm_customerInfo_listCsPriv";
	//客服设置-客服信息-修改客服权限
	public static final String CM_DEPT_CUSTOMER_UPDATECSPRIV  = "nv_cm_customerInfo_updateCsPriv";
	//客服设置-客服信息-获取部门信息
	public static final String CM_DEPT_CUSTOMER_LISTDEPT  = "nv_cm_customerInfo_listDept";
	//客服设置-客服信息-添加部门
	public static final String CM_DEPT_CUSTOMER_ADDDEPT  = "nv_cm_customerInfo_addDept";
	//客服设置-客服信息-更新部门
	public static final String CM_DEPT_CUSTOMER_UPDATEDEPT  = "nv_cm_customerInfo_updateDept";
	//客服设置-客服信息-删除部门
	public static final String CM_DEPT_CUSTOMER_DELETEDEPT  = "nv_cm_customerInfo_deleteDept";
	
	//客服设置-客户分组-获取客户分组（根据分组类型）
	public static final String CM_CUSTOMERGROUPING_QUERY  = "nv_cm_customerGrouping_query";
	//客服设置-客户分组-获取客户分组（返回数组信息）
	public static final String CM_CUSTOMERGROUPING_LIST  = "nv_cm_customerGrouping_list";
	//客服设置-客户分组-根据站点和语言获取信息
	public static final String CM_CUSTOMERGROUPING_LISTBYSITEANDLANG  = "nv_cm_customerGrouping_listBySiteAndLang";
	//客服设置-客户分组-添加客户分组
	public static final String CM_CUSTOMERGROUPING_ADD  = "nv_cm_customerGrouping_add";
	//客服设置-客户分组-更新客户分组
	public static final String CM_CUSTOMERGROUPING_UPDATE  = "nv_cm_customerGrouping_update";
	//客服设置-客户分组-删除客户分组
	public static final String CM_CUSTOMERGROUPING_DELETE  = "nv_cm_customerGrouping_delete";
	
	//客服设置-角色模板-获取客户角色（分页）
	public static final String CM_ROLE_QUERY  = "nv_cm_role_query";
	//客服设置-角色模板-获取客户角色列表
	public static final String CM_ROLE_LIST  = "nv_cm_role_list";
	//客服设置-角色模板-获取客户角色(根据指定id)
	public static final String CM_ROLE_LOAD  = "nv_cm_role_load";
	//客服设置-角色模板-添加客户角色
	public static final String CM_ROLE_ADD  = "nv_cm_role_add";
	//客服设置-角色模板-更新客户角色
	public static final String CM_ROLE_UPDATE  = "nv_cm_role_update";
	//客服设置-角色模板-删除客户角色
	public static final String CM_ROLE_DELETE  = "nv_cm_role_delete";
	
	//客服设置-登录冲突设置-获取登录冲突设置
	public static final String CM_CUSTOMERLOGINSET_LOAD  = "nv_cm_customerLoginSet_load";
	//客服设置-登录冲突设置-更新登录冲突设置
	public static final String CM_CUSTOMERLOGINSET_UPDATE  = "nv_cm_customerLoginSet_update";
	
	//客服设置-登录日志-获取登录日志
	public static final String CM_CUSTOMEROPERLOG_QUERY  = "nv_cm_customerOperLog_query";
	//客服设置-登录日志-添加操作日志
	public static final String CM_CUSTOMEROPERLOG_ADD  = "nv_cm_customerOperLog_add";
	
	//客服设置-邀请限制-获取邀请限制成员列表
	public static final String CM_CUSTOMERINVITELIMIT_LOAD  = "nv_cm_cil_load";
	//客服设置-邀请限制-获取所有客服
	public static final String CM_CUSTOMERINVITELIMIT_QUERYALLCUSTOMER  = "nv_cm_cil_queryAllCustomer";
	//客服设置-邀请限制-更新邀请限制设置
	public static final String CM_CUSTOMERINVITELIMIT_UPDATE  = "nv_cm_cil_update";
	
	/*****聊客样式接口 Begin******/
	//系统版本查询接口
	public static final String GC_GC_LISTNAME = "nv_gc_listname";
	//聊客列表查询接口
	public static final String GC_GC_LIST = "nv_gc_list";
	//查询允许创建的最大聊客数目
	public static final String GC_GC_MAXSTYLE = "nv_gc_maxstyle";
	//聊客跳转地址查询接口
	public static final String GC_GC_PREVIEW_JUMP = "nv_gc_preview_jump";
	//聊客预览地址查询接口
	public static final String GC_GC_PREVIEW = "nv_gc_preview";
	//聊客删除接口
	public static final String GC_GC_DELETE = "nv_gc_delete";
	//聊客创建接口
	public static final String GC_GC_ADD = "nv_gc_add";
	//聊客信息更改接口
	public static final String GC_GC_UPDATE = "nv_gc_update";
	//边栏列表查询接口
	public static final String GC_GC_FLOAT_LIST = "nv_gc_float_list";
	//查询浮动广告接口
	public static final String GC_GC_FLOAT_ADV = "nv_gc_float_adv";
	//边栏信息更新接口
	public static final String GC_GC_FLOAT_UPDATE = "nv_gc_float_update";
	//查询浮动广告模板接口
	public static final String GC_GC_FLOAT_ADV_LOAD = "nv_gc_float_adv_load";
	//浮动广告编辑接口
	public static final String GC_GC_FLOAT_ADV_UPDATE = "nv_gc_float_adv_update";
	//查询浮动广告图标库接口
	public static final String GC_GC_FLOAT_QUERY_ICONS = "nv_gc_float_query_icons";
	//还原浮动广告接口
	public static final String GC_GC_FLOAT_ADV_RESET = "gc_gc_float_adv_reset";
	//邀请窗口列表查询接口
	public static final String GC_GC_INVITE_LIST = "nv_gc_invite_list";
	//查询邀请窗口广告接口
	public static final String GC_GC_INVITE_ADV = "nv_gc_invite_adv";
	//更新邀请窗口接口
	public static final String GC_GC_INVITE_UPDATE = "nv_gc_invite_update";
	//查询邀请窗口广告参数模板接口
	public static final String GC_GC_INVITE_ADV_LOAD = "nv_gc_invite_adv_load";
	//邀请窗口广告编辑接口
	public static final String GC_GC_INVITE_ADV_UPDATE = "nv_gc_invite_adv_update";
	//还原邀请窗口广告接口
	public static final String GC_GC_INVITE_ADV_RESET = "gc_gc_invite_adv_reset";
	//客服分组列表查询接口
	public static final String GC_GC_GROUP_LIST = "nv_gc_group_list";
	//查询分组广告接口
	public static final String GC_GC_GROUP_ADV = "nv_gc_group_adv";
	//分组广告编辑接口
	public static final String GC_GC_GROUP_UPDATE = "nv_gc_group_update";
	//查询分组广告参数模板接口
	public static final String GC_GC_GROUP_ADV_LOAD = "nv_gc_group_adv_load";
	//查询分组配置客服接口
	public static final String GC_GC_GROUP_QUERYGSCS = "nv_gc_group_querygscs";
	//查询分组移动端列表广告接口
	public static final String GC_GC_MINI_LISTADV = "nv_gc_mini_listadv";
	//定向聊天免打扰参数接口
	public static final String GC_GC_DIRCHATAD_LIST = "nv_gc_dirchatad_list";
	//查询聊天免打扰模板接口
	public static final String GC_GC_CHATAD_LIST = "nv_gc_chatad_list";
	//查询无广告模板下免打扰广告参数接口
	public static final String GC_GC_CHATAD_ADLIST = "nv_gc_chatad_adlist";
	//免打扰广告更新接口
	public static final String GC_GC_CHATAD_UPDATE = "nv_gc_chatad_update";
	//聊客皮肤列表接口
	public static final String GC_GC_CHATSKIN_LIST = "nv_gc_chatskin_list";
	//客服回复列表查询接口
	public static final String GC_GC_RESPCS_LIST = "nv_gc_respcs_list";
	//客服回复更新接口
	public static final String GC_GC_RESPCS_UPDATE = "nv_gc_respcs_update";
	//查询新手任务提示状态接口
	public static final String GC_GC_NEWBIE = "nv_gc_newbie";
	//查询PC版弹窗图片接口
	public static final String NV_GC_KSTCHATNEWBIEQUERY = "nv_gc_kstchatnewbiequery";
	//更新PC版弹窗状态接口
	public static final String NV_GC_KSTCHATNEWBIEUPDATE = "nv_gc_kstchatnewbieupdate";
	//修改新手任务提示状态接口
	public static final String GC_GC_NEWBIEUPDATE = "nv_gc_newbieupdate";
	
	//移动端基础配置接口
	public static final String GC_GC_PHONE_INIT = "nv_gc_phone_init";
	//查询移动聊天参数接口
	public static final String GC_GC_PHONE_QUERY = "nv_gc_phone_query";
	//移动端多语言查询接口
	public static final String GC_GC_PHONE_QUERYLANG = "nv_gc_phone_querylang";
	//移动端多语言更新接口
	public static final String GC_GC_PHONE_UPDATELANG = "nv_gc_phone_updatelang";
	//移动端表情图标查询接口
	public static final String GC_GC_PHONE_QUERYICONS = "nv_gc_phone_queryicons";
	//聊天参数更新接口
	public static final String GC_GC_PHONE_UPDATE = "nv_gc_phone_update";
	//查询移动端邀请窗口广告模板接口
	public static final String GC_GC_PHONE_LOADINVITEADV = "nv_gc_phone_loadInviteAdv";
	
	//查询浮动广告图片接口
	public static final String GC_GC_FLOAT_QUERY_IMG = "nv_gc_float_query_img";
	//尝试聊天悬浮提示接口
	public static final String GC_GC_PHONE_PG_FLOAT = "nv_gc_phone_pg_float";
	//尝试聊天邀请窗口接口
	public static final String GC_GC_PHONE_PG_INVITE = "nv_gc_phone_pg_invite";
	//尝试聊天对话框提示接口
	public static final String GC_GC_PHONE_PG_DIALOG = "nv_gc_phone_pg_dialog";
	//尝试聊天留言提示接口
	public static final String GC_GC_PHONE_PG_LEAVEWORD = "nv_gc_phone_pg_leaveword";
	
	//查询2015版样式预览接口
	public static final String GC_2015_QUERYBYPANEL = "nv2015_gc_queryByPanel";
	//更新2015版样式预览接口
	public static final String GC_2015_UPDATEBYPANEL = "nv2015_gc_updateByPanel";
	
	/*****聊客样式接口 end******/
	
	
	/*****风控设置  begin******/
	//防闪屏参数配置查询接口
	public static final String  CC_SFPARAM_LOADPARAM = "cc_sfparam_loadparam";
	//防闪屏参数配置更新接口
	public static final String  CC_SFPARAM_UPDATEPARAM = "cc_sfparam_updateparam";
	//访客动作参数配置查询接口
	public static final String  CC_SFPARAM_LOADACTIONPARAM = "cc_sfparam_loadactionparam";
	//访客动作参数配置更新接口
	public static final String  CC_SFPARAM_UPDATEACTIONPARAM = "cc_sfparam_updateactionparam";
	//访客动作规则列表查询接口
	public static final String  CC_SFPARAM_LOADACTIONS = "cc_sfparam_loadactions";
	//访客动作规则列表批量更新接口
	public static final String  CC_SFPARAM_UPDATEACTIONS = "cc_sfparam_updateactions";
	//访客行为规则新增接口
	public static final String  CC_SFPARAM_ADDACTION = "cc_sfparam_addaction";
	//更新访客动作规则接口
	public static final String  CC_SFPARAM_UPDATEACTION = "cc_sfparam_updateaction";
	//删除访客动作规则接口
	public static final String  CC_SFPARAM_DELETEACTION = "cc_sfparam_deleteaction";
	//查询自动拉黑参数列表接口
	public static final String  CC_SFPARAM_LOADAUTOBLOCKS = "cc_sfparam_loadautoblocks";
	//自动拉黑参数列表更新接口
	public static final String  CC_SFPARAM_UPDATEAUTOBLOCKS = "cc_sfparam_updateautoblocks";
	//查询美恰接口黑名单，原自定义拉黑名单
	public static final String  CC_SFBLACK_QUERYMQIPS = "cc_sfblack_querymqips";
	//查询百度接口黑名单，原百度智能拉黑名单
	public static final String  CC_SFBLACK_QUERYBAIDUIPS = "cc_sfblack_querybaiduips";
	/*****风控设置  end******/
	
	
	/******预约卡片  begin****/
	//查询预约卡片模板接口
	public static final String  CC_APPOINTCARDTEMP_LOADCARDTEMP = "oc_appoint_loadCardTemp";
	//更新预约卡片模板接口
	public static final String  CC_APPOINTCARDTEMP_UPDATECARDTEMP = "oc_appoint_updateCardTemp";
	//查询预约卡片发送记录接口
	public static final String  CC_APPOINTCARDSEND_LOADREC = "oc_appoint_loadRec";
	//预约卡片预览接口
	public static final String  CC_APPOINTCARD_PREVIEWTEMPLATE = "cc_appoint_preview";
	/******预约卡片 end****/
	
	
	
	/****2018版预约卡片接口 Begin****/
	//2018版根据对话窗口查询发送记录接口
	public static final String  CC_APPOINT2018_LOADREC = "oc_appoint2018_loadRec";
	//2018版发送预约卡片接口
	public static final String  OC_APPOINT2018_SAVE = "oc_appoint2018_save";
	/****2018版预约卡片接口 end****/
	
	
	
	/******小博客参数 begin****/
		//默认小博客接口
	public static final String BLOG_DEFAULT_PARAM = "blog_default_param";
	//查询是否开通小博客接口
	public static final String BLOG_CHECKBLOG = "blog_checkblog";
	
	//查询是否开通论坛接口
	public static final String BLOG_CHECKFORUM = "forum_checkblog";
	
	//查询是否开通微博接口
	public static final String WEIBO_QUERYURL = "weibo_queryurl";
	/******小博客参数 end****/
	
	//查询批量发送默认参数接口
	public static final String  MASS_DEFAULTPARAM = "mass_DefaultParam";
	
	
	/******免费电话  begin******/
	//查询是否开通免费电话接口
	public static final String   FREEPHONE_STATUS= "freephone_status";
	//查询免费电话开通时间接口
	public static final String   FREEPHONE_QUERYDATA = "freephone_querydata";
	
	//点击免费电话请求接口
	public static final String   FREEPHONE_QUERYCARDS = "freephone_querycards";
	//免费电话记录json数据
	public static final String   FREEPHONE_QUERYCARDS_JSON = "freephone_querycards_json";
	//绑定排班表提醒
	public static final String   LOGIN_SCHEDULING_REMINDER = "login_scheduling_reminder";
	//绑定排班表提醒忽略
	public static final String   LOGIN_SCHEDULING_IGNOREREMINDER = "login_scheduling_ignoreReminder";
	/******免费电话 end******/
	
	//实时电话绑定接口
	public static final String FREEPHONE_BIND = "freephone_bind";
	//判断首次打开免费电话
	public static final String FREEPHONE_INDEX = "freephone_index";
	
	
	//查询最近一周客服未接来电接口
	public static final String LASTWEEK_MISS_DIALOG = "lastweek_miss_dialog";
	//查询即将到期免费时长接口
	public static final String  WILL_EXPIRE_BUS = "will_expire_bus";
	
	/*****推荐话术Begin******/
	//获取推荐话术列表
	public static final String  OCFUNCTIONCORPUS_QUERY = "ocFunctioncorpus_query";
	
	/*****应用中心Begin******/
	//应用中心列表
	public static final String  OCAPPCENTER_QUERY = "ocAppCenter_query";
	//应用中心精准营销老登录新增载入监听列表接口
	public static final String  OCAPPCENTER_LOADJZL = "ocAppCenter_loadJZL";
	//应用中心精准营销老登录新增更新监听客户接口
	public static final String  OCAPPCENTER_UPDATEJZL = "ocAppCenter_updateJZL";
	
	
	/**云平台proxy接口**/
	/*****添加定向邀请Begin******/
	public static final String  OC_TDDIALOGINFO = "oc_td_dialoginfo";

	/*****会员接口Begin******/
	public static final String  MEMBER_QUERY = "member_query";
	/**
	 * Key member_update. With member_query above and member_delete and member_queryorder below, it
	 * forms the member block, whose four values each start with member_ followed by an operation
	 * word.
	 */
	public static final String  MEMBER_UPDATE = "member_update";
	/**
	 * Key member_delete. The constant name is the value in upper case, a pattern that holds for
	 * all four member keys, so the constant can be found from a key seen elsewhere.
	 */
	public static final String  MEMBER_DELETE = "member_delete";

	/**
	 * Key member_queryorder, all in lower case. It begins with the whole of member_query, so a
	 * substring search for member_query also matches this entry.
	 */
	public static final String  MEMBER_QUERYORDER = "member_queryorder";
	
	
	//常用语导入文件接口
	public static final String  CC_COLANG_NIMPORT_FILE = "cc_cl_nimport_file";
	//常用语导入swt文件接口
	public static final String  CC_COLANG_NIMPORT_SWTFILE = "cc_cl_nimport_swt_file";
	//dwz中列表头部导出接口
	public static final String  CC_CL_EXPORT_EXCEL = "cc_cl_export_excel";
	//dwz中列表头部导入接口
	public static final String  CC_CL_IMPORT_EXCEL = "cc_cl_import_excel";
	/**
	 * Key cc_cl_export_excel2021, the value of CC_CL_EXPORT_EXCEL two lines up with 2021 appended.
	 * Both constants stay defined, so callers choose one by name, and the key without the suffix
	 * stays available.
	 */
	public static final String  CC_CL_EXPORT_EXCEL2021 = "cc_cl_export_excel2021";
	//查询短信状态接口
	public static final String SMS_QUERY_STATUS = "sms_query_status";
	//获取短信数据
	public static final String sms_query_data = "sms_query_data";
	//查询短信用户信息接口
	public static final String SMS_CHECKUSER = "sms_checkuser";
	
	/**
	 * Key sms_checkuser_byname, the sms_checkuser value of SMS_CHECKUSER plus _byname. As a
	 * separate constant it names a separate key, so changing either value leaves the other
	 * untouched.
	 */
	public static final String SMS_CHECKUSER_BYNAME = "sms_checkuser_byname";
	//添加短信推送接口
	public static final String SMS_PUSH_ADDCONFIG = "sms_push_addConfig";
	//加载短信推送配置接口
	public static final String SMS_PUSH_LOADCONFIG = "sms_push_loadConfig";
	//根据boss站点，查询所有短信基本信息接口
	public static final String SMS_QUERY_STATUS4BOSS = "sms_query_status4boss";
	
	/* 预约机器人 */
	//查询
	public static final String ROBOT_QUERY = "robot_query";
	//根据ID 返回 回复记录、回复知识内容接口
	public static final String ROBOT_LOADRECORDS = "robot_loadRecords";
	/**
	 * Key robot_delete, in the block with robot_query and robot_loadRecords. Those three values
	 * share the robot_ prefix, while FLOWS_QUERY_URL just below starts with flows_ instead.
	 */
	public static final String ROBOT_DELETE = "robot_delete";
	//获取流程意图
	public static final String FLOWS_QUERY_URL = "flows_query_url"; 
	
    //微信客服-访客列表查询
	public static final String WX_QUERYVISITORS = "wx_queryVisitors";
	//微信客服-查询请求访客信息
	public static final String WX_QUERYVISITORINFO="wx_queryVisitorInfo";
	//微信客服-更新访客信息
	public static final String WX_UPDATEVISITOR="wx_updateVisitor";
	//微信客服-获取分组列表
	public static final String WX_QUERYGROUPS="wx_queryGroups";
	//微信客服-新建或编辑分组
	public static final String WX_UPDATEGROUP="wx_updateGroup";
	//微信客服-删除分组信息
	public static final String WX_DELETEGROUP="wx_deleteGroup";
	//微信客服-查询标签列表
	public static final String WX_QUERYTAGS="wx_queryTags";
	//微信客服-新建或编辑标签
	public static final String WX_UPDATETAG="wx_updateTag";
	//微信客服-删除标签
	public static final String WX_DELETETAGS="wx_deleteTags";
    //微信客服-分配新访客
	public static final String WX_UPDATEDISTRIBUTION="wx_updateDistribution";
	//微信客服-访客最近一次来源信息
	public static final String WX_QUERYLASTLINKS="wx_queryLastLinks";
	//微信客服-获取临时会话列表
	public static final String WX_QUERYTEMPDIALOGS="wx_queryTempDialogs";
	//微信客服-查询临时会话记录列表
	public static final String WX_QUERYTEMPDIALOGRECORDS="wx_queryTempDialogRecords";
	
	//微信客服-查询排队数
	public static final String WX_QUERYWAITNUM="wx_queryWaitNum";
	//微信客服-查询排队访客
	public static final String WX_QUERYWAITVISITOR="wx_queryWaitVisitor";
	//微信客服-更新限制
	public static final String WX_UPDATELIMIT="wx_updateLimit";
	//微信客服-获取限制
	public static final String WX_GETLIMIT="wx_getLimit";
	//微信客服-上传接口
	public static final String WX_UPLOADFILE="wx_uploadFile";
	//微信客服-转移会话
	public static final String WX_TRANSDIALOG="wx_transDialog";
	
	//微信客服-手动推导接口
	public static final String  WX_PUSHMANUALCHANNEL = "kaapi_handpushmanualchannel";
	
	//微信原生-接口上传文件
	public static final String WECHAT_UPLOADFILE="wechat_uploadFile";
	//微信原生-会话转移
	public static final String WECHAT_TRANSDIALOG="wechat_transDialog";
	
	//微信原生-查询对话记录
	public static final String WECHAT_QUERYDIALOGRECORDS="wechat_queryDialogRecords";
	//访客卡片详情
	public static final String OPERATE_VISCARD_DETAIL="operate_viscard_detail";
	
	//查询微信访客信息
	public static final String WECHAT_QUERYVISITORINFO="wechat_queryVisitorInfo";
	//更新微信访客信息
	public static final String WECHAT_UPDATEVISITORINFO="wechat_updateVisitorInfo";
	
     //微信客服-获取最新消息
	public static final String WX_REQUESTMESSAGEBEAN="wx_requestMessageBean";
	//微信客服-查询新会话
	public static final String WX_QUERYDIALOGS="wx_queryDialogs";
	//加载会话信息
	public static final String WX_LOADDIALOGINFO="wx_loadDialogInfo";
	//查询访客卡片字段 
	public static final String oc_his_card_key="oc_his_card_key";
	
	//微信客服-查询历史记录
	public static final String WX_QUERYDIALOGRECORDS="wx_queryDialogRecords";
	
	//微信客服-查询PC端自动回复设置
	public static final String WX_LOADPCAUTORESPONSE="wx_loadPcAutoResponse";
	//微信客服-修改PC端自动回复设置
	public static final String WX_UPDATEPCAUTORESPONSE="wx_updatePcAutoResponse";
	
	//默认回复接口
	public static final String WX_DEFAULTRESPOSE="wx_defaultRespose";
	
	//微信网页服务-验证与容联登录接口
	public static final String WX_LOGIN_WEB = "wx_login";
	
	//根据标签名称进行标签查询列表
	public static final String WX_CSTAGLIST = "wx_cstaglist";
	
	//查询顶部html
	public static final String WX_LOADWXTOPICONS = "wx_loadWxTopIcons";
	
	//初始化微信网页服务
	public static final String WX_INITWXWEB = "wx_initWxWeb";
	//微信网页服务登录
	public static final String WX_WEBLOGIN = "wx_weblogin";
	
	//WEB服务接口-查询记录
	public static final String SDK_QUERYDIALOGRECORD = "sdk_queryDialogRecords";
	//WEB服务接口-查询历史记录
	public static final String SDK_QUERYDIALOGRECORDHIS = "sdk_queryDialogRecordsHis";
	//WEB服务接口-转接访客
	public static final String SDK_TRANSDIALOG = "sdk_transDialog";
	//WEB服务接口-上传附件
	public static final String SDK_UPLOADFILE = "sdk_uploadFile";
	//WEB服务接口-查询访客信息
	public static final String SDK_LOADVISITORINFO = "sdk_loadVisitorInfo";
	
	//WEB服务接口-截图上传
	public static final String SDK_UPLOAD_FILE_CTV = "sdk_uploadFile_ctv";
	
	
	//WEB手机服务接口-上传附件
	public static final String SDKAPP_UPLOADFILE = "sdkapp_uploadFile";
	//WEB手机服务接口-转接访客
	public static final String SDKAPP_TRANSDIALOG = "sdkapp_transDialog";
	//WEB手机服务接口-查询记录
	public static final String SDKAPP_QUERYDIALOGRECORDS = "sdkapp_queryDialogRecords";
	//WEB手机服务接口-查询历史记录
	public static final String SDKAPP_QUERYDIALOGRECORDSHIS = "sdkapp_queryDialogRecordsHis";
	//WEB手机服务接口-查询访客信息
	public static final String SDKAPP_LOADVISITORINFO = "sdkapp_loadVisitorInfo";
	
	
	/**分配规则接口***/
	//2015版分配专属客服轮询列表接口
	public static final String DISTR2015_CUSTOMER_QUERY = "nv_2015_distrCustomer_query";
	//2015版获取客服信息，用于轮询客服设置
	public static final String DISTR2015_CUSTOMER_QUERYALLCUSTOMER = "nv_2015_distrCustomer_queryAllCustomer";
	//2015版批量更新轮询客服接口
	public static final String DISTR2015_CUSTOMER_UPDATE = "nv_2015_distrCustomer_update";
	/**客户端设置接口***/
	//2015版查询防骚扰设置接口
	public static final String CLIENTSET2015_ANTIHARASSSET_QUERY = "nv_2015_antiHarassSet_query";
	//2015版查询防骚扰记录接口
	public static final String CLIENTSET2015_ANTIHARASSINFO_QUERY = "nv_2015_antiHarassIngo_query";
	//2015版获取防骚扰状态接口
	public static final String CLIENTSET2015_ANTIHARASSINFO_GETSTATUS = "nv_2015_antiHarassIngo_getstatus";
	/**安全检测接口**/
	//kaapi与onlinecs_core的接口
	public static final String ONLINECS_CORE2SCOKET = "onlinecs_core2scoket";
	//2015版客户端设置查询接口
	public static final String CLIENTSET2015_QUERYBYPANEL = "nv2015_clientset_queryByPanel";
	
	//2015版登录验证码接口
	public static final String NV2015_VERIFYIMG = "verifyImg.htm";
	//2015版用户安全信息查询接口
	public static final String NV2015_USERSAFEINFO = "nv2015_userSafeInfo";
	//2015版查询安全检测数据接口
	public static final String NV2015_SAFEDATA_LOAD = "nv2015_safedataLoad";
	//2015版更新安全检测数据接口
	public static final String NV2015_SAFEDATA_UPDATE = "nv2015_safedataUpdate";

	//动态密码配置查询接口
	public static final String DYPSWCONFIG_LOAD = "dypswconfig_load";
	//动态密码配置更新接口
	public static final String DYPSWCONFIG_SAVE = "dypswconfig_save";
	//已经绑定的动态密码自定义设备列表接口
	public static final String DYPSWBINDS_LIST = "dypswbinds_list";
	//动态密码绑定移除接口
	public static final String DYPSWBINDS_REMOVE = "dypswbinds_remove";

	//账号安全信息加载接口
	public static final String ACCOUNTSAFE_LOAD = "accountsafe_load";
	//账号安全信息更新接口
	public static final String ACCOUNTSAFE_SAVE = "accountsafe_save";
	//获取客服SSO密匙接口
	public static final String ACCOUNTSAFE_GETSSOTOKEN = "accountsafe_getssotoken";

	//获取可下载客服端版本接口
	public static final String MANAGE_LOADCSLANG = "manage_loadCsLang";
	//新增浏览器推送记录接口
	public static final String MANAGE_ADDBURIEDPOINT = "manage_addburiedpoint";
	//获取PC服务和VPN的过期时间及是否允许VPN接口
	public static final String MANAGE_GETOTHERINFO = "manage_getOtherInfo";
	//获取最新一条公告信息接口
	public static final String MANAGE_GETKSTNOTICEINFO = "manage_getKstNoticeInfo";
	/**在线客服kaapi的部分接口***/
	//提交评价信息接口
	public static final String KAAPI_HANDPUSHHIS = "kaapi_handpushhis";
	//查询当前客服的离线记录数接口
	public static final String KAAPI_HANDPUSHSTATUS = "kaapi_handpushstatus";
	//客户留言接口
	public static final String KAAPI_HANDPUSHLEAVE = "kaapi_handpushleave";
	
	/***新的对话记录获取接口****/
	public static final String NEWDIA_RECORD_QUERY = "newdia_record_query";
	
	
	/**电商相关接口**/
	//电商接口-访客页面查询电商配置
	public static final String EC_LOADTOPICONS = "ec_loadTopIcons";
	
	//获取访客绑定的商城用户数据
	public static final String EC_VIPINFO_LOAD = "ec_vipinfo_load";
	//保存访客商城用户数据
	public static final String EC_VIPINFO_UPDATE = "ec_vipinfo_update";
	//加载用户最后一条商品浏览记录
	public static final String EC_VIPINFO_GETLASTGOODS = "ec_vipinfo_getlastgoods";
	
	//查询当前站点会员等级信息列表
	public static final String EC_VIPGROUP_QUERY = "ec_vipgroup_query";
	//保存会员等级备注名称
	public static final String EC_VIPGROUP_SAVE = "ec_vipgroup_save";
	//删除会员等级备注
	public static final String EC_VIPGROUP_DELETE = "ec_vipgroup_delete";
	
	//加载会员商品浏览记录接口
	public static final String EC_GOODSTRACK_QUERY = "ec_goodstrack_query";
	//加载会员商品加载数量接口
	public static final String EC_GOODSTRACK_PREQUERY = "ec_goodstrack_prequery";
	//加载商品详细信息接口
	public static final String EC_GOODSINFO_LOAD = "ec_goodsinfo_load";
	
	//加载商城用户订单信息接口
	public static final String EC_ORDERINFO_QUERY = "ec_orderinfo_query";
	
	//查询VIP参数配置
	public static final String EC_VIPINFO_PARAM_CONFIG = "ec_vipinfo_param_config";
	
	//商品推送模板发送动作接口
	public static final String EC_GOODSINFO_SENDTOVISITOR = "ec_goodsinfo_sendtovisitor";
	
	//订单推送模板发送动作接口
	public static final String EC_ORDERINFO_SENDTOVISITOR = "ec_orderinfo_sendtovisitor";
    
	//保存商城用户头像到云系统接口
	public static final String EC_VIP_PHOTOS = "ec_vip_photos";
	
	
	/*****JOB相关接口Begin******/
	//客服登录WEB账号
	public static final String JOB_CSLOGIN  = "job_cslogin";
	//WEB登录
	public static final String JOB_WEBLOGIN  = "job_weblogin";
	//获取基础信息
	public static final String JOBSHEET_BASICINFO  = "jobSheet_basicInfo";
	//获取扩展字段配置信息
	public static final String JOBSHEET_EXTENDEDCOLUMN  = "jobSheet_extendedColumn";
	//获取访客名片扩展字段配置信息
	public static final String JOBSHEET_VISITORCARD_EXTENDEDCOLUMN  = "jobSheet_visitorCard_extendedColumn";
	//获取公司扩展字段配置信息
	public static final String JOBSHEET_COMPANY_EXTENDEDCOLUMN  = "jobSheet_company_extendedColumn";
	//jobSheet新业务高级版添加公司接口
	public static final String JOBSHEET_COMPANYADD  = "jobSheet_companyAdd";
	//jobSheet新业务高级版公司根据名称查询信息
	public static final String JOBSHEET_COMPANYQUERYBYNAME  = "jobSheet_companyQueryByName";
	//工单上传文件
	public static final String JOBSHEET_UPLOADFILE  = "jobSheet_uploadFile";
	//删除工单上传文件
	public static final String JOBSHEET_DELUPLOADFILE  = "jobSheet_delUploadFile";
	
	//添加工单接口
	public static final String JOBSHEET_ADD  = "jobSheet_add";
	//处理工单
	public static final String JOBSHEET_DEALING  = "jobSheet_dealing";
	
	
	/*****IP修改表接口Begin******/
	public static final String IPREVISE_QUERY = "nv2015_iprevise_query";
	/**
	 * Key nv2015_iprevise_add. This entry and the next two follow nv2015_iprevise_query and share
	 * its nv2015_iprevise_ prefix, each with a different verb at the end.
	 */
	public static final String IPREVISE_ADD = "nv2015_iprevise_add";
	/**
	 * Key nv2015_iprevise_update. Its prefix writes nv2015 with no underscore between nv and 2015,
	 * unlike the nv_2015_ prefix of the DISTR2015 keys earlier, so the two forms cannot be used
	 * interchangeably.
	 */
	public static final String IPREVISE_UPDATE = "nv2015_iprevise_update";
	/**
	 * Key nv2015_iprevise_delete, the last of the four IP revise keys. A new operation in this
	 * group would follow the same nv2015_iprevise_ plus verb form.
	 */
	public static final String IPREVISE_DELETE = "nv2015_iprevise_delete";
	
	//2016网页版客服登录接口
	public static final String WEBVERSION2016_CSLOGIN = "webVersion2016_cslogin";
	//访客卡片保存接口
	public static final String  OPERATE_VISCARD_SAVE = "operate_viscard_save";
	//更新访客卡片接口
	public static final String  OPERATE_VISCARD_UPDATE = "operate_viscard_update";
	//屏蔽词添加接口
	public static final String OPERATE_SHIELD_ADD = "operate_shield_add";
	//登录时获取其他登录信息接口
	public static final String LOGIN_OTHERLOGININFO = "login_nv_oli";
	//登录时查询访问记录数接口
	public static final String LOGIN_SO_VISITOR_INFO_NEW = "login_so_vi_info_new";
	//登录时查询访问记录数接口
	public static final String LOGIN_SO_VISITOR_INFO2 = "login_so_vi_info2";
	
	//登录时下载访问记录数接口
	public static final String LOGIN_DOWN_VISITOR_RECORD = "login_down_vi_re";
	/**
	 * Key login_query_vi_re, the query counterpart of login_down_vi_re on
	 * LOGIN_DOWN_VISITOR_RECORD just above. The two values differ only in the word after login_,
	 * so a slip there selects the other key.
	 */
	public static final String LOGIN_QUERY_VISITOR_RECORD = "login_query_vi_re";
	//判断是否有未读留言接口
	public static final String OC_UNREADQUERY = "oc_unReadQuery";
	/**
	 * Key oc_unReadQuery2021, the value of OC_UNREADQUERY on the line above with 2021 appended.
	 * Both keys stay defined, just as with the cc_cl_export_excel pair.
	 */
	public static final String OC_UNREADQUERY2021 = "oc_unReadQuery2021";
	//登录时查询机器人版本接口
	public static final String LOGIN_CC_ROBOTKNOW_VERSION = "login_cc_no_ver";
	//登录时查询访客文本留言与客服未回复条数记录
	public static final String LOGIN_OC_LEAVEWORD_PEND = "login_oc_lw_pend";
	//登录时查询最近一周未接来电接口
	public static final String LOGIN_LASTWEEK_MISS_DIALOG = "login_lastweek_miss_dialog";
	//判断客服是否有未处理骚扰电话接口
	public static final String LOGIN_CLIENTSET2015_ANTIHARASSINFO_GETSTATUS = "login_nv_2015_antiHarassIngo_getstatus";
	//判断是否设置客户端验证码接口
	public static final String LOGIN_NV2015_USERSAFEINFO = "login_nv2015_userSafeInfo";
	//登录时是否要下载最新客户端接口
	public static final String LOGIN_MANAGE_GETOTHERINFO = "login_manage_getOtherInfo";
	//屏蔽客户屏蔽接口
	public static final String OPERATE_CC_SHIELD_ADD = "operate_cc_sv_add";
	/***历史对话2015版接口***/
	public static final String HIS_VISITORCARDS_DETAIL = "his_visitorCards_detail";
	/**
	 * Key his_visitorInfo_load. It opens a run of his_visitorInfo_ keys and is the only one of
	 * them with no By suffix after the verb.
	 */
	public static final String HIS_VISITORINFO_LOAD = "his_visitorInfo_load";
	/**
	 * Key his_visitorInfo_listByCondition. This key and the next both end in ByCondition, but list
	 * and query make them two separate keys.
	 */
	public static final String HIS_VISITORINFO_LISTBYCONDITION = "his_visitorInfo_listByCondition";
	/**
	 * Key his_visitorInfo_queryByCondition. It differs from the listByCondition key above only in
	 * its verb.
	 */
	public static final String HIS_VISITORINFO_QUERYBYCONDITION = "his_visitorInfo_queryByCondition";
	/**
	 * Key his_visitorInfo_queryByEnterTime, the only his_visitorInfo_ key whose suffix is
	 * ByEnterTime rather than ByCondition.
	 */
	public static final String HIS_VISITORINFO_QUERYBYENTERTIME = "his_visitorInfo_queryByEnterTime";
	/**
	 * Key his_visitorStatus_adds, with the plural adds, as opposed to the singular add in keys
	 * such as his_talkGrade_add further down.
	 */
	public static final String HIS_VISITORSTATUS_ADDS = "his_visitorStatus_adds";
	/**
	 * Key his_visitorStatus_queryByCondition. It pairs with his_visitorStatus_adds above under the
	 * same his_visitorStatus_ prefix.
	 */
	public static final String HIS_VISITORSTATUS_QUERYBYCONDITION = "his_visitorStatus_queryByCondition";
	/**
	 * Key oc_his_recorddelete. It starts with oc_his_, like oc_his_getRecord near the top of the
	 * class, not with the his_ of its neighbours, and it is all lower case after the prefix.
	 */
	public static final String OC_HIS_RECORDDELETE = "oc_his_recorddelete";
	/**
	 * Key his_visitorDelete_adds, even though the constant name ends in QUERYBYCONDITION. A caller
	 * gets the adds key, so when you trace a key back to its constant, search by value and do not
	 * assume the name matches.
	 */
	public static final String HIS_VISITORDELETE_QUERYBYCONDITION = "his_visitorDelete_adds";
	/**
	 * Key his_visitorDelete_recordQuery, the second his_visitorDelete_ key. Here the verb comes
	 * after the noun (recordQuery), the reverse of the queryByCondition form used nearby.
	 */
	public static final String HIS_VISITORDELETE_RECORDQUERY = "his_visitorDelete_recordQuery";
	/**
	 * Key his_dialogRecord_recordsByCondition. This key and the next five share the
	 * his_dialogRecord_ prefix and vary in the first word (records, tracks or query) and in the
	 * suffix (ByCondition, ByAddTime or ByRecId).
	 */
	public static final String HIS_DIALOGRECORD_RECORDSBYCONDITION = "his_dialogRecord_recordsByCondition";
	/**
	 * Key his_dialogRecord_tracksByCondition, the tracks counterpart of the recordsByCondition key
	 * above.
	 */
	public static final String HIS_DIALOGRECORD_TRACKSBYCONDITION = "his_dialogRecord_tracksByCondition";
	/**
	 * Key his_dialogRecord_queryByCondition, the third ByCondition key under his_dialogRecord_.
	 */
	public static final String HIS_DIALOGRECORD_QUERYBYCONDITION = "his_dialogRecord_queryByCondition";
	/**
	 * Key his_dialogRecord_queryByAddTime. Like queryByEnterTime for visitorInfo, its suffix is
	 * ByAddTime instead of ByCondition.
	 */
	public static final String HIS_DIALOGRECORD_QUERYBYADDTIME = "his_dialogRecord_queryByAddTime";
	/**
	 * Key his_dialogRecord_recordsByRecId. A key with New appended,
	 * his_dialogRecord_recordsByRecIdNew, is defined a few lines below, so keep the two apart.
	 */
	public static final String HIS_DIALOGRECORD_RECORDSBYRECID = "his_dialogRecord_recordsByRecId";
	/**
	 * Key his_dialogRecord_tracksByRecId, the ByRecId partner of tracksByCondition above.
	 */
	public static final String HIS_DIALOGRECORD_TRACKSBYRECID = "his_dialogRecord_tracksByRecId";
	/**
	 * Key his_offlineRecord_recordsByCondition. It reuses the recordsByCondition suffix of the
	 * his_dialogRecord_ keys under a different prefix, his_offlineRecord_.
	 */
	public static final String HIS_OFFLINERECORD_RECORDSBYCONDITION = "his_offlineRecord_recordsByCondition";
	/**
	 * Key his_dialogClassification_query. It spells out Classification, while the
	 * his_dialogClassify_ keys below and the dialogClassify_ block use Classify, so these are all
	 * distinct keys.
	 */
	public static final String HIS_DIALOGCLASSIFICATION_QUERY = "his_dialogClassification_query";
	/**
	 * Key webcore_custType_save. It has no his_ prefix even though its constant name starts with
	 * HIS_, and it shares the webcore_ prefix with webcore_loadCfg on WEBCORELOADCFG further down.
	 */
	public static final String HIS_WEBCORE_CUSTTYPE_SAVE = "webcore_custType_save";
	/**
	 * Key his_dialogRecord_recordsByRecIdNew, the recordsByRecId value above plus New. Both remain
	 * separate constants with separate values.
	 */
	public static final String HIS_DIALOGRECORD_RECORDSBYRECIDNEW = "his_dialogRecord_recordsByRecIdNew";
	/**
	 * Key his_talkGrade_add, with the singular add, paired with his_talkGrade_queryByCondition on
	 * the next line.
	 */
	public static final String HIS_TALKGRADE_ADD = "his_talkGrade_add";
	/**
	 * Key his_talkGrade_queryByCondition. The extra space before the equals sign has no effect;
	 * only the literal counts.
	 */
	public static final String HIS_TALKGRADE_QUERYBYCONDITION  = "his_talkGrade_queryByCondition";
	/**
	 * Key his_dialogClassify_update. The batch form on the next line is a key of its own, not a
	 * variant of this one.
	 */
	public static final String HIS_DIALOGCLASSIFY_UPDATE = "his_dialogClassify_update";
	/**
	 * Key his_dialogClassify_updateBatch, the update key above with Batch appended.
	 */
	public static final String HIS_DIALOGCLASSIFY_UPDATEBATCH = "his_dialogClassify_updateBatch";
	/**
	 * Key his_dialogClassify_queryByCondition, the third his_dialogClassify_ key. It is distinct
	 * from dialogClassify_query in the block below, which has no his_ prefix.
	 */
	public static final String HIS_DIALOGCLASSIFY_QUERYBYCONDITION = "his_dialogClassify_queryByCondition";
	/**
	 * Key his_infoAndRecord_downCount. The constant name is spelled DOWNCOUND, but the string a
	 * caller receives ends in downCount.
	 */
	public static final String HIS_INFOANDRECORD_DOWNCOUND = "his_infoAndRecord_downCount";
	/**
	 * Key his_infoAndRecord_getByDate, the second his_infoAndRecord_ key. It uses get as its verb
	 * rather than query.
	 */
	public static final String HIS_INFOANDRECORD_GETBYDATE = "his_infoAndRecord_getByDate";
	/**
	 * Key his_visitorCard_getDownUrl. Its visitorCard is singular, unlike his_visitorCards_detail
	 * at the top of this block, so the two prefixes differ by one letter.
	 */
	public static final String HIS_VISITORCARD_GETDOWNURL = "his_visitorCard_getDownUrl";
	/**
	 * Key sensitiveWords_query, the first of four sensitiveWords keys that close the history block
	 * without the his_ prefix.
	 */
	public static final String SENSITIVEWORDS_QUERY = "sensitiveWords_query";
	/**
	 * Key new_sensitiveWords_query, made by putting new_ in front of the SENSITIVEWORDS_QUERY
	 * value above. A prefix search on sensitiveWords_ therefore does not find it.
	 */
	public static final String SENSITIVEWORDS_NEWQUERY = "new_sensitiveWords_query";
	/**
	 * Key sensitiveWords_updatecount, all lower case after the prefix, unlike the camel-case
	 * useTimes in the next key.
	 */
	public static final String SENSITIVEWORDS_UPDATECOUNT = "sensitiveWords_updatecount";
	/**
	 * Key sensitiveWords_useTimes_add, the only sensitiveWords key whose last segment is add.
	 */
	public static final String SENSITIVEWORDS_USETIMES_ADD = "sensitiveWords_useTimes_add";
	
	
	/**对话分类接口**/
	public static final String DIALOGCLASSIFY_QUERY = "dialogClassify_query";
	/**
	 * Key dialogClassify_add. The values in this block start with dialogClassify_ and have no his_
	 * prefix, unlike HIS_DIALOGCLASSIFY_UPDATE and its neighbours, so the two groups name
	 * different keys.
	 */
	public static final String DIALOGCLASSIFY_ADD = "dialogClassify_add";
	/**
	 * Key dialogClassify_update. The history block also has his_dialogClassify_update, and picking
	 * the wrong constant yields the other key.
	 */
	public static final String DIALOGCLASSIFY_UPDATE = "dialogClassify_update";
	/**
	 * Key dialogClassify_del, with the verb shortened to del, whereas keys such as
	 * nv_cm_role_delete spell it out.
	 */
	public static final String DIALOGCLASSIFY_DEL = "dialogClassify_del";
	/**
	 * Key dialogClassify_move. It uses the same verb as cc_not_move and cc_no_move in the
	 * knowledge block, but under its own prefix.
	 */
	public static final String DIALOGCLASSIFY_MOVE = "dialogClassify_move";
	/**
	 * Key dialogClassify_classified. Its last segment is an adjective, not a verb like the others
	 * in this block.
	 */
	public static final String DIALOGCLASSIFY_CLASSIFIED = "dialogClassify_classified";
	/**
	 * Key dialogClassify_v2_query, the DIALOGCLASSIFY_QUERY value with v2 inserted before query.
	 * Both stay defined.
	 */
	public static final String DIALOGCLASSIFY_V2_QUERY = "dialogClassify_v2_query";
	
	/**撤回消息**/
	public static final String DIALOG_MSGREVOKE = "oc_msg_revoke";
	/**
	 * Key channel_msg_revoke. It shares the msg_revoke ending with oc_msg_revoke on
	 * DIALOG_MSGREVOKE above but has channel_ in place of oc_.
	 */
	public static final String CHANNEL_MSG_REVOKE = "channel_msg_revoke";
	
	/**上传站点LOGO**/
	public static final String CMP_LOGO_UPLOAD = "cmp_logo_upload";
	
	
	/**公司信息接口**/
	public static final String CMP_COMPANYINFO = "cmp_companyInfo";

	/*** 核心端接口 Begin***/
	//加载配置参数接口
	public static final String WEBCORELOADCFG = "webcore_loadCfg";
	/*** 核心端接口 End***/
	public static final String CMP_HONGMAI_GETCALPDUTYPE = "hongmai_getCalpdutype";
	
	/**https登陆异常上报**/
	public static final String HONGMAI_GETCALPDUINSERTINFO = "hongmai_getCalpduInsertInfo";
	/**手动推导**/
	public static final String HONGMAI_HANDPUSHWITHINTRANET = "hongmai_handpushWithIntranet";
	/**手动邀请排除**/
	public static final String HONGMAI_PUSHHONGMAIOK = "hongmai_pushHongmaiOk";
	
	/**邀请设置**/
	public static final String RL_INVITELIMIT = "rl_inviteLimit";
	/**排除ip等信息**/
	public static final String RL_FILTERVISITOR = "rl_filterVisitor";
	
	/** 来源类型查询 **/
	public static final String OCSOURCETYPE_QUERY = "ocSourceType_query";
	
	/** 语音转文字 **/
	public static final String VOICETOTEXT = "oc_voice2text";
	
	/**
	 * 机器人辅助输入，条件规则查询接口
	 */
	public static final String CC_RO_ROBOTASSISTEDINPUT = "cc_ro_robotAssistedInput";
	/**
	 * 机器人辅助输入，保存客服点击机器人辅助输入推荐历史接口
	 */
	public static final String CC_RO_SENDASSISTEDRESULT = "cc_ro_sendAssistedResult";
	/**
	 * 根据访客和客服的关键字进行返回机器人回复接口
	 */
	public static final String OC_VS_ACURL = "oc_vs_acurl";
	
	//根据客服发言内容提取访客卡片字段信息
	public static final String ROBOT_CARD_EXTRAC = "robot_card_extrac";
	/**
	 * 微信获取客服多次邀请的次数接口
	 */
	public static final String WX_GETFORCEINVITETIMES = "wx_getForceInviteTimes";
	/**
	 * 获取客服token
	 */
	public static final String TOKEN_CS_GET = "token_cs_get";
	/**
	 * 微信邀约获取模版接口
	 */
	public static final String WECHAT_INVITE_TEMPLATE_LIST = "wechat_invite_template_list";
	/**
     * 预约微信邀约邀约记录删除接口
     */
	public static final String WECHAT_INVITE_APPOINTMENT_DELETE = "wechat_invite_appointment_delete";
	/**
	 * 预约微信邀约邀约记录新增接口
	 */
	public static final String WECHAT_INVITE_APPOINTMENT_CREATE = "wechat_invite_appointment_create";
	/**
	 * 预约微信邀约邀约记录列表接口
	 */
	public static final String WECHAT_INVITE_APPOINTMENT_LIST = "wechat_invite_appointment_list";
	/**
	 * 客户转人工
	 */
	public static final String OC_VC_TURN2CSACCEPT = "oc_vc_turn2CsAccept";
	/**
	 * 同意协议
	 */
	public static final String ACCOUNTSAFE_ACCEPTAGREEMENT = "accountsafe_acceptAgreement";
	/**
	 * 商品卡片分页
	 */
	public static final String GOODSCARDLIST = "goodscard_list";
	/**
	 * 优惠卡列表分页
	 * 接口鉴权：cWxApiId,客服所在百应账户id
	 */
	public static final String AVAILABLECOUPONLIST = "availablecoupon_list";
	/**
	 * 根据站点id，获取机器人列表
	 * 接口鉴权：cToken
	 */
	public static final String WEROBOT_COMPANY_ROBOTS = "werobot_company_robots_list";
	/**
     * 右侧对话记录的重置接口
     */
	public static final String HIS_OCHDDIALOGRESET_SAVE= "his_ocHdDialogReset_save";
	/**
	 * 右侧对话记录的重置获取接口
	 */
	public static final String HIS_OCHDDIALOGRESET_QUERYBYCONDITION = "his_ocHdDialogReset_queryByCondition";
	
	/////////////////////抖音相关的接口///////////////////////////////
	/**
	 * 抖音获取商品分页接口
	 * 接口鉴权：cDyId
	 */
	public static final String DOUYINMESSAGECARDLIST = "douyin_message_card_list";
	
	/**
	 * 抖音发送商品卡片信息接口
	 * 接口鉴权: cDyId , aOuterProductID
	 */
	public static final String DOUYINMESSAGECARDSEND = "douyin_message_card_send";
	
	//机器人托管配置获取接口
	public static final String ROBOTHOSTINGCFG_ALLCFG_GET="robothostingCfg_allcfg_get";
	
	//查询机器人配置接口
	public static final String OC_QUERY_ROBOT_ONFIG="oc_query_robot_onfig";
	
	//自定义卡片接口
	public static final String CC_CUSTOMCARD="cc_customCard";
	
	/**
	 * 查询版本更新日志列表
	 */
	public static final String PRODUCT_UPDATE_NOTICE_QUERY = "product_update_notice_query";
	
	
	/**
	 * ete系列接口
	 */
	public static final String ETE_INIT_SDK = "/app/initSdk.do";

	/**
	 * Path /app/initConsolationSdk.do. Like ETE_INIT_SDK above it sits under /app/ and ends in
	 * .do, and its leading slash sets it apart from the underscore keys that fill most of the
	 * class.
	 */
	public static final String ETE_INIT_CONSOLATION_SDK = "/app/initConsolationSdk.do";

	/**
	 * Path /app/ecBindVip.do, another /app/ path with the .do suffix. The ec_ keys in the
	 * e-commerce block are separate strings in the short-key form.
	 */
	public static final String ETE_EC_BIND_VIP = "/app/ecBindVip.do";

	/**
	 * Path /app/gotoDialog.do. The constant name splits gotoDialog into GOTO_DIALOG, so name and
	 * path differ in case and separators.
	 */
	public static final String ETE_GOTO_DIALOG = "/app/gotoDialog.do";

	/**
	 * Path /app/openDialog.do. It differs from gotoDialog.do above only in its verb.
	 */
	public static final String ETE_OPEN_DIALOG = "/app/openDialog.do";

	/**
	 * Path /app/endDialog.do, the third dialog path in this run after goto and open.
	 */
	public static final String ETE_END_DIALOG = "/app/endDialog.do";

	/**
	 * Path /app/sendMessage.do, the send partner of requestMessage.do in the next entry.
	 */
	public static final String ETE_SEND_MESSAGE = "/app/sendMessage.do";

	/**
	 * Path /app/requestMessage.do. The short key wx_requestMessageBean on WX_REQUESTMESSAGEBEAN is
	 * a different string in the underscore form.
	 */
	public static final String ETE_REQUEST_MESSAGE = "/app/requestMessage.do";

	/**
	 * Path /app/queryInfoAndRecord.do. The words InfoAndRecord also appear in the
	 * his_infoAndRecord_ keys, but those are short keys, not paths.
	 */
	public static final String ETE_QUERY_INFO_AND_RECORD = "/app/queryInfoAndRecord.do";

	/**
	 * Path /app/sendPredicte.do, another send path under /app/ with the .do suffix.
	 */
	public static final String ETE_SEND_PREDICTE = "/app/sendPredicte.do";

	/**
	 * Path /app/sendServiceEvaluate.do, the third /app/send path with the .do suffix.
	 */
	public static final String ETE_SEND_SERVICE_EVALUATE = "/app/sendServiceEvaluate.do";

	/**
	 * Path /app/uploadFile.do. The word uploadFile also ends short keys such as sdk_uploadFile and
	 * wx_uploadFile, but this value is a full path with a leading slash.
	 */
	public static final String ETE_UPLOAD_FILE = "/app/uploadFile.do";

	/**
	 * Path /app/answerFeedback, the first path in this group without the .do suffix. From here to
	 * the end of the group, only ETE_CUSTOMER_INFO ends in .do.
	 */
	public static final String ETE_ANSWER_FEEDBACK = "/app/answerFeedback";

	/**
	 * Path /sdk/queryTdDialogRecords, the first path under /sdk/ rather than /app/. It has no .do
	 * suffix.
	 */
	public static final String ETE_QUERY_TD_DIALOG_RECORD= "/sdk/queryTdDialogRecords";

	/**
	 * Path /sdk/queryDialogRecordsHis. Its last segment matches the end of the short key
	 * sdk_queryDialogRecordsHis on SDK_QUERYDIALOGRECORDHIS, but in slash-separated form.
	 */
	public static final String ETE_QUERY_HD_DIALOG_RECORD= "/sdk/queryDialogRecordsHis";

	/**
	 * Path /sdk/sdk/loadVisitorInfo, with two sdk segments, one more than the two paths above.
	 * loadVisitorInfo also ends the short key sdk_loadVisitorInfo on SDK_LOADVISITORINFO.
	 */
	public static final String ETE_GET_VISITOR_INFO= "/sdk/sdk/loadVisitorInfo";

	/**
	 * Path /userConfig/customer/customerInfo/queryAll.do, four segments deep. It is the only path
	 * in this group under /userConfig/ instead of /app/ or /sdk/, and it keeps the .do suffix.
	 */
	public static final String ETE_CUSTOMER_INFO="/userConfig/customer/customerInfo/queryAll.do";
	
	/**
	 * Path /app/queryQuestionsByKeyWord, the first of five self-help paths under /app/, none of
	 * which ends in .do.
	 */
	public static final String ETE_SELF_HELP_KEY_WORD = "/app/queryQuestionsByKeyWord";

	/**
	 * Path /app/getQuestionAnswerDetail. The constant name ends in SEND_MESSAGE, but the value is
	 * this getQuestionAnswerDetail path, so trace it by value.
	 */
	public static final String ETE_SELF_HELP_SEND_MESSAGE = "/app/getQuestionAnswerDetail";

	/**
	 * Path /app/feedbackSelfServiceFunction. The constant name ends in SEND_SERVICE_FUNCTION,
	 * while the path starts with feedback.
	 */
	public static final String ETE_SELF_HELP_SEND_SERVICE_FUNCTION = "/app/feedbackSelfServiceFunction";

	/**
	 * Path /app/clickSelfServiceFunction. The next entry is this same path with Relation appended.
	 */
	public static final String ETE_SELF_HELP_SEND_FUNCTION = "/app/clickSelfServiceFunction";
	
	/**
	 * Path /app/clickSelfServiceFunctionRelation, the value above with Relation appended, and the
	 * last of the ete paths.
	 */
	public static final String ETE_SELF_HELP_SEND_FUNCTION_RELATION = "/app/clickSelfServiceFunctionRelation";
	
	
	/**
	 * scrm接口
	 */
	public static final  String SCRM_GETSTAFFS = "scrm_getStaffs";
	
	/**
	 * Key scrm_applyLifeCode, the second scrm_ key alongside scrm_getStaffs. The extra space
	 * between final and String has no effect in Java.
	 */
	public static final  String SCRM_APPLYLIFECODE = "scrm_applyLifeCode";


	//云登录服务配置登录提醒
	public static final String LOGIN_USERCONFIGSELFSERVICE="login_userConfigSelfService";

	/**
	 * Key login_userConfigHomepage. It pairs with login_userConfigSelfService above under the
	 * shared login_userConfig prefix.
	 */
	public static final String LOGIN_USERCONFIGHOMEPAGE = "login_userConfigHomepage";

	/**
	 * Key center_getOrUpdateCustomerConfig, the only value in the class that starts with center_
	 * and the last constant before the class closes.
	 */
	public static final String CENTER_GETORUPDATECUSTOMERCONFIG = "center_getOrUpdateCustomerConfig";


}
