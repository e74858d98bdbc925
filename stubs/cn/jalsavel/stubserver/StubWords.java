/*
 * Stand-in for the vendor's customer-service server: the common words' and the robot knowledge's services (types, moves, import and export, Q&A records, robot settings), answered from what
 * it keeps (see StubArea).
 */
package cn.jalsavel.stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import cn.jalsavel.comm.KsMessage;
import cn.jalsavel.comm.QueryResult;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.excel.CommonLeadInout;
import cn.jalsavel.cs.excel.CommonXmlDataVo;
import cn.jalsavel.cs.excel.RobotKnowDataVo;
import cn.jalsavel.cs.excel.RobotKnowInOut;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcCommonLangExcelForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangForm;
import cn.jalsavel.web.form.commoncfg.CcCommonLangTypeForm;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgDetailForm;
import cn.jalsavel.web.form.commoncfg.CcRobotCfgForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowTypeForm;
import cn.jalsavel.web.form.onlinecs.OcRobotForm;
import cn.jalsavel.web.form.onlinecs.OcRobotRecordForm;
import cn.jalsavel.web.form.onlinecs.TdVisitorInfoForm;
import cn.jalsavel.web.form.share.CsLoginNewForm2;

public class StubWords extends StubArea {

	/** the common words' template that the client fetches from the address its setting cc_cl_templet names */
	static final String WORD_TEMPLET = "/files/template/cc_cl_templet2021.xls";

	@Override
	public Object key(String key, StubHttp.Req req, Integer me) throws Exception {
		Map<String, String> p = req.params;
		if ("cc_cl_nredown".equals(key)) {
			return commonWords(p);
		} else if ("cc_lt_nadd".equals(key)) {
			// the new type's id, which the client keeps as its typeId
			CcCommonLangTypeForm type = new CcCommonLangTypeForm();
			StubHttp.copy(type, p, "typeId");
			type.setCompId(state.getCompId());
			if (type.getIndexNo() == null) {
				type.setIndexNo(state.getLangTypes().size() + 1);
			}
			state.addLangType(type);
			return type.getTypeId();
		} else if ("cc_cl_move".equals(key)) {
			// the client swapped the two words' ids; so does the kept list
			Long goal = StubSocket.toLong(p.get("goal"));
			Long target = StubSocket.toLong(p.get("target"));
			synchronized (state) {
				for (CcCommonLangForm word : state.getLangs()) {
					if (word.getId().equals(goal)) {
						word.setId(target);
					} else if (word.getId().equals(target)) {
						word.setId(goal);
					}
				}
				state.langsChanged();
			}
			return null;
		} else if ("cc_lt_nmove".equals(key)) {
			// the client swapped the two types' indexNo
			CcCommonLangTypeForm goal = langType(StubSocket.toInteger(p.get("goal")));
			CcCommonLangTypeForm target = langType(StubSocket.toInteger(p.get("target")));
			if (goal != null && target != null) {
				synchronized (state) {
					Integer indexNo = goal.getIndexNo();
					goal.setIndexNo(target.getIndexNo());
					target.setIndexNo(indexNo);
					state.langsChanged();
				}
			}
			return null;
		} else if ("cc_lt_clearAll".equals(key)) {
			// every type of the owner (the agent when none is named) with its words
			Integer belongType = StubSocket.toInteger(p.get("belongType"));
			Integer compCsId = StubSocket.toInteger(p.get("compCsId"));
			Integer owner = compCsId != null ? compCsId : Integer.valueOf(1).equals(belongType) ? state.getCompId() : me;
			for (CcCommonLangTypeForm type : state.getLangTypes()) {
				if (belongType != null && belongType.equals(type.getBelongType()) && owner != null && owner.equals(type.getCompCsId())) {
					state.removeLangType(type.getTypeId());
				}
			}
			return null;
		} else if ("cc_cl_nimport".equals(key)) {
			return importWords(listOf(p.get("jsonData"), CcCommonLangExcelForm.class), p, me);
		} else if ("cc_cl_nimport_file".equals(key) || "cc_cl_nimport_swt_file".equals(key)) {
			// the rows come as a file of serialized CcCommonLangExcelForm
			List<CcCommonLangExcelForm> rows = new ArrayList<CcCommonLangExcelForm>();
			for (byte[] file : req.files.values()) {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(file));
				for (Object row : (List<?>) in.readObject()) {
					rows.add((CcCommonLangExcelForm) row);
				}
			}
			return importWords(rows, p, me);
		} else if ("cc_cl_export_excel2021".equals(key)) {
			return exportWords(p);
		} else if ("cc_not_load".equals(key)) {
			return knowTypes();
		} else if ("cc_not_add".equals(key) || "cc_not_addo".equals(key)) {
			CcRobotKnowTypeForm type = new CcRobotKnowTypeForm();
			StubHttp.copy(type, p, "categoryId");
			addKnowType(type);
			return "cc_not_addo".equals(key) ? type.getCategoryId() : knowTypes();
		} else if ("cc_not_update".equals(key)) {
			CcRobotKnowTypeForm type = knowType(StubSocket.toInteger(p.get("categoryId")));
			synchronized (state) {
				if (type != null) {
					StubHttp.copy(type, p, "categoryId", "compId");
					for (CcRobotKnowForm know : state.<CcRobotKnowForm> store("words.robotKnow")) {
						if (type.getCategoryId().equals(know.getCategoryId())) {
							know.setKnowledgeTypeName(type.getCategoryName());
						}
					}
				}
				knowChanged();
			}
			return knowTypes();
		} else if ("cc_not_delete".equals(key)) {
			List<Integer> ids = ids(p.get("ids"));
			synchronized (state) {
				state.<CcRobotKnowTypeForm> store("words.robotTypes").removeIf(t -> ids.contains(t.getCategoryId()));
				state.<CcRobotKnowForm> store("words.robotKnow").removeIf(k -> ids.contains(k.getCategoryId()));
				knowChanged();
			}
			return knowTypes();
		} else if ("cc_no_query".equals(key)) {
			return queryKnow(p);
		} else if ("cc_no_add".equals(key) || "cc_no_update".equals(key)) {
			Integer id = StubSocket.toInteger(p.get("id"));
			synchronized (state) {
				CcRobotKnowForm know = null;
				for (CcRobotKnowForm one : state.<CcRobotKnowForm> store("words.robotKnow")) {
					if (one.getId().equals(id)) {
						know = one;
					}
				}
				if (know == null) {
					know = new CcRobotKnowForm();
					know.setId(newId());
					know.setAskNums(0);
					know.setUsefulNums(0);
					know.setUselessNums(0);
					state.store("words.robotKnow").add(know);
				}
				StubHttp.copy(know, p, "id", "lastModifyDate", "knowledgeTypeName", "askNums", "usefulNums", "uselessNums");
				CcRobotKnowTypeForm type = knowType(know.getCategoryId());
				know.setKnowledgeTypeName(type == null ? null : type.getCategoryName());
				know.setLastModifyDate(new Date());
				knowChanged();
				return know.getId();
			}
		} else if ("cc_no_delete".equals(key)) {
			List<Integer> ids = ids(p.get("ids"));
			synchronized (state) {
				state.<CcRobotKnowForm> store("words.robotKnow").removeIf(k -> ids.contains(k.getId()));
				knowChanged();
			}
			return null;
		} else if ("cc_no_ver".equals(key)) {
			// the kept knowledge under its version
			HashMap<Integer, List<CcRobotKnowForm>> versions = new HashMap<Integer, List<CcRobotKnowForm>>();
			synchronized (state) {
				versions.put(knowVersion(), new ArrayList<CcRobotKnowForm>(state.<CcRobotKnowForm> store("words.robotKnow")));
			}
			return versions;
		} else if ("cc_no_import".equals(key)) {
			return importKnow(listOf(p.get("jsonData"), CcRobotKnowForm.class));
		} else if ("cc_no_export".equals(key)) {
			String languageType = p.get("languageType");
			Integer siteId = StubSocket.toInteger(p.get("siteId"));
			ArrayList<CcRobotKnowForm> out = new ArrayList<CcRobotKnowForm>();
			synchronized (state) {
				for (CcRobotKnowForm know : state.<CcRobotKnowForm> store("words.robotKnow")) {
					if (matches(languageType, know.getLanguageType()) && (siteId == null || siteId.equals(know.getCompSiteId()))) {
						// the type id column that the import reads beside the type's name: the category it is kept under
						CcRobotKnowForm row = new CcRobotKnowForm();
						PropertyUtils.copyProperties(row, know);
						row.setIndexNo(know.getCategoryId());
						out.add(row);
					}
				}
			}
			return out;
		} else if ("robot_query".equals(key)) {
			return queryRobotRecords(p);
		} else if ("robot_delete".equals(key)) {
			List<Long> ids = new ArrayList<Long>();
			for (String id : p.getOrDefault("ids", "").split(",")) {
				ids.add(StubSocket.toLong(id.trim()));
			}
			synchronized (state) {
				state.<OcRobotForm> store("words.robotQuery").removeIf(r -> ids.contains(r.getRecId()));
				state.<OcRobotRecordForm> store("words.robotDialog").removeIf(r -> ids.contains(r.getRecId()));
				state.save();
			}
			return null;
		} else if ("robot_loadRecords".equals(key)) {
			Long recId = StubSocket.toLong(p.get("recId"));
			ArrayList<OcRobotRecordForm> out = new ArrayList<OcRobotRecordForm>();
			synchronized (state) {
				for (OcRobotRecordForm r : state.<OcRobotRecordForm> store("words.robotDialog")) {
					if (r.getRecId().equals(recId)) {
						out.add(r);
					}
				}
			}
			return out;
		} else if ("cc_ro_load".equals(key)) {
			return robotCfg();
		} else if ("cc_ro_default".equals(key)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("CcRobotCfgDetailForm", defaultDetails(null));
			return map;
		} else if ("nv_2015_distrCustomer_update".equals(key) || "nv_saveresponse".equals(key)) {
			// the robot's part of these settings is kept here; the rest is answered by the area of the settings
			Map<?, ?> data = http.gson.fromJson(p.getOrDefault("nv_saveresponse".equals(key) ? "rebotResponse" : "jsonData", "{}"), Map.class);
			Object robot = "nv_saveresponse".equals(key) ? data : data == null ? null : data.get("ROBOTASSIGN");
			if (robot instanceof Map) {
				keepRobotCfg((Map<?, ?>) robot);
			}
		}
		return NOT_MINE;
	}

	@Override
	public void loginForm2(CsLoginNewForm2 form, Integer me) throws Exception {
		// the robot knowledge's categories of the login data
		form.setCcRobotKnowTypeForms(knowTypes());
	}

	@Override
	public Object path(String path, StubHttp.Req req, Integer me) throws Exception {
		if (path.equals("/ks/cc_no_templet")) {
			// the knowledge template: the columns the import reads, no rows
			return bytes(new RobotKnowInOut(CcRobotKnowForm.class, knowColumns()).exportToWorkbook("knowledge",
					new ArrayList<CcRobotKnowForm>()));
		} else if (path.equals(WORD_TEMPLET)) {
			return bytes(new CommonLeadInout(CcCommonLangExcelForm.class, wordColumns()).createWorkbook("words",
					new ArrayList<CcCommonLangExcelForm>(), state.getCompName()));
		} else if (path.equals("/visitor/askRobot")) {
			return askRobot(req.params);
		}
		return NOT_MINE;
	}

	/**
	 * The common words and their types when the client's version (curVer) is not the kept one: of the
	 * owner asked for (compId: the company's, customerId: an agent's), else all, a page of them.
	 */
	private HashMap<String, Object> commonWords(Map<String, String> p) {
		int perPage = Math.max(1, Integer.parseInt(p.getOrDefault("perPage", "2000")));
		int page = Math.max(1, Integer.parseInt(p.getOrDefault("curPage", "1")));
		Integer curVer = StubSocket.toInteger(p.get("curVer"));
		Integer owner = StubSocket.toInteger(p.containsKey("compId") ? p.get("compId") : p.get("customerId"));
		HashMap<String, Object> map = new HashMap<String, Object>();
		int version = state.getLangVersion();
		if (page == 1 && curVer != null && curVer.intValue() == version) {
			return map;
		}
		ArrayList<CcCommonLangTypeForm> types = new ArrayList<CcCommonLangTypeForm>();
		for (CcCommonLangTypeForm type : state.getLangTypes()) {
			if (owner == null || owner.equals(type.getCompCsId())) {
				types.add(type);
			}
		}
		List<CcCommonLangForm> words = new ArrayList<CcCommonLangForm>();
		for (CcCommonLangForm word : state.getLangs()) {
			if (owner == null || owner.equals(word.getCompCsId())) {
				words.add(word);
			}
		}
		map.put("nver", version);
		map.put("types", types);
		map.put("forms", new ArrayList<CcCommonLangForm>(words.subList(Math.min(words.size(), (page - 1) * perPage),
				Math.min(words.size(), page * perPage))));
		map.put("times", (words.size() + perPage - 1) / perPage);
		return map;
	}

	private CcCommonLangTypeForm langType(Integer typeId) {
		for (CcCommonLangTypeForm type : state.getLangTypes()) {
			if (type.getTypeId().equals(typeId)) {
				return type;
			}
		}
		return null;
	}

	/** the rows of an import: a type found by its id or its name under the owner, else a new one, then the words that are not there yet */
	private HashMap<String, Object> importWords(List<CcCommonLangExcelForm> rows, Map<String, String> p, Integer me) {
		Integer belongType = StubSocket.toInteger(p.get("belongType"));
		Integer compCsId = StubSocket.toInteger(p.get("compCsId"));
		String languageType = p.get("languageType");
		ArrayList<CcCommonLangForm> repeats = new ArrayList<CcCommonLangForm>();
		Map<Integer, Integer> typeByNo = new HashMap<Integer, Integer>();
		int done = 0;
		for (CcCommonLangExcelForm row : rows) {
			CcCommonLangTypeForm type = langType(row.getTypeId());
			for (CcCommonLangTypeForm one : state.getLangTypes()) {
				if (type == null && one.getContent() != null && one.getContent().equals(row.getTypeName())
						&& Objects.equals(one.getBelongType(), belongType) && Objects.equals(one.getCompCsId(), compCsId)) {
					type = one;
				}
			}
			if (type == null) {
				type = new CcCommonLangTypeForm();
				type.setContent(row.getTypeName());
				type.setBelongType(belongType);
				type.setCompCsId(compCsId);
				type.setCompId(state.getCompId());
				// a parent by its number in the file (0: none, as the client writes an empty number)
				type.setPid(row.getPNo() == null || row.getPNo() == 0 ? null : typeByNo.get(row.getPNo()));
				type.setIndexNo(state.getLangTypes().size() + 1);
				state.addLangType(type);
			}
			typeByNo.put(row.getTypeNo(), type.getTypeId());
			if (row.getTitle() == null && row.getContent() == null) {
				continue;
			}
			CcCommonLangForm word = new CcCommonLangForm();
			word.setTypeId(type.getTypeId());
			word.setTitle(row.getTitle());
			word.setContent(row.getContent());
			word.setHotkey(row.getHotkey());
			word.setAssistHotKey(row.getAssistHotKey());
			word.setBelongType(belongType);
			word.setCompCsId(compCsId);
			word.setLanguageType(languageType);
			boolean repeat = false;
			for (CcCommonLangForm one : state.getLangs()) {
				repeat |= type.getTypeId().equals(one.getTypeId()) && String.valueOf(row.getTitle()).equals(one.getTitle())
						&& String.valueOf(row.getContent()).equals(one.getContent());
			}
			if (repeat) {
				word.setId(row.getId());
				repeats.add(word);
			} else {
				state.addLang(word);
				done++;
			}
		}
		ArrayList<CcCommonLangForm> words = new ArrayList<CcCommonLangForm>();
		for (CcCommonLangForm one : state.getLangs()) {
			if (compCsId == null || compCsId.equals(one.getCompCsId())) {
				words.add(one);
			}
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("langType", new ArrayList<CcCommonLangTypeForm>(state.getLangTypes()));
		result.put("commonLang", words);
		result.put("clearCommonLang", new ArrayList<CcCommonLangForm>());
		result.put("repeatList", repeats);
		result.put("succImportNum", done);
		return result;
	}

	/** the owner's words of the language as a workbook in the files folder: {url, count} */
	private Map<String, Object> exportWords(Map<String, String> p) throws Exception {
		Integer belongType = StubSocket.toInteger(p.get("belongType"));
		Integer compCsId = StubSocket.toInteger(p.get("compCsId"));
		String languageType = p.get("languageType");
		List<CcCommonLangExcelForm> rows = new ArrayList<CcCommonLangExcelForm>();
		List<CcCommonLangTypeForm> types = new ArrayList<CcCommonLangTypeForm>();
		for (CcCommonLangTypeForm type : state.getLangTypes()) {
			if (Objects.equals(type.getBelongType(), belongType) && Objects.equals(type.getCompCsId(), compCsId)) {
				types.add(type);
			}
		}
		// a row a word under its type's path (parent/child), the form the import (ExcelRead) reads: a type has no row of its own
		int count = 0;
		for (CcCommonLangTypeForm type : types) {
			for (CcCommonLangForm word : state.getLangs()) {
				if (type.getTypeId().equals(word.getTypeId()) && matches(languageType, word.getLanguageType())) {
					CcCommonLangExcelForm row = new CcCommonLangExcelForm();
					row.setTypeName(typePath(type));
					row.setLanguageType(languageType);
					row.setBelongType(belongType);
					row.setTitle(word.getTitle());
					row.setContent(word.getContent());
					// as the client writes a hotkey: its assist keys' text + the key
					row.setHotkey(word.getAssistHotKey() == null || word.getAssistHotKey().isEmpty() ? word.getHotkey()
							: CcConstant.COMMONLANGAHK.valueOf(word.getAssistHotKey()).url() + "+" + word.getHotkey());
					rows.add(row);
					count++;
				}
			}
		}
		String name = state.nextId() + "_cc_cl_export.xls";
		http.files.mkdirs();
		Files.write(new File(http.files, name).toPath(),
				bytes(new CommonLeadInout(CcCommonLangExcelForm.class, wordColumns()).createWorkbook("words", rows, p.get("nickName"))));
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// after the file host, which ends with a slash
		map.put("url", "files/" + name);
		map.put("count", count);
		return map;
	}

	/** the type's name after its parents' names, each followed by a slash */
	private String typePath(CcCommonLangTypeForm type) {
		CcCommonLangTypeForm parent = type.getPid() == null ? null : langType(type.getPid());
		return parent == null ? type.getContent() : typePath(parent) + "/" + type.getContent();
	}

	/** the columns of ShortcutCtrl.getTypeColumns, the sheet that the import (ExcelRead) reads */
	private static CommonXmlDataVo[] wordColumns() {
		String[][] columns = { { "typeName", "typename" }, { "title", "title" }, { "content", "content" }, { "belongType", "belongtype" },
				{ "languageType", "languagetype" }, { "hotkey", "hotkey" } };
		CommonXmlDataVo[] vos = new CommonXmlDataVo[columns.length];
		for (int i = 0; i < columns.length; i++) {
			vos[i] = new CommonXmlDataVo(columns[i][0], CcConstant.COMMON_TITLE_TYPE.getShowValue(columns[i][1]), String.class);
		}
		return vos;
	}

	/** the columns of RobotExcel.createColumns */
	private static RobotKnowDataVo[] knowColumns() {
		return new RobotKnowDataVo[] { new RobotKnowDataVo("indexNo", Messages.rk_im_typeid, Integer.class),
				new RobotKnowDataVo("knowledgeTypeName", Messages.rk_im_typename, String.class),
				new RobotKnowDataVo("languageType", Messages.base_languagetype, String.class),
				new RobotKnowDataVo("belong", Messages.word_belongtype, String.class),
				new RobotKnowDataVo("keywords", Messages.base_keywords, String.class),
				new RobotKnowDataVo("title", Messages.base_question, String.class),
				new RobotKnowDataVo("askNums", Messages.rk_askNums, String.class),
				new RobotKnowDataVo("usefulNums", Messages.rk_usefulNums, String.class),
				new RobotKnowDataVo("uselessNums", Messages.rk_uselessNums, String.class),
				new RobotKnowDataVo("answerContent", Messages.base_answer, String.class) };
	}

	private static byte[] bytes(HSSFWorkbook workbook) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		workbook.write(out);
		return out.toByteArray();
	}

	/** JSON rows as forms of the class: numbers as the client wrote them, dates and nested objects left out */
	private <T> List<T> listOf(String json, Class<T> type) throws Exception {
		List<T> out = new ArrayList<T>();
		List<?> rows = json == null ? null : http.gson.fromJson(json, List.class);
		for (Object row : rows == null ? new ArrayList<Object>() : rows) {
			Map<String, String> values = new HashMap<String, String>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) row).entrySet()) {
				Object v = e.getValue();
				if (v instanceof Double && ((Double) v).doubleValue() == Math.rint((Double) v)) {
					v = Long.valueOf(((Double) v).longValue());
				}
				if (v != null && !(v instanceof Map) && !(v instanceof List)) {
					values.put(String.valueOf(e.getKey()), String.valueOf(v));
				}
			}
			T form = type.getDeclaredConstructor().newInstance();
			StubHttp.copy(form, values);
			out.add(form);
		}
		return out;
	}

	private static List<Integer> ids(String text) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String id : String.valueOf(text).split(",")) {
			Integer one = StubSocket.toInteger(id.trim());
			if (one != null) {
				ids.add(one);
			}
		}
		return ids;
	}

	private static boolean matches(String wanted, String value) {
		return wanted == null || wanted.length() == 0 || wanted.equals(value);
	}

	private int newId() {
		return (int) (state.nextId() % 1000000000L);
	}

	private ArrayList<CcRobotKnowTypeForm> knowTypes() {
		synchronized (state) {
			return new ArrayList<CcRobotKnowTypeForm>(state.<CcRobotKnowTypeForm> store("words.robotTypes"));
		}
	}

	private CcRobotKnowTypeForm knowType(Integer categoryId) {
		for (CcRobotKnowTypeForm type : knowTypes()) {
			if (type.getCategoryId().equals(categoryId)) {
				return type;
			}
		}
		return null;
	}

	private void addKnowType(CcRobotKnowTypeForm type) {
		synchronized (state) {
			type.setCategoryId(newId());
			type.setCompId(state.getCompId());
			state.store("words.robotTypes").add(type);
			state.save();
		}
	}

	/** the version of the kept knowledge, which each change raises */
	private int knowVersion() {
		List<Integer> version = state.store("words.robotVersion");
		return version.isEmpty() ? 1 : version.get(0);
	}

	private void knowChanged() {
		synchronized (state) {
			int next = knowVersion() + 1;
			List<Integer> version = state.store("words.robotVersion");
			version.clear();
			version.add(next);
			state.save();
		}
	}

	/** a page of the knowledge of the site, language and category asked for */
	private QueryResult<CcRobotKnowForm> queryKnow(Map<String, String> p) {
		Integer site = StubSocket.toInteger(p.get("compSiteId"));
		Integer category = StubSocket.toInteger(p.get("categroyId"));
		List<CcRobotKnowForm> found = new ArrayList<CcRobotKnowForm>();
		synchronized (state) {
			for (CcRobotKnowForm know : state.<CcRobotKnowForm> store("words.robotKnow")) {
				if ((site == null || site.equals(know.getCompSiteId())) && matches(p.get("languageType"), know.getLanguageType())
						&& (category == null || category < 0 || category.equals(know.getCategoryId()))) {
					found.add(know);
				}
			}
		}
		return page(found, StubSocket.toInteger(p.get("currentpage")), StubSocket.toInteger(p.get("maxresult")));
	}

	private static <T> QueryResult<T> page(List<T> all, Integer curPage, Integer pageSize) {
		int size = pageSize == null || pageSize < 1 ? 20 : pageSize;
		int pages = Math.max(1, (all.size() + size - 1) / size);
		int cur = curPage == null || curPage < 1 ? 1 : Math.min(curPage, pages);
		QueryResult<T> qr = new QueryResult<T>();
		qr.setCurPage(cur);
		qr.setPageSize(size);
		qr.setTotalPage(pages);
		qr.setTotalrecord(all.size());
		qr.setResultlist(new ArrayList<T>(all.subList(Math.min(all.size(), (cur - 1) * size), Math.min(all.size(), cur * size))));
		return qr;
	}

	/**
	 * the rows of a knowledge import: a category found by its name or a new one, each row a new entry but one whose
	 * title the category already keeps; succImportNum counts the entries added
	 */
	private HashMap<String, Object> importKnow(List<CcRobotKnowForm> rows) {
		int done = 0;
		synchronized (state) {
			for (CcRobotKnowForm row : rows) {
				CcRobotKnowTypeForm type = null;
				for (CcRobotKnowTypeForm one : knowTypes()) {
					if (one.getCategoryName().equals(row.getKnowledgeTypeName())) {
						type = one;
					}
				}
				if (type == null) {
					type = new CcRobotKnowTypeForm();
					type.setCategoryName(row.getKnowledgeTypeName());
					addKnowType(type);
				}
				if (row.getTitle() == null || kept(type.getCategoryId(), row.getTitle())) {
					continue;
				}
				row.setId(newId());
				row.setCategoryId(type.getCategoryId());
				// an import for no site (which the client writes as 0) is the company's
				row.setCompSiteId(row.getCompSiteId() == null || row.getCompSiteId() == 0 ? state.getCompId() : row.getCompSiteId());
				row.setLastModifyDate(new Date());
				row.setAskNums(0);
				row.setUsefulNums(0);
				row.setUselessNums(0);
				state.store("words.robotKnow").add(row);
				done++;
			}
			knowChanged();
			HashMap<Integer, List<CcRobotKnowForm>> robotKnow = new HashMap<Integer, List<CcRobotKnowForm>>();
			robotKnow.put(knowVersion(), new ArrayList<CcRobotKnowForm>(state.<CcRobotKnowForm> store("words.robotKnow")));
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("knowType", knowTypes());
			result.put("robotKnow", robotKnow);
			result.put("succImportNum", done);
			return result;
		}
	}

	/** whether the category keeps an entry of that title */
	private boolean kept(Integer categoryId, String title) {
		for (CcRobotKnowForm know : state.<CcRobotKnowForm> store("words.robotKnow")) {
			if (categoryId.equals(know.getCategoryId()) && title.equals(know.getTitle())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The visitor asks the robot (recId of /visitor/enter, text): the answer of the first entry whose
	 * keyword or question the text holds; the question, the answer and the search are kept as the
	 * robot's Q&A records.
	 */
	private KsMessage<Object> askRobot(Map<String, String> p) {
		TdVisitorInfoForm visitor = state.getVisitor(StubSocket.toLong(p.get("recId")));
		String text = p.getOrDefault("text", "");
		if (visitor == null) {
			return new KsMessage<Object>(1104);
		}
		synchronized (state) {
			CcRobotKnowForm hit = null;
			for (CcRobotKnowForm know : state.<CcRobotKnowForm> store("words.robotKnow")) {
				boolean found = know.getTitle() != null && text.contains(know.getTitle());
				for (String word : String.valueOf(know.getKeywords()).split("[,，\\s]+")) {
					found |= word.length() > 0 && !"null".equals(word) && text.contains(word);
				}
				if (hit == null && found) {
					hit = know;
				}
			}
			String answer = hit == null ? state.getSetting("robot.noAnswer", "") : hit.getAnswerContent();
			if (hit != null) {
				hit.setAskNums(hit.getAskNums() == null ? 1 : hit.getAskNums() + 1);
			}
			Date now = new Date();
			OcRobotForm search = new OcRobotForm();
			search.setRecId(visitor.getRecId());
			search.setAddTime(now);
			search.setVisitorId(visitor.getVisitorId());
			search.setVisitorName(visitor.getVisitorName());
			search.setRobotType(1);
			search.setKeyword(text);
			search.setSourceIp(visitor.getSourceIp());
			search.setSourceProvince(visitor.getSourceProvince());
			search.setSourceUrl(visitor.getSourceUrl());
			state.<OcRobotForm> store("words.robotQuery").removeIf(r -> r.getRecId().equals(visitor.getRecId()));
			state.store("words.robotQuery").add(search);
			String[][] said = { { visitor.getVisitorName(), text }, { state.getSetting("robot.name", "robot"), answer } };
			for (int i = 0; i < said.length; i++) {
				OcRobotRecordForm record = new OcRobotRecordForm();
				record.setRecId(visitor.getRecId());
				record.setSender(said[i][0]);
				record.setContent(said[i][1]);
				record.setAddTime(now);
				record.setIsRobot(i == 1);
				state.store("words.robotDialog").add(record);
			}
			state.save();
			return new KsMessage<Object>(8, answer);
		}
	}

	/** the robot's searches that match the query, newest first */
	private QueryResult<OcRobotForm> queryRobotRecords(Map<String, String> p) {
		List<OcRobotForm> found = new ArrayList<OcRobotForm>();
		synchronized (state) {
			for (OcRobotForm r : state.<OcRobotForm> store("words.robotQuery")) {
				Date begin = StubHttp.date(p.get("beginTime"));
				Date end = StubHttp.date(p.get("endTime"));
				if (contains(r.getVisitorName(), p.get("visitorName")) && contains(r.getKeyword(), p.get("keyword"))
						&& contains(r.getVisitorId(), p.get("visitorId")) && (begin == null || !r.getAddTime().before(begin))
						&& (end == null || !r.getAddTime().after(end))) {
					found.add(0, r);
				}
			}
		}
		return page(found, StubSocket.toInteger(p.get("curPage")), StubSocket.toInteger(p.get("pageSize")));
	}

	private static boolean contains(String value, String wanted) {
		return wanted == null || wanted.length() == 0 || (value != null && value.contains(wanted));
	}

	/** the robot's settings of every site: the kept ones, else off with the seed's default texts */
	private HashMap<String, Object> robotCfg() throws Exception {
		ArrayList<CcRobotCfgForm> cfgs = new ArrayList<CcRobotCfgForm>();
		ArrayList<CcRobotCfgDetailForm> details = new ArrayList<CcRobotCfgDetailForm>();
		synchronized (state) {
			for (cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm site : state.getSites()) {
				CcRobotCfgForm cfg = new CcRobotCfgForm();
				cfg.setSiteId(site.getSiteId());
				cfg.setEnabled(Boolean.FALSE);
				for (CcRobotCfgForm kept : state.<CcRobotCfgForm> store("words.robotCfg")) {
					cfg = site.getSiteId().equals(kept.getSiteId()) ? kept : cfg;
				}
				cfgs.add(cfg);
				for (CcRobotCfgDetailForm detail : defaultDetails(site.getSiteId())) {
					for (CcRobotCfgDetailForm kept : state.<CcRobotCfgDetailForm> store("words.robotCfgDetail")) {
						if (site.getSiteId().equals(kept.getSiteId()) && detail.getLanguageType().equals(kept.getLanguageType())) {
							detail = kept;
						}
					}
					details.add(detail);
				}
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("CcRobotCfgForm", cfgs);
		map.put("CcRobotCfgDetailForm", details);
		return map;
	}

	/** the seed's default texts of the robot, a detail per language */
	private ArrayList<CcRobotCfgDetailForm> defaultDetails(Integer siteId) throws Exception {
		ArrayList<CcRobotCfgDetailForm> details = new ArrayList<CcRobotCfgDetailForm>();
		for (String languageType : state.getSetting("robot.default.languages", "").split(",")) {
			if (languageType.trim().length() > 0) {
				Map<String, String> values = new HashMap<String, String>();
				for (String field : new String[] { "robotName", "enterRobot", "responseText", "noAnswer", "noReceive", "noResponse",
						"repeatSend", "keywords" }) {
					values.put(field, state.getSetting("robot.default." + field + "_" + languageType.trim(), ""));
				}
				CcRobotCfgDetailForm detail = new CcRobotCfgDetailForm();
				StubHttp.copy(detail, values);
				detail.setLanguageType(languageType.trim());
				detail.setSiteId(siteId);
				details.add(detail);
			}
		}
		return details;
	}

	/** the robot's settings as the client sends them: {CcRobotCfgForm: [...], CcRobotCfgDetailForm: [...]}, each by site (and language) */
	private void keepRobotCfg(Map<?, ?> robot) throws Exception {
		List<CcRobotCfgForm> cfgs = listOf(http.gson.toJson(robot.get("CcRobotCfgForm")), CcRobotCfgForm.class);
		List<CcRobotCfgDetailForm> details = listOf(http.gson.toJson(robot.get("CcRobotCfgDetailForm")), CcRobotCfgDetailForm.class);
		synchronized (state) {
			List<CcRobotCfgForm> keptCfgs = state.store("words.robotCfg");
			for (CcRobotCfgForm cfg : cfgs) {
				keptCfgs.removeIf(c -> c.getSiteId().equals(cfg.getSiteId()));
				keptCfgs.add(cfg);
			}
			List<CcRobotCfgDetailForm> keptDetails = state.store("words.robotCfgDetail");
			for (CcRobotCfgDetailForm detail : details) {
				keptDetails.removeIf(d -> d.getSiteId().equals(detail.getSiteId()) && d.getLanguageType().equals(detail.getLanguageType()));
				keptDetails.add(detail);
			}
			state.save();
		}
	}
}
