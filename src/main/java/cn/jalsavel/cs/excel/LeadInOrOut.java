/*
 * Converts lists of row data to and from HSSF (.xls) workbooks, using arrays of XmlDataVo
 * descriptors that each give a column name, an optional title and an optional type. The export
 * methods write a bold header row that stays frozen at the top, then one row per item. An item is
 * either an Object[] written by position or a bean whose values are read through reflected
 * getters, and many named columns are turned into display text before writeCell stores each value
 * by its declared type. exportRecords and exportVisitorHistory keep the workbook, current sheet
 * and row counters in instance fields, so repeated calls append to one workbook and roll over to
 * new sheets named templateName plus a number. createTemplate and exportWithMapping build a new
 * workbook on each call. importFromFile finds the first row whose text cells match the descriptors
 * registered for beanClass in the static columnsByClass map, then creates a bean for each later
 * row and fills it through reflected setters.
 */
package cn.jalsavel.cs.excel;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.controller.BaseCtrl;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.controller.maintool.VisitorHistoryRecordCtrl;
import cn.jalsavel.cs.util.KS;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.cs.util.SWTUtil;
import cn.jalsavel.enums.Privileges;
import cn.jalsavel.frame.SystemFrame;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.main.MainCtrl;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.crm.CrmClientTypeForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;
import cn.jalsavel.web.form.managecenter.McVisitorCardColumnSubForm;
import cn.jalsavel.web.form.onlinecs.OcAppointRecordForm;
import cn.jalsavel.web.form.onlinecs.OcHdVisitorInfoForm;
import cn.jalsavel.web.form.onlinecs.OcLeavewordForm;
import cn.jalsavel.web.form.onlinecs.OcVisitorCardForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class LeadInOrOut extends BaseCtrl {

	/**
	 * 注册的所有列表格式表
	 */
	public static Map<Class, XmlDataVo[]> columnsByClass = new HashMap<Class, XmlDataVo[]>();

	/**
	 * 注册列
	 */
	public static synchronized Map<Class, XmlDataVo[]> registerColumns(Class voClass, XmlDataVo[] xmlDataVos) {
		// A second registration for the same class replaces the earlier array; the returned value
		// is the shared map itself.
		columnsByClass.put(voClass, xmlDataVos);
		return columnsByClass;
	}

	/**
	 * Used only by importFromFile, both as the key into columnsByClass and as the class
	 * instantiated for each data row, so it needs an accessible no-argument constructor.
	 */
	private Class beanClass;
	/**
	 * Array position equals sheet column: descriptor k controls cell k. A null entry leaves that
	 * column without header, width or values in the export methods that check for null.
	 */
	private XmlDataVo[] columns;
	/**
	 * Created lazily by exportRecords or exportVisitorHistory and kept across calls, so one
	 * instance accumulates all batches into a single workbook.
	 */
	private HSSFWorkbook workbook;
	private HSSFSheet sheet;
	/**
	 * Index of the next row to create on the current sheet; exportRecords treats 0 as "header not
	 * yet written", and it is reset to 0 at each sheet rollover.
	 */
	private int rowIndex = 0;
	/**
	 * Number of rollovers so far; it is appended to templateName to name each new sheet.
	 */
	private int sheetIndex = 0;
	/**
	 * Rollover threshold on rowIndex in exportRecords and on pendingRowCount in
	 * exportVisitorHistory.
	 */
	private int maxRowsPerSheet = 40000;
	/**
	 * Data rows that exportVisitorHistory has written to the current sheet since the last
	 * rollover, summed per call.
	 */
	private int pendingRowCount;
	/**
	 * Remembers which workbook dateCellStyle was created in, so writeCell can tell when the cached
	 * style belongs to a different workbook.
	 */
	private HSSFWorkbook dateStyleWorkbook;
	private HSSFCellStyle dateCellStyle;

	/**
	 * Leaves beanClass and columns null; setColumns or setBeanClass must be called before
	 * exporting or importing.
	 */
	public LeadInOrOut() {

	}

	/**
	 * columns stays null here, so the export methods need setColumns first.
	 */
	public LeadInOrOut(Class beanClass) {
		super();
		this.beanClass = beanClass;
	}

	public LeadInOrOut(Class beanClass, XmlDataVo[] columns) {
		super();
		this.beanClass = beanClass;
		this.columns = columns;
	}

	/**
	 * 导出模板
	 */
	public HSSFWorkbook createTemplate(String templateName) throws IOException {
		// Builds a separate workbook holding only the header row; the instance's workbook and
		// sheet fields are not touched.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(templateName);
		HSSFCell cell = null;
		HSSFCellStyle style = wb.createCellStyle();
		HSSFFont font = wb.createFont();
		font.setFontHeightInPoints((short) 12);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		style.setFont(font);
		// Freezes the first row so the header stays visible while scrolling the data.
		sheet.createFreezePane(0, 1, 0, 1);
		int rownum = 0;
		HSSFRow row = sheet.createRow(rownum++);
		// Unlike the export methods, this loop does not skip null descriptors, so every entry of
		// columns must be non-null here.
		for (int i = 0; i < columns.length; i++) {
			cell = row.createCell(i);
			cell.setCellStyle(style);
			// The title wins when present; a descriptor without one shows its name as the header.
			String header = columns[i].getTitle() == null ? columns[i].getName() : columns[i].getTitle();
			cell.setCellValue(new HSSFRichTextString(header));
		}
		return wb;
	}

	public HSSFWorkbook getWorkbook() {
		return workbook;
	}

	public HSSFWorkbook exportRecords(String templateName, @SuppressWarnings("rawtypes") List data) throws IOException {
		if (KS.isconoleShow) {
			// When KS.isconoleShow is set, the limit is 40000 / 400 = 100 rows per sheet on every
			// call. exportVisitorHistory sets it back to 40000.
			maxRowsPerSheet = 40000 / 400;
		}
		// Lazy creation means only the first call makes a workbook; later calls keep appending to
		// it.
		if (workbook == null) {
			workbook = new HSSFWorkbook();
		}
		HSSFWorkbook wb = workbook;
		// templateName names the sheet only when none exists yet, so later calls with a different
		// name still write into the current sheet.
		if (sheet == null) {
			sheet = wb.createSheet(templateName);
		}
		HSSFCell cell = null;
		// A new bold header style is created on every call, even when no header row is written in
		// it.
		HSSFCellStyle style = wb.createCellStyle();
		HSSFFont font = wb.createFont();
		font.setFontHeightInPoints((short) 12);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		style.setFont(font);
		// Only the very first call on a fresh sheet writes the header here; after a rollover the
		// header is written by the rollover block, which leaves rowIndex at 1.
		if (rowIndex == 0) {
			sheet.createFreezePane(0, 1, 0, 1);
			HSSFRow row = sheet.createRow(rowIndex++);
			for (int i = 0; i < columns.length; i++) {
				if (columns[i] != null) {
					sheet.setColumnWidth(i, 6656);
					cell = row.createCell(i);
					cell.setCellStyle(style);
					String header = columns[i].getTitle() == null ? columns[i].getName() : columns[i].getTitle();
					cell.setCellValue(new HSSFRichTextString(header));
				}
			}
		}
		// A null or empty list adds nothing beyond the header row.
		if (data != null && data.size() != 0) {
			// The type of the first element decides the mode for the whole list. In positional
			// mode, element j of each array goes to column j with no value translation, each array
			// may be no longer than columns, and rows are never rolled over to a new sheet.
			if (data.get(0) instanceof Object[]) {
				for (Object conditon : data) {
					HSSFRow row = sheet.createRow(rowIndex++);
					Object[] o = (Object[]) conditon;
					for (int j = 0; j < o.length; j++) {
						if (columns[j] != null) {
							cell = row.createCell(j);
							XmlDataVo xdv = columns[j];
							writeCell(wb, cell, xdv, o[j]);
						}
					}
				}
			} else {
				// Bean mode reads each non-null descriptor through a getter built from its name,
				// e.g. "sourceType" becomes getSourceType(). Any exception for one cell is printed
				// and that cell is left uncreated, and the loop moves on to the next column.
				for (Object objs : data) {
					HSSFRow row = sheet.createRow(rowIndex++);
					Class clz = objs.getClass();
					for (int i = 0; i < columns.length; i++) {
						if (columns[i] != null) {
							XmlDataVo xdv = columns[i];
							try {
								/** 根据 clz 的get 方法列名 */
								String name = xdv.getName();
								Method readMethod = clz.getMethod(toGetterName(xdv.getName()));
								Object valueO = readMethod.invoke(objs);
								// Named-column rules are checked before the per-class rules below,
								// so a bean of any class with one of these property names is
								// translated here. A null Boolean fails the cast and ends in the
								// catch, so the cell is not written.
								if (name.equals("ifSee") || name.equals("ifBlock")) {
									valueO = (Boolean) valueO ? Messages.base_yes : Messages.base_no;
								} else if (name.equals("searchEngine")) {
									String valueObj = KSUtil.getString(valueO);
									if (KSUtil.isNotEmpty(valueObj)) {
										valueObj = Messages.getLanguageString(valueObj.toLowerCase());
										if (KSUtil.isEmpty(valueObj)) {
											valueObj = KSUtil.getString(valueO);
										}
									}
									valueO = valueObj;
								} else if ("sourceType".equals(name)) {
									String sourceType = "";
									switch (Integer.valueOf(KSUtil.getInt(KSUtil.getString(valueO)))) {
									case 1:
										sourceType = Messages.visitor_sourcetype_link;
										break;
									case 2:
										sourceType = Messages.visitor_sourcetype_search2;
										break;
									case 3:
										sourceType = Messages.visitor_sourcetype_blog;
										break;
									// 其他论坛
									case 4:
										sourceType = Messages.visitor_sourcetype_bbs;
										break;
									// 其他网站
									case 5:
										sourceType = Messages.visitor_sourcetype_friendly;
										break;
									// 用户输入网址
									case 6:
										sourceType = Messages.visitor_sourcetype_enquire;
										break;
									// 未知的
									case 7:
										// Code 7 shows the source URL in brackets after the
										// unknown label for visitor records; for other bean
										// classes it stays empty.
										if (objs instanceof OcHdVisitorInfoForm) {
											OcHdVisitorInfoForm oc = (OcHdVisitorInfoForm) objs;
											if (StringUtils.isNotBlank(oc.getSourceUrl())) {
												sourceType = Messages.visitor_sourcetype_unknown + "【" + oc.getSourceUrl() + "】";
											} else {
												sourceType = Messages.code_catheturl;
											}
										}
										break;
									// 邮件营销
									case 8:
										sourceType = Messages.visitor_sourcetype_email;
										break;
									// 微信实时聊天
									case 9:
										sourceType = Messages.visitor_sourcetype_weixin;
										break;
									// 微博实时聊天
									case 10:
										sourceType = Messages.visitor_sourcetype_mblog;
										break;
									case 13:
										sourceType = Messages.visitor_sourcetype_xst;
										break;
									case 14:
										sourceType = "百度消息中心";
										break;
									case 15:
										sourceType = "百度搜索推广";
										break;
									case 16:
										sourceType = Messages.visitor_sourcetype_toutiao;
										break;
									case 17:
										sourceType = Messages.visitor_sourcetype_zhikeduo;
										break;
									case 18:
										sourceType = Messages.visitor_sourcetype_fastapp;
										break;
									case 19:
									case 22:
										sourceType = Messages.visitor_sourcetype_tencent;
										break;
									case 24:
										sourceType = Messages.visitor_sourcetype_sougou;
										break;
									case 25:
										sourceType = Messages.visitor_sourcetype_uc;
										break;
									case 26:
										sourceType = Messages.visitor_sourcetype_kuaishou;
										break;
									case 27:
										sourceType = Messages.visitor_sourcetype_360;
										break;
									case 28:
										sourceType = Messages.visitor_sourcetype_wxkf;
										break;
									case 151:
										sourceType = "百度信息流推广";
										break;
									case 152:
										sourceType = "百度熊掌号";
										break;
									case 153:
										sourceType = "百度自然搜索";
										break;
									case 154:
										sourceType = "百度百意";
										break;
									case 155:
										sourceType = "百度其他";
										break;
									case 156:
										sourceType = "百度知识营销";
										break;
									case 157:
										sourceType = "百度PC搜索推广";
										break;
									}
									valueO = sourceType;
								} else if ("terminalType".equals(name)) {
									String valueObj = "";
									// A null terminal type is treated as empty text, and so is any
									// code other than the three listed.
									if (valueO == null) {
										valueO = valueObj;
									}
									if (valueO.equals("tt_pc")) {
										valueObj = Messages.history_computer;
									} else if (valueO.equals("tt_ppc")) {
										valueObj = Messages.history_flatcomputer;
									} else if (valueO.equals("tt_mb")) {
										valueObj = Messages.history_hone;
									}
									valueO = valueObj;
								} else if (name.equals("blockType")) {
									// The numeric value is used as an ordinal into
									// CcConstant.SfAction, and the upper-cased constant name is
									// the language key; an ordinal outside the enum's range throws
									// and the cell is skipped by the catch.
									Integer valueObj = NumberUtils.object2Integer(valueO);
									valueO = Messages.getLanguageString(CcConstant.SfAction.values()[valueObj].name().toUpperCase());
								} else if (name.equals("robotType")) {
									// Only 1 maps to the consulting label; 0 and every other
									// number fall back to the self-service label.
									int robotType = KSUtil.getInt(KSUtil.getInteger(valueO));
									String valueObj = Messages.rk_selfservice;
									switch (robotType) {
									case 0:
										valueObj = Messages.rk_selfservice;
										break;
									case 1:
										valueObj = Messages.rk_consulting;
										break;
									}
									valueO = valueObj;
								} else if (objs instanceof OcLeavewordForm) {
									OcLeavewordForm leavewordForm = (OcLeavewordForm)objs;
									// A null cusId is replaced by the stored customer name before
									// the cusId rule below runs.
									if (valueO == null && name.equals("cusId")) {
										valueO = leavewordForm.getCusName();
									}
									// Status 1 and 0 get labels; any other status is written
									// unchanged.
									if (name.equals("status")) {
										if (NumberUtils.object2int(valueO) == 1) {
											valueO = Messages.leaveword_status_done;
										} else if (NumberUtils.object2int(valueO) == 0) {
											valueO = Messages.leaveword_status_undo;
										}
									} else if (name.equals("cusId")) {
										// When the nickname lookup returns empty text, the
										// customer name stored on the record is shown instead.
										valueO = SystemFrame.getInstance().getCustomerNickName(KSUtil.getInteger(valueO));
										if("".equals(valueO)) {
											valueO = leavewordForm.getCusName();
										}
									} else if (name.equals("leaveType")) {
										// Leave types 0 to 4 each get a label; other values are
										// written unchanged.
										if (NumberUtils.object2Integer(valueO) == 2) {
											valueO = Messages.leaveword_type_freephone;
										} else if (NumberUtils.object2Integer(valueO) == 0) {
											valueO = Messages.leaveword_type_onlinecs;
										} else if (NumberUtils.object2Integer(valueO) == 1) {
											valueO = Messages.leaveword_type_sms;
										} else if (NumberUtils.object2Integer(valueO) == 3) {
											valueO = Messages.leaveword_type_ophone;
										} else if (NumberUtils.object2Integer(valueO) == 4) {
											valueO = Messages.leaveword_type_mini;
										}
									}else if (name.equals("siteId")) {
										// Resolves the site id through the in-memory site list; an
										// unknown id keeps the raw id in the cell.
										Integer siteId = NumberUtils.object2Integer(valueO);
										McCompanySiteInfoForm siteInfoForm = MainCtrl.getInstance().localMemoryService.getCompanySite(siteId);
										if(siteInfoForm!=null){
											valueO = siteInfoForm.getSiteName();
										}
									}
								} else if (objs instanceof OcAppointRecordForm) {
									// The continue skips writeCell, so a null value leaves this
									// column's cell uncreated for appointment records.
									if (valueO == null) {
										continue;
									} else if (name.equals("customerId")) {
										valueO = SystemFrame.getInstance().getCustomerNickName(NumberUtils.object2Integer(valueO));
									}
								} else if (objs instanceof OcHdVisitorInfoForm) {
									// As above, visitor records leave null columns without a cell.
									if (valueO == null) {
										continue;
									} else {
										if (name.equals("requestType")) {
											if ("rt_c".equals(valueO)) {
												valueO = Messages.visttor_requesttype_customer;
											} else if ("rt_v".equals(valueO)) {
												valueO = Messages.visttor_requesttype_visitor;
											} else if ("rt_ct".equals(valueO)) {
												valueO = Messages.visttor_requesttype_site;
											} else if ("rt_ot".equals(valueO)) {
												valueO = Messages.visttor_requesttype_over;
											}
										} else if (name.equals("endType")) {
											if (valueO.equals("et_v_e")) {
												valueO = Messages.visitor_endtype_visitorend;
											} else if (valueO.equals("et_c_e")) {
												valueO = Messages.visitor_end_type_customerend;
											} else if (valueO.equals("et_c_o")) {
												valueO = Messages.visitor_end_type_customeroff;
											} else if (valueO.equals("et_c_q")) {
												valueO = Messages.visitor_end_type_customerquit;
											} else if (valueO.equals("et_d_t")) {
												valueO = Messages.visitor_end_type_dialogtimeout;
											} else if (valueO.equals("et_c_r")) {
												valueO = Messages.visitor_end_type_customerrefuse;
											} else if (valueO.equals("et_t_s")) {
												valueO = Messages.visitor_end_type_transferoutsite;
											} else if (valueO.equals("et_t_c")) {
												valueO = Messages.visitor_end_type_transferoutcomp;
											}
										} else if (name.equals("dialogType")) {
											OcHdVisitorInfoForm oc = (OcHdVisitorInfoForm) objs;
											// The same "dt_v_ov" code means "only viewed" when the
											// record has no request type and "dialog not received"
											// when it has one.
											if (valueO.equals("dt_v_ov")) {
												if (KSUtil.isEmpty(oc.getRequestType())) {
													valueO = Messages.visitor_dialogtype_onlyview;
												} else {
													valueO = Messages.visitor_dialogtype_noreceivedia;
												}
											} else if (valueO.equals("dt_v_nm")) {
												valueO = Messages.visitor_dialogtype_vnomsg;
											} else if (valueO.equals("dt_c_na")) {
												valueO = Messages.visitor_dialogtype_noaccept;
											} else if (valueO.equals("dt_c_nm")) {
												valueO = Messages.visitor_dialogtype_snomsg;
											} else if (valueO.equals("dt_d_n")) {
												valueO = Messages.visitor_dialogtype_normal;
											} else if (valueO.equals("dt_d_g")) {
												valueO = Messages.visitor_dialogtype_good;
											} else if (valueO.equals("dt_d_b")) {
												valueO = Messages.visitor_dialogtype_better;
											} else if (valueO.equals("dt_d_o")) {
												valueO = Messages.visitor_dialogtype_other;
											}
										} else if (name.equals("language")) {
											LanguageType[] types = LanguageType.values();
											// Swaps the stored language value for its display
											// name; a value matching no LanguageType is written
											// unchanged.
											for (int j = 0; j < types.length; j++) {
												LanguageType l = types[j];
												if (l.getValue().equals(valueO)) {
													valueO = l.getName();
													break;
												}
											}
										} else if (name.equals("joinCsIds")) {
											// Turns a "§"-separated list of agent ids into
											// comma-separated nicknames. joinCsIdsLoop counts the
											// pieces still to come, so no comma follows the last
											// one: "3§5" gives pieces "3" and "5", the counter
											// runs 1 then 0, and the result is "nick3,nick5". A
											// non-numeric piece throws and the whole cell is
											// skipped.
											StringBuffer sb = new StringBuffer();
											String joinCsIdsStr = KSUtil.getString((String) valueO);
											if (KSUtil.isNotEmpty(joinCsIdsStr)) {
												String joinCsIdsStrAll[] = joinCsIdsStr.split("§");
												int joinCsIdsLoop = joinCsIdsStrAll.length - 1;
												for (String joinCsIdsStrOne : joinCsIdsStrAll) {
													if (KSUtil.isNotEmpty(joinCsIdsStrOne)) {
														Integer csId = Integer.valueOf(joinCsIdsStrOne);
														sb.append(KSUtil.getString(SystemFrame.getInstance().getCustomerNickName(csId)));
														if (joinCsIdsLoop > 0) {
															sb.append(",");
														}
													}
													joinCsIdsLoop--;
												}
											}
											valueO = sb;
										} else if (name.equals("firstCsId")) {
											Integer csId = NumberUtils.object2Integer(valueO);
											valueO = SystemFrame.getInstance().getCustomerNickName(csId);
										} else if ("custType".equals(name)) {// 客户类型
											// The value must be numeric text. Ids above 0 resolve
											// to the client type name, or to empty text if the
											// type is not found, and 0 or negative ids give empty
											// text.
											Integer cusType =Integer.valueOf((String) valueO);
											if (cusType!=null && cusType>0) {
												CrmClientTypeForm clientTypeForm = LocalSourceCtrl.getInstance().getMemoryService().getClientType(cusType);
												valueO = clientTypeForm == null ? "" : clientTypeForm.getTypename();
											} else {
												valueO = "";
											}
										} else if ("curVisitorPages".equals(name) || "preVisitPages".equals(name)) {
											// The count is followed by a space and a unit label,
											// e.g. "12" becomes "12 " plus the page label.
											valueO = (valueO == null ? "" : KSUtil.getString(valueO)) + " " + Messages.base_page;
										} else if ("totalVisitTime".equals(name) || "acceptInvite".equals(name) || "refuseInvite".equals(name) || "dirDiaCount".equals(name)) {
											valueO = (valueO == null ? "" : KSUtil.getString(valueO)) + " " + Messages.base_lemon;
										} else if ("visitorSendNum".equals(name) || "csSendNum".equals(name)) {
											valueO = (valueO == null ? "" : KSUtil.getString(valueO)) + " " + Messages.base_tiao;
										} else if ("curStayTime".equals(name) || "diaLong".equals(name)) {// 停留时长使用分钟时间格式显示
											valueO = KSUtil.time2String(NumberUtils.object2Integer(valueO));
										} else if (valueO != null && valueO instanceof Date) {// 其他时间格式化
											valueO = KSUtil.dateToTimestampString((Date) valueO);
										}
									}
								}
								writeCell(wb, row.createCell(i), xdv, valueO);
							} catch (Exception e) {
								PrintInfoUtil.print(e);
							}
						}
					}
					// The check runs after a row is written, and rowIndex includes the header.
					// With the limit at 40000, rows 1 to 40000 hold data, rowIndex then reaches
					// 40001 and a new sheet starts. Sheets are named templateName, templateName1,
					// templateName2 and so on, and if the list ends right after a rollover the new
					// sheet holds only its header until the next call.
					if (rowIndex > maxRowsPerSheet) {
						rowIndex = 0;
						sheetIndex++;
						String sheetNameCur = templateName;
						if (sheetIndex > 0) {
							sheetNameCur += sheetIndex;
						}
						sheet = wb.createSheet(sheetNameCur);
						sheet.createFreezePane(0, 1, 0, 1);
						row = sheet.createRow(rowIndex++);
						for (int i = 0; i < columns.length; i++) {
							if (columns[i] != null) {
								sheet.setColumnWidth(i, 6656);
								cell = row.createCell(i);
								cell.setCellStyle(style);
								String header = columns[i].getTitle() == null ? columns[i].getName() : columns[i].getTitle();
								cell.setCellValue(new HSSFRichTextString(header));
							}
						}
					}
				}
			}
		}
		return wb;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public HSSFWorkbook exportWithMapping(String templateName, List data, Map<String, Integer> colIdMapping) throws IOException {
		// Builds a new workbook on every call, independent of the instance's workbook and sheet
		// fields, and never rolls over to a second sheet.
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(templateName);
		HSSFCell cell = null;
		HSSFCellStyle style = wb.createCellStyle();
		HSSFFont font = wb.createFont();
		font.setFontHeightInPoints((short) 12);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		style.setFont(font);
		sheet.createFreezePane(0, 1, 0, 1);
		int rownum = 0;
		HSSFRow row = sheet.createRow(rownum++);
		for (int i = 0; i < columns.length; i++) {
			if (columns[i] != null) {
				sheet.setColumnWidth(i, 6656);
				cell = row.createCell(i);
				cell.setCellStyle(style);
				String header = columns[i].getTitle() == null ? columns[i].getName() : columns[i].getTitle();
				cell.setCellValue(new HSSFRichTextString(header));
			}
		}
		if (data != null && data.size() != 0) {
			if (data.get(0) instanceof Object[]) {
				for (Object conditon : data) {
					row = sheet.createRow(rownum++);
					Object[] o = (Object[]) conditon;
					for (int j = 0; j < o.length; j++) {
						if (columns[j] != null) {
							cell = row.createCell(j);
							XmlDataVo xdv = columns[j];
							writeCell(wb, cell, xdv, o[j]);
						}
					}
				}
			} else {
				for (Object objs : data) {
					row = sheet.createRow(rownum++);
					Class clz = objs.getClass();
					for (int i = 0; i < columns.length; i++) {
						if (columns[i] != null) {
							XmlDataVo xdv = columns[i];
							try {
								/** 根据 clz 的get 方法列名 */
								String name = xdv.getName();
								Method readMethod = clz.getMethod(toGetterName(xdv.getName()));
								Object valueO = readMethod.invoke(objs);
								// For every bean column, a null value leaves the cell uncreated.
								if (valueO == null) {
									continue;
								}
								// For visitor cards with a non-empty tag, the tag is read as a
								// JSON object and each entry's value is resolved to a client type
								// name, joined with ";", e.g. {"a":3,"b":7} gives "name3;name7" in
								// the object's iteration order. Otherwise the column value itself
								// is resolved as a single type id.
								if (name.equals("cusType")) {// 客户类型tag标签
									String cusType ="";
									if (objs instanceof OcVisitorCardForm) {
										cusType =KSUtil.getString(((OcVisitorCardForm)objs).getCusTypeTag());
									}
									StringBuffer stringBuffer = new StringBuffer();
									if (KSUtil.isEmpty(cusType)) {
										cusType = this.memoryService.getClientTypeName(NumberUtils.object2Integer(valueO));
									} else {
										Set<Map.Entry> entrySet = (Set<Map.Entry>) JSONObject.fromObject(cusType).entrySet();
										for (Map.Entry entry : entrySet) {
											String itemStr = this.memoryService.getClientTypeName(NumberUtils.object2Integer(entry.getValue()));
											if (stringBuffer.length() > 0) {
												stringBuffer.append(";");
											}
											stringBuffer.append(itemStr);
										}
										cusType=stringBuffer.toString();
									}
									valueO= cusType;
								}else if ("addType".equals(name)) {// 客流来源 来源方式和位置
									// Visitor cards show their combined add type and position
									// text; beans of other classes keep the raw value.
									if (objs instanceof OcVisitorCardForm) {
										valueO= KSUtil.getString(((OcVisitorCardForm)objs).getAddTypeAndPosition());
									}
								} else if (name.equals("customerId") || name.equals("cid")) {
									Integer csId = NumberUtils.object2Integer(valueO);
									valueO = SystemFrame.getInstance().getCustomerNickName(csId);
								} else {
									// 自定义列的值进行转换
									if (colIdMapping.containsKey(name)) {
										valueO = formatCardColumn(colIdMapping.get(name), valueO);
									} else if (valueO != null && valueO instanceof Date) {// 其他时间格式化
										valueO = KSUtil.dateToTimestampString((Date) valueO);
									} else {
										// Any remaining value is written as its toString text.
										valueO = KSUtil.getString(valueO.toString());
									}
								}
								writeCell(wb, row.createCell(i), xdv, valueO);
							} catch (Exception e) {
								PrintInfoUtil.print(e);
							}
						}
					}
				}
			}
		}
		return wb;
	}

	// 名片列格式化
	private String formatCardColumn(Integer colId, Object valueO) {
		// Walks every known card sub-option and keeps those belonging to colId. Each one whose
		// subValue equals one of the comma-separated stored values adds its subName. For options
		// (1,Red), (2,Green) and (3,Blue), stored "3,1" gives "Red,Blue", because output follows
		// the option list and not the stored order. Matching is exact, so " 3" after a space does
		// not match. A null value or no match gives empty text.
		List<McVisitorCardColumnSubForm> colSubs = this.memoryService.getVisitorCardColumnSubs();
		String resultStr = "";
		for (McVisitorCardColumnSubForm colSub : colSubs) {
			if (colSub.getColId().equals(colId)) {
				if (valueO != null) {
					// 所有已选项
					String[] vl = valueO.toString().split(",");
					for (String v : vl) {
						if (colSub.getSubValue().equals(v)) {
							if (resultStr.length() > 0) {
								resultStr += ",";
							}
							resultStr += colSub.getSubName();
						}
					}
				}
			}
		}
		return resultStr;
	}

	public void importFromFile(File fileObj) throws FileNotFoundException, IOException, InstantiationException, IllegalAccessException {
		// Only the .xls format read by HSSFWorkbook is accepted.
		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(fileObj));
		HSSFRow row = null;
		HSSFCell cell = null;
		Object rowData = null;
		// Descriptors come from the static registry for beanClass, not from the columns field;
		// beanClass must have been registered through registerColumns.
		XmlDataVo[] tempArr = (XmlDataVo[]) columnsByClass.get(beanClass);
		// Parallel arrays: the l-th matched header cell's sheet column and the index of its
		// descriptor, with j counting the matches.
		Integer[] colIndex = new Integer[tempArr.length];
		Integer[] tempArrIndex = new Integer[tempArr.length];
		boolean nameRow = false;
		int j = 0;
		// Each sheet is handled on its own; the match count is reset so every sheet may place its
		// header row and columns differently.
		for (int numSheet = 0; numSheet < wb.getNumberOfSheets(); numSheet++) {
			HSSFSheet sheet = wb.getSheetAt(numSheet);
			nameRow = false;
			j = 0;
			// getLastRowNum is a zero-based index, so adding one gives the number of rows to scan.
			int lastRowNum = sheet.getLastRowNum() + 1;
			int i;
			// The first row with any matching text cell becomes the header, and i keeps its index
			// after the break; a sheet where no row matches is skipped entirely.
			for (i = 0; i < lastRowNum; i++) {
				row = sheet.getRow(i);
				if (row == null) {
					continue;
				} else {
					int numC = row.getLastCellNum();
					for (int jj = 0; jj < numC; jj++) {
						cell = row.getCell(jj);
						if (cell == null || cell.getCellType() != HSSFCell.CELL_TYPE_STRING) {
							continue;
						}
						String classStr = cell.getRichStringCellValue().getString();
						for (int kk = 0; kk < tempArr.length; kk++) {
							// A header cell matches a descriptor by name or by title, and the
							// first match wins. Only text cells are scanned here; other cells
							// are skipped.
							if (classStr.equals(tempArr[kk].getName()) || classStr.equals(tempArr[kk].getTitle())) {
								nameRow = true;
								colIndex[j] = jj;
								tempArrIndex[j] = kk;
								j++;
								break;
							}
						}
					}
					if (nameRow) {
						break;
					}
				}
			}
			if (nameRow) {
				// Data starts on the row after the header, and null rows are skipped.
				for (int k = i + 1; k < lastRowNum; k++) {
					row = sheet.getRow(k);
					if (row == null) {
						continue;
					}
					// Each non-null data row gets a new bean instance.
					rowData = beanClass.newInstance();
					// The setter is looked up with the descriptor's exact type, so an Integer
					// descriptor needs a setter taking Integer rather than int. Date cells are
					// read as Excel serial numbers, Integer values are truncated (3.9 becomes 3),
					// and every other type is read as text. A missing cell or a cell of the wrong
					// kind throws; the error is reported with code 9600 and only that cell is
					// skipped.
					for (int l = 0; l < j; l++) {// 遍历行
						cell = row.getCell(colIndex[l]);
						XmlDataVo xdv = tempArr[tempArrIndex[l]];
						try {
							if (xdv.getType() != null && !xdv.getType().equals(String.class)) {
								if (xdv.getType().equals(Date.class)) {
									Date date = HSSFDateUtil.getJavaDate(cell.getNumericCellValue());
									beanClass.getMethod(toSetterName(xdv.getName()), Date.class).invoke(rowData, date);
								} else if (xdv.getType().equals(Double.class)) {
									Double data = cell.getNumericCellValue();
									beanClass.getMethod(toSetterName(xdv.getName()), Double.class).invoke(rowData, data);
								} else if (xdv.getType().equals(Integer.class)) {
									Double data = cell.getNumericCellValue();
									beanClass.getMethod(toSetterName(xdv.getName()), Integer.class).invoke(rowData, data.intValue());
								} else {
									String data = cell.getRichStringCellValue().getString();
									beanClass.getMethod(toSetterName(xdv.getName()), String.class).invoke(rowData, data);
								}
							} else {
								String data = cell.getRichStringCellValue().getString();
								beanClass.getMethod(toSetterName(xdv.getName()), String.class).invoke(rowData, data);
							}
						} catch (Exception e) {
							PrintInfoUtil.print("excel导入", new ClientException(9600, e));
						}
					}
				}
			}
		}
	}

	/**
	 * 导出访客历史记录
	 */
	public HSSFWorkbook exportVisitorHistory(VisitorHistoryRecordCtrl visitorCtrl, String templateName, @SuppressWarnings("rawtypes") List data, Boolean isNeedTitle) throws IOException {
		// Resets the row limit that exportRecords may have lowered. This method shares the
		// workbook, sheet, rowIndex and sheetIndex fields with exportRecords.
		maxRowsPerSheet = 40000;
		if (workbook == null) {
			workbook = new HSSFWorkbook();
		}
		HSSFWorkbook wb = workbook;
		if (sheet == null) {
			sheet = wb.createSheet(templateName);
		}
		HSSFCell cell = null;
		HSSFCellStyle style = wb.createCellStyle();
		HSSFFont font = wb.createFont();
		font.setFontHeightInPoints((short) 12);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		style.setFont(font);
		// isNeedTitle must not be null because it is unboxed here. When it is true, a header is
		// written at the current rowIndex, so it is meant for the first batch.
		if (isNeedTitle) {
			sheet.createFreezePane(0, 1, 0, 1);
			HSSFRow row = sheet.createRow(rowIndex++);
			for (int i = 0; i < columns.length; i++) {
				if (columns[i] != null) {
					sheet.setColumnWidth(i, 6656);
					cell = row.createCell(i);
					cell.setCellStyle(style);
					String header = columns[i].getTitle() == null ? columns[i].getName() : columns[i].getTitle();
					cell.setCellValue(new HSSFRichTextString(header));
				}
			}
		} else {
			// Rollover is decided before writing the batch, from the data rows already on the
			// current sheet, so a whole batch always lands on one sheet. With batches of 30000:
			// the first call writes (count 30000), the second still writes (30000 is not over
			// 40000, count 60000), and the third starts a new sheet, so the first sheet holds
			// 60000 data rows.
			if (pendingRowCount > maxRowsPerSheet) {
				rowIndex = 0;
				sheetIndex++;
				pendingRowCount = 0;
				String sheetNameCur = templateName;
				if (sheetIndex > 0) {
					sheetNameCur += sheetIndex;
				}
				sheet = wb.createSheet(sheetNameCur);
				sheet.createFreezePane(0, 1, 0, 1);
				HSSFRow row = sheet.createRow(rowIndex++);
				for (int i = 0; i < columns.length; i++) {
					if (columns[i] != null) {
						sheet.setColumnWidth(i, 6656);
						cell = row.createCell(i);
						cell.setCellStyle(style);
						String header = columns[i].getTitle() == null ? columns[i].getName() : columns[i].getTitle();
						cell.setCellValue(new HSSFRichTextString(header));
					}
				}
			}
		}
		// data is counted ahead of the null check below, so callers pass a non-null list.
		pendingRowCount += data.size();
		if (data != null && data.size() != 0) {
			if (data.get(0) instanceof Object[]) {
				for (Object conditon : data) {
					HSSFRow row = sheet.createRow(rowIndex++);
					Object[] o = (Object[]) conditon;
					for (int j = 0; j < o.length; j++) {
						if (columns[j] != null) {
							cell = row.createCell(j);
							XmlDataVo xdv = columns[j];
							writeCell(wb, cell, xdv, o[j]);
						}
					}
				}
			} else {
				for (Object objs : data) {
					HSSFRow row = sheet.createRow(rowIndex++);
					Class clz = objs.getClass();
					for (int i = 0; i < columns.length; i++) {
						if (columns[i] != null) {
							XmlDataVo xdv = columns[i];
							try {
								/** 根据 clz 的get 方法列名 */
								String name = xdv.getName();
								Object valueO = "";
								// For visitor records, column names listed in the field row map
								// are custom fields and are read from the record's custom field
								// data instead of a getter.
								if (objs instanceof OcHdVisitorInfoForm) {
									OcHdVisitorInfoForm oc = (OcHdVisitorInfoForm) objs;
									Map customCodeMap = this.dbService.getFieldRowMap();
									if (customCodeMap.get(name) != null) {
										valueO = SWTUtil.getCustomFieldValue(oc.getVisitorCustomField(), name);
									}
								}
								// An empty custom value falls back to the getter. pushStatus never
								// does, so it keeps the empty text unless a later rule replaces
								// it.
								if (KSUtil.isEmpty((String) valueO) && !"pushStatus".equals(name)) {
									Method readMethod = clz.getMethod(toGetterName(xdv.getName()));
									valueO = readMethod.invoke(objs);
								}
								if (name.equals("ifSee") || name.equals("ifBlock")) {
									valueO = (Boolean) valueO ? Messages.base_yes : Messages.base_no;
								} else if (name.equals("searchEngine")) {
									String valueObj = KSUtil.getString(valueO);
									if (KSUtil.isNotEmpty(valueObj)) {
										valueObj = Messages.getLanguageString(valueObj.toLowerCase());
										if (KSUtil.isEmpty(valueObj)) {
											valueObj = KSUtil.getString(valueO);
										}
									}
									valueO = valueObj;
								} else if ("sourceType".equals(name)) {
									String sourceType = "";
									switch (Integer.valueOf(KSUtil.getInt(KSUtil.getString(valueO)))) {
									case 1:
										sourceType = Messages.visitor_sourcetype_link;
										break;
									case 2:
										sourceType = Messages.visitor_sourcetype_search2;
										break;
									case 3:
										sourceType = Messages.visitor_sourcetype_blog;
										break;
									// 其他论坛
									case 4:
										sourceType = Messages.visitor_sourcetype_bbs;
										break;
									// 其他网站
									case 5:
										sourceType = Messages.visitor_sourcetype_friendly;
										break;
									// 用户输入网址
									case 6:
										sourceType = Messages.visitor_sourcetype_enquire;
										break;
									// 未知的
									case 7:
										if (objs instanceof OcHdVisitorInfoForm) {
											OcHdVisitorInfoForm oc = (OcHdVisitorInfoForm) objs;
											if (StringUtils.isNotBlank(oc.getSourceUrl())) {
												sourceType = Messages.visitor_sourcetype_unknown + "【" + oc.getSourceUrl() + "】";
											} else {
												sourceType = Messages.code_catheturl;
											}
										}
										break;
									// 邮件营销
									case 8:
										sourceType = Messages.visitor_sourcetype_email;
										break;
									// 微信实时聊天
									case 9:
										sourceType = Messages.visitor_sourcetype_weixin;
										break;
									// 微博实时聊天
									case 10:
										sourceType = Messages.visitor_sourcetype_mblog;
										break;
									case 13:
										sourceType = Messages.visitor_sourcetype_xst;
										break;
									case 14:
										sourceType = "百度消息中心";
										break;
									case 15:
										sourceType = "百度搜索推广";
										break;
									case 16:
										sourceType = Messages.visitor_sourcetype_toutiao;
										break;
									case 17:
										sourceType = Messages.visitor_sourcetype_zhikeduo;
										break;
									case 18:
										sourceType = Messages.visitor_sourcetype_fastapp;
										break;
									case 19:
									case 22:
										sourceType = Messages.visitor_sourcetype_tencent;
										break;
									case 24:
										sourceType = Messages.visitor_sourcetype_sougou;
										break;
									case 25:
										sourceType = Messages.visitor_sourcetype_uc;
										break;
									case 26:
										sourceType = Messages.visitor_sourcetype_kuaishou;
										break;
									case 27:
										sourceType = Messages.visitor_sourcetype_360;
										break;
									case 28:
										sourceType = Messages.visitor_sourcetype_wxkf;
										break;
									case 151:
										sourceType = "百度信息流推广";
										break;
									case 152:
										sourceType = "百度熊掌号";
										break;
									case 153:
										sourceType = "百度自然搜索";
										break;
									case 154:
										sourceType = "百度百意";
										break;
									case 155:
										sourceType = "百度其他";
										break;
									case 156:
										sourceType = "百度知识营销";
										break;
									case 157:
										sourceType = "百度PC搜索推广";
										break;
									}
									valueO = sourceType;
								} else if ("terminalType".equals(name)) {
									String valueObj = "";
									if (valueO == null) {
										valueO = valueObj;
									}
									if (valueO.equals("tt_pc")) {
										valueObj = Messages.history_computer;
									} else if (valueO.equals("tt_ppc")) {
										valueObj = Messages.history_flatcomputer;
									} else if (valueO.equals("tt_mb")) {
										valueObj = Messages.history_hone;
									}
									valueO = valueObj;
								} else if (name.equals("blockType")) {
									Integer valueObj = NumberUtils.object2Integer(valueO);
									valueO = Messages.getLanguageString(CcConstant.SfAction.values()[valueObj].name().toUpperCase());
								} else if (name.equals("robotType")) {
									int robotType = KSUtil.getInt(KSUtil.getInteger(valueO));
									String valueObj = Messages.rk_selfservice;
									switch (robotType) {
									case 0:
										valueObj = Messages.rk_selfservice;
										break;
									case 1:
										valueObj = Messages.rk_consulting;
										break;
									}
									valueO = valueObj;
								} else if ("rtFirst".equals(name) || "rtAvg".equals(name) || "rtLongest".equals(name)) {
									int valueInt = NumberUtils.object2int(valueO);
									if (valueInt > 0) {
										valueO = KSUtil.dateToString(valueInt);
									}
								} else if ("keyword".equals(name) || "bidWord".equals(name) || "keywordDialog".equals(name) || "keywordAll".equals(name)) {
									String keyword = (String) valueO;
									if (KSUtil.isNotEmpty(keyword)) {
										if (!visitorCtrl.memoryService.hasPrivilege(Privileges.RE_OCVIEWKEYWORDS.name())) {
											keyword = "***";
										}
									}
									valueO = keyword;
								} else if (objs instanceof OcLeavewordForm) {
									OcLeavewordForm oc = (OcLeavewordForm) objs;
									if (valueO == null) {
										continue;
									}
									if (name.equals("status")) {
										if (NumberUtils.object2Integer(valueO) == 1) {
											valueO = Messages.leaveword_status_done;
										} else if (NumberUtils.object2Integer(valueO) == 0) {
											valueO = Messages.leaveword_status_undo;
										}
									} else if (name.equals("cusId")) {										
										valueO = SystemFrame.getInstance().getCustomerNickName(KSUtil.getInteger(valueO));
										if("".equals(valueO)) {
											valueO = oc.getCusName();
										}
									} else if (name.equals("leaveType")) {
										if (NumberUtils.object2Integer(valueO) == 2) {
											valueO = Messages.leaveword_type_freephone;
										} else if (NumberUtils.object2Integer(valueO) == 0) {
											valueO = Messages.leaveword_type_onlinecs;
										} else if (NumberUtils.object2Integer(valueO) == 1) {
											valueO = Messages.leaveword_type_sms;
										} else if (NumberUtils.object2Integer(valueO) == 3) {
											valueO = Messages.leaveword_type_ophone;
										} else if (NumberUtils.object2Integer(valueO) == 4) {
											valueO = Messages.leaveword_type_mini;
										}
									}
								} else if (objs instanceof OcAppointRecordForm) {
									if (valueO == null) {
										continue;
									} else if (name.equals("customerId")) {
										valueO = SystemFrame.getInstance().getCustomerNickName(NumberUtils.object2Integer(valueO));
									}
								} else if (objs instanceof OcHdVisitorInfoForm) {
									// Any visitor-record column not caught by a name rule above is
									// resolved by visitorCtrl.getFieldValue from the record and
									// the column name, replacing the value read earlier.
									valueO = visitorCtrl.getFieldValue((OcHdVisitorInfoForm) objs, name);
								}
								writeCell(wb, row.createCell(i), xdv, valueO);
							} catch (Exception e) {
								PrintInfoUtil.print(e);
							}
						}
					}
				}
			}
		}
		return wb;
	}

	/**
	 * @return the beanClass
	 */
	public Class getBeanClass() {
		return beanClass;
	}

	/**
	 * @param beanClass
	 *            the beanClass to set
	 */
	public void setBeanClass(Class beanClass) {
		this.beanClass = beanClass;
	}

	/**
	 * @return the columns
	 */
	public XmlDataVo[] getColumns() {
		return columns;
	}

	/**
	 * @param columns
	 *            the columns to set
	 */
	public void setColumns(XmlDataVo[] columns) {
		this.columns = columns;
	}

	/**
	 * 名称转setter 名称
	 */
	private String toSetterName(String name) {
		// Capitalises the first letter and adds the prefix, e.g. "sourceType" becomes
		// "setSourceType"; an empty name throws from substring.
		String setterName = "set";
		setterName += name.substring(0, 1).toUpperCase();
		setterName += name.substring(1);
		return setterName;
	}

	/**
	 * 名称转getter 名称
	 */
	private String toGetterName(String name) {
		// Same transformation with "get", e.g. "ifSee" becomes "getIfSee", so the bean needs a
		// get-prefixed accessor and an is-prefixed one is not found.
		String getterName = "get";
		getterName += name.substring(0, 1).toUpperCase();
		getterName += name.substring(1);
		return getterName;
	}

	/**
	 * 写入单元格
	 */
	private void writeCell(HSSFWorkbook wb, HSSFCell cell, XmlDataVo xdv, Object valueO) {
		// Null is written as empty text in text columns.
		if (valueO == null) {
			valueO = "";
		}
		if (xdv.getType() != null && !xdv.getType().equals(String.class)) {
			if (xdv.getType().equals(Date.class)) {
				HSSFCellStyle cellStyle = dateCellStyle;
				// A cell style belongs to the workbook that created it, so the cached style is
				// rebuilt whenever the target workbook changes, e.g. on each exportWithMapping
				// call.
				if (cellStyle == null || dateStyleWorkbook != wb) {
					cellStyle = wb.createCellStyle();
					// The built-in "m/d/yy h:mm" format shows both date and time. All date cells
					// of one workbook share this style.
					cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy h:mm"));
					dateCellStyle = cellStyle;
					dateStyleWorkbook = wb;
				}
				cell.setCellStyle(cellStyle);
				cell.setCellValue((Date) valueO);
			} else if (xdv.getType().equals(Double.class)) {
				// The value must already be a Double; Integer columns instead go through
				// NumberUtils, so any numeric form is accepted there.
				cell.setCellValue((Double) valueO);
			} else if (xdv.getType().equals(Integer.class)) {
				cell.setCellValue(NumberUtils.object2Integer(valueO));
			} else {
				cell.setCellValue(new HSSFRichTextString(valueO.toString()));
			}
		} else {
			// Descriptors with no type or with String type always produce text cells via toString.
			cell.setCellValue(new HSSFRichTextString(valueO.toString()));
		}
	}

}
