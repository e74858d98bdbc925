/*
 * Loads, caches and saves chat window configuration from a server, and wraps several group and
 * delete requests, each run as an Eclipse Job on a background thread with its result posted back
 * to the SWT UI thread through the caller's KsCommCommand. loadCommCfgForm is the single fetch
 * path for configuration: its isDefault flag routes the returned company, site and site-language
 * forms either into the default fields or into the editable company form and the two maps. Callers
 * read and edit those maps through the getters, and buildCommCfgForm gathers them back into one
 * form that saveChatWinCfg serializes to JSON and sends. Only reply code 8 counts as success, and
 * any other code becomes a ServerException.
 */
package cn.jalsavel.cs.controller.setup;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.util.Httptools;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.contents.KsCommCommand;
import cn.jalsavel.frame.exception.ServerException;
import cn.jalsavel.web.form.cw.CwCommCfgForm;
import cn.jalsavel.web.form.cw.CwCompCfgForm;
import cn.jalsavel.web.form.cw.CwSiteCfgForm;
import cn.jalsavel.web.form.cw.CwSiteLangCfgForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * 聊天窗口控制类
 * 
 */
public class ChatWindowCtrl extends BaseCtrl{

    /**
     * Filled only by loads with isDefault true, and stays null until the first such load;
     * getDefaultCompCfgForm treats null as the signal to fetch.
     */
    private CwCompCfgForm defaultCompCfgForm;// 默认公司配置信息
    /**
     * Holds a single form: a default load assigns each returned site form in turn, so the last one
     * in the list wins and an empty list leaves the previous value in place.
     */
    private CwSiteCfgForm defaultSiteCfgForm;// 默认站点配置信息
    /**
     * Keyed by language type alone, since default site-language forms are not split by site; a
     * later form with the same language replaces an earlier one.
     */
    private Map<String, CwSiteLangCfgForm> siteLangCfgFormsByLanguage = new HashMap<String, CwSiteLangCfgForm>();// 默认站点、语言配置信息

    /**
     * Set by loads with isDefault false and written back by buildCommCfgForm; a reply whose
     * company form is null sets this to null.
     */
    private CwCompCfgForm compCfgForm;// 公司配置信息
    /**
     * Entries are added or replaced per site id on each non-default load and never removed, so
     * sites missing from a later reply keep their earlier forms.
     */
    private Map<Integer, CwSiteCfgForm> siteCfgFormsById = new HashMap<Integer, CwSiteCfgForm>();// 站点配置信息
    /**
     * Keyed by language type and site id joined with §, so language en with site 5 gives en§5;
     * getSiteLangCfgForm must build its keys the same way.
     */
    private Map<String, CwSiteLangCfgForm> siteLangCfgForms = new HashMap<String, CwSiteLangCfgForm>();// 站点、语言配置信息

    /**
     * Returns the live map rather than a copy, so entries callers change here are what
     * buildCommCfgForm later saves.
     */
    public Map<String, CwSiteLangCfgForm> getSiteLangCfgForms() {
        return siteLangCfgForms;
    }

    public Map<Integer, CwSiteCfgForm> getSiteCfgForms() {
        return siteCfgFormsById;
    }

    /**
     * 加载相关的配置信息
     * 
     * @param commCfgForm
     * @param flag
     */
    private void loadDefaultCompCfgForm(CwCommCfgForm commCfgForm, boolean flag) {
        // The flag picks which field the reply fills, and it matches the isDefault value that
        // loadCommCfgForm sent with the request.
        if (flag) {
            defaultCompCfgForm = commCfgForm.getCwCompCfgForm();
        } else {
            compCfgForm = commCfgForm.getCwCompCfgForm();
        }
    }

    public CwCompCfgForm getCompCfgForm() {
        return compCfgForm;
    }

    /**
     * 加载相关的配置信息
     * 
     * @param commCfgForm
     * @param flag
     */
    private void loadSiteCfgForms(CwCommCfgForm commCfgForm, boolean flag) {
        List<CwSiteCfgForm> siteCfgForms = commCfgForm.getCwSiteCfgForms();
        if (flag) {
            for (CwSiteCfgForm cwSiteCfgForm : siteCfgForms) {
                defaultSiteCfgForm = cwSiteCfgForm;
            }
        } else {
            for (CwSiteCfgForm cwSiteCfgForm : siteCfgForms) {
                siteCfgFormsById.put(cwSiteCfgForm.getSiteId(), cwSiteCfgForm);
            }
        }
    }

    public CwSiteCfgForm getSiteCfgForm(Integer siteId) {
        // Logs the requested id together with all cached ids; the lookup gives null when the id
        // was never loaded or no non-default load has run yet.
        PrintInfoUtil.print("聊天窗口 根据站点获取站点配置信息 siteId:" + siteId + "  map:" + siteCfgFormsById.keySet());
        return siteCfgFormsById.get(siteId);
    }

    /**
     * 加载相关的配置信息
     * 
     * @param commCfgForm
     * @param flag
     */
    private void loadSiteLangCfgForms(CwCommCfgForm commCfgForm, boolean flag) {
        List<CwSiteLangCfgForm> siteLangCfgForms = commCfgForm.getCwSiteLangCfgForms();
        if (flag) {
            for (CwSiteLangCfgForm cwSiteLangCfgForm : siteLangCfgForms) {
                String languageType = cwSiteLangCfgForm.getLanguageType();
                siteLangCfgFormsByLanguage.put(languageType, cwSiteLangCfgForm);
            }
        } else {
            for (CwSiteLangCfgForm cwSiteLangCfgForm : siteLangCfgForms) {
                // Same key format as getSiteLangCfgForm; a null language or site id becomes the
                // text null inside the key.
                String key = cwSiteLangCfgForm.getLanguageType() + "§" + cwSiteLangCfgForm.getSiteId();
                this.siteLangCfgForms.put(key, cwSiteLangCfgForm);
            }
        }
    }

    /**
     * Reads only the non-default map, so it returns null until getChatWinData or
     * loadCommCfgForm(false) has filled it.
     */
    public CwSiteLangCfgForm getSiteLangCfgForm(String language, Integer siteId) {
        String key = language + "§" + siteId;
        PrintInfoUtil.print("聊天窗口 根据语言、站点获取配置信息 key:" + key + "  map:" + siteLangCfgForms.keySet());
        return siteLangCfgForms.get(key);
    }

    /**
     * Fetches the default company form at most once while it stays set: the first call loads it on
     * a background job, later calls reuse the cached form, and either the result or the error is
     * delivered on the UI thread.
     */
    public void getDefaultCompCfgForm(final KsCommCommand callback) {
        final Job job = new Job("getCwCompCfgFormDef") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // A default load fills all three default fields at once, so this call also
                    // primes the site and site-language defaults.
                    if (defaultCompCfgForm == null) {loadCommCfgForm(true);}
                    // Display.asyncExec hands the callback to the SWT UI thread, since widgets may
                    // only be touched there; the field is read when the runnable runs, not when it
                    // is posted.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doCallback(defaultCompCfgForm);
                        }
                    });
                } catch (final Throwable e) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doException(e);
                        }
                    });
                    PrintInfoUtil.print("获取默认公司配置信息", e);
                }
                // OK_STATUS is returned even after a failure, so the Job framework reports nothing
                // and the callback is the only error channel.
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    public void getDefaultSiteCfgForm(Integer siteId, final KsCommCommand callback) {
        final Job job = new Job("getCwSiteCfgFormDef") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // Once any default load has set this field, no further request is made and the
                    // cached form is passed on.
                    if (defaultSiteCfgForm == null) {loadCommCfgForm(true);}
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doCallback(defaultSiteCfgForm);
                        }
                    });
                } catch (final Throwable e) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doException(e);
                        }
                    });
                    PrintInfoUtil.print("获取默认站点配置信息", e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    public void getDefaultSiteLangCfgForm(final String key, Integer siteId, final KsCommCommand callback) {
        final Job job = new Job("getCwSiteLangCfgFormDef") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // The check is per language key: a key absent from the default reply triggers
                    // a new default load on every call, and the callback then receives null.
                    if (siteLangCfgFormsByLanguage.get(key) == null) {loadCommCfgForm(true);}
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doCallback(siteLangCfgFormsByLanguage.get(key));
                        }
                    });
                } catch (final Throwable e) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doException(e);
                        }
                    });
                    PrintInfoUtil.print("获取默认站点、语言配置信息", e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * 获取聊天窗口配置信息
     * 
     * @param isDefault
     */
    public CwCommCfgForm loadCommCfgForm(boolean isDefault) throws Exception {
        CwCommCfgForm commCfgForm = null;
        Map<String, Object> para = new HashMap<String, Object>();
        // The server receives the flag, and the same flag routes the reply into the default fields
        // or the editable ones below.
        para.put("isDefault", isDefault);
        KsMessage message = (KsMessage) Httptools.requestCore("nv_cw_commCfg_load", para);
        // Only code 8 is handled as success; for any other code the code is wrapped in a
        // ServerException and nothing is cached.
        if (message.getCode() == 8) {
            commCfgForm = (CwCommCfgForm) message.getBean();
            loadDefaultCompCfgForm(commCfgForm, isDefault);
            loadSiteCfgForms(commCfgForm, isDefault);
            loadSiteLangCfgForms(commCfgForm, isDefault);
            return commCfgForm;
        } else {
            throw new ServerException(message.getCode());
        }
    }

    /**
     * Unlike the default getters, this always requests fresh non-default data and passes the whole
     * reply form to the callback after the caches have been merged.
     */
    public void getChatWinData(final KsCommCommand callback) {
        final Job job = new Job("getChatWinData") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    final CwCommCfgForm cfgForm = loadCommCfgForm(false);
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doCallback(cfgForm);
                        }
                    });
                } catch (final Throwable e) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doException(e);
                        }
                    });
                    PrintInfoUtil.print("获取聊天窗口服务器数据", e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * 构建聊天窗口设置信息
     */
    public CwCommCfgForm buildCommCfgForm() {
        // Builds a new form from the cached company form and the current map values; the lists are
        // new but hold the same form objects the maps hold, and their order follows HashMap
        // iteration rather than load order.
        CwCommCfgForm commCfgForm = new CwCommCfgForm();
        List<CwSiteCfgForm> siteCfgForms = new ArrayList<CwSiteCfgForm>();
        List<CwSiteLangCfgForm> siteLangCfgForms = new ArrayList<CwSiteLangCfgForm>();
        for (Integer siteId : siteCfgFormsById.keySet()) {
            siteCfgForms.add(siteCfgFormsById.get(siteId));
        }
        for (String key : this.siteLangCfgForms.keySet()) {
            siteLangCfgForms.add(this.siteLangCfgForms.get(key));
        }
        commCfgForm.setCwCompCfgForm(compCfgForm);
        commCfgForm.setCwSiteCfgForms(siteCfgForms);
        commCfgForm.setCwSiteLangCfgForms(siteLangCfgForms);
        return commCfgForm;
    }

    /**
     * Sends the current cache contents, gathered by buildCommCfgForm on the job thread, and on
     * success calls back with null since there is no reply data to pass.
     */
    public void saveChatWinCfg(final KsCommCommand callback) {
        final Job job = new Job("saveChatWinCfg") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    CwCommCfgForm commCfgForm = buildCommCfgForm();
                    JSONObject jsonObj = new JSONObject();
                    // The form is nested under cwCommCfgForm and the whole object is turned into
                    // one JSON string, which is sent as the single jsonData parameter.
                    jsonObj.put("cwCommCfgForm", commCfgForm);
                    String jsonData = JSONObject.fromObject(jsonObj).toString();
                    Map<String, Object> para = new HashMap<String, Object>();
                    para.put("jsonData", jsonData);
                    KsMessage message = (KsMessage) Httptools.requestCore("nv_cw_commCfg_update", para);
                    if (message.getCode() == 8) {
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                callback.doCallback(null);
                            }
                        });
                    } else {throw new ServerException(message.getCode());}
                } catch (final Throwable e) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doException(e);
                        }
                    });
                    PrintInfoUtil.print("聊天窗口保存 数据", e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * The caller supplies the server method name and only siteId is sent; on code 8 the reply bean
     * is passed to the callback unchanged.
     */
    public void loadGroupData(final String method, final Integer siteId, final KsCommCommand callback) {
        final Job job = new Job("group") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("siteId", siteId);
                    KsMessage message = (KsMessage) Httptools.requestCore(method, params);
                    if (message.getCode() == 8) {
                        final Object data = message.getBean();
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                callback.doCallback(data);
                            }
                        });
                    } else {throw new ServerException(message.getCode());}
                } catch (final Throwable e) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doException(e);
                        }
                    });
                    PrintInfoUtil.print("获得总机+分组数据", e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * Sends the caller's parameter map unchanged to the named method and calls back with null on
     * success.
     */
    public void saveGroupData(final String method, final Map<String, Object> params, final KsCommCommand callback) {
        final Job job = new Job("saveGroupData") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    KsMessage message = (KsMessage) Httptools.requestCore(method, params);
                    if (message.getCode() == 8) {
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                callback.doCallback(null);
                            }
                        });
                    } else {throw new ServerException(message.getCode());}
                } catch (final Throwable e) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doException(e);
                        }
                    });
                    PrintInfoUtil.print("保存数据", e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * Sends the ids as one string parameter; this catches Exception rather than Throwable, and
     * logs the failure before notifying the caller.
     */
    public void deleteData(final String method, final String ids, final KsCommCommand callback) {
        final Job job = new Job("del") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("ids", ids);
                    KsMessage message = (KsMessage) Httptools.requestCore(method, params);
                    if (message.getCode() == 8) {
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                callback.doCallback(null);
                            }
                        });
                    } else {throw new ServerException(message.getCode());}
                } catch (final Exception e) {
                    PrintInfoUtil.print(" 删除数据", e);
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            callback.doException(e);
                        }
                    });
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

    /**
     * 获取站点分组数据，出错时只记录日志
     * 
     * @param method
     * @param siteId
     * @param callback
     */
    public void loadGroupDataSilently(final String method, final Integer siteId, final KsCommCommand callback) {
        // Same request as loadGroupData, but on failure the error is only logged and the callback
        // is never called, so callers get no doException for this request.
        final Job job = new Job("guroup") {
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("siteId", siteId);
                    KsMessage message = (KsMessage) Httptools.requestCore(method, params);
                    if (message.getCode() == 8) {
                        final Object data = message.getBean();
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                callback.doCallback(data);
                            }
                        });
                    } else {throw new ServerException(message.getCode());}
                } catch (final Throwable e) {
                    PrintInfoUtil.print("客服 分组", e);
                }
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

}
