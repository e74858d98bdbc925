/*
 * Imports common-phrase rows from an Excel workbook into CcCommonLangExcelForm objects. Calls must
 * come in order: loadWorkbook fills the workbook field, findHeaderRows records each sheet's header
 * row in headerRows, and readForms reads the rows of those sheets, dropping rows with no category,
 * title or content. Category names written as slash-separated paths such as "A/B" are expanded
 * into every prefix and given a level, a sequential typeNo and a parent pNo. Forms for the
 * categories themselves are returned ahead of the phrase forms. The belong type and language type
 * come from the constructor rather than from cells.
 */
package cn.jalsavel.cs.excel1;

import cn.jalsavel.constant.CcConstant;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.web.form.commoncfg.CcCommonLangExcelForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Keeps state between calls: the loaded workbook, the header row per sheet index, the count of
 * rows last scanned, and the flag that ends header scanning.
 */
public class ExcelRead {

	// 获取当前工作薄
	private Workbook workbook;
	// 导入数据的所属类型
	private int belongType;
	// 导入数据的语言类型
	private String languageType;
	// sheet 的 index 映射到该 sheet 标题行的行号
	private Map<Integer, Integer> headerRows;
	// 记录有多少行的
	private int rowCount;
	// 是否停止读取
	private Boolean stopReading;

	/**
	 * 构造函数
	 * @param belongType
	 * @param languageType
	 */
	public ExcelRead(int belongType, String languageType) {
		// These two values are stamped onto every form whose row has the matching column, whatever
		// that cell holds.
		this.belongType = belongType;
		this.languageType = languageType;
	}

	/**
	 * 读取excel文件
	 * @param path
	 * @return
	 * @throws IOException
	 * @throws InvalidFormatException
	 */
	public Workbook loadWorkbook(String path) throws IOException, InvalidFormatException {
		File excelFile = new File(path);// 创建文件对象
		FileInputStream is = new FileInputStream(excelFile);// 文件流
		try {
			// WorkbookFactory accepts both .xls and .xlsx streams, and the finally block closes
			// the stream even when parsing fails.
			workbook = WorkbookFactory.create(is);// 创建工作簿
		} finally {
			// 关闭io流
			is.close();
		}
		return workbook;
	}

	/**
	 * 找标题行。每个sheet中同一行同时出现分类名称、标题、内容时，记录为该sheet的标题行
	 * @return
	 */
	public Map<Integer, Integer> findHeaderRows() {

		// Clears any stop left over from an earlier scan.
		this.setStopReading(false);

		headerRows = new HashMap<Integer, Integer>();

		// 判断表是否存在
		if (workbook != null) {
			// 循环所有工作薄
			for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
				// 记录是否已找到标题行
				Boolean isDataExist = false;
				Sheet sheet = workbook.getSheetAt(i);// 获得当前sheet工作表
				int numberOfSheets = workbook.getNumberOfSheets();
				if (sheet != null) {
					// 循环行Row
					// 行小于总行数，并且当前行没有数据，并且 stopReading
					for (int rowNum = 0; rowNum <= sheet.getLastRowNum() && !isDataExist && !stopReading; rowNum++) {
						// 得到每行
						Row row = sheet.getRow(rowNum);
						if (row != null) {

							// LastCellNum 是按row来计算
							// getPhysicalNumberOfCells() 是所有列行，但是空的列没有cell

							// 是否有类目，m_type_name
							Boolean isTypeName = false;

							// 是否标题,m_title
							Boolean isTitle = false;

							// 是否内容 , m_content
							Boolean isContent = false;

							// 是否匹配子项
							Boolean isMath = false;

							// 循环列Cell
							for (int cn = 0; cn < row.getLastCellNum(); cn++) {

								Cell cell = row.getCell(cn);
								String value;
								// Cells without text are skipped. Only text can be a header label.
								if (cell != null && (cell.getCellType() == Cell.CELL_TYPE_STRING
										|| (cell.getCellType() == Cell.CELL_TYPE_FORMULA && cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING))) {
									// Only text cells, or formulas with a cached text result, are
									// compared, after trimming.
									value = cell.getStringCellValue().trim();
									// Only the category, title and content labels decide a header
									// row. Other labels are recognised but change nothing here.
									switch (value) {
									case "分类名称":
										isTypeName = true;
										break;
									case "常用语标题":
										isTitle = true;
										break;

									case "常用语内容":
										isContent = true;
										break;
									case "标题":
										isTitle = true;
										break;
									case "内容":
										isContent = true;
										break;
									case "所属":
										isMath = true;
										break;

									case "语言":
										isMath = true;
										break;

									case "快捷键":
										isMath = true;
										break;

									default:
										break;
									}

									// 出现编号列时停止读取
									if (CcConstant.COMMON_TITLE_TYPE.getShowValue("typeNo").equals(value)
											|| CcConstant.COMMON_TITLE_TYPE.getShowValue("levelNo").equals(value)
											|| CcConstant.COMMON_TITLE_TYPE.getShowValue("pNo").equals(value)) {

										// Once a numbering label is seen, the flag stays true, so
										// no later row or sheet is scanned until findHeaderRows is
										// called again.
										this.setStopReading(true);
										break;
									}

									// 如果同一行 中 有和标题类似的字，则确定为 子项标题

									if (isTypeName && isTitle && isContent) {

										// The header is the first row holding all three labels.
										// isDataExist ends the row loop for this sheet.
										isDataExist = true;
										// 找到子项，跳出循环，截止遍历
										headerRows.put(i, rowNum);
										break;
									}

								}
							}
						}
					}
				}
			}
		}
		// Sheets without a header row have no key, and readSheetForms skips them.
		return headerRows;
	}

	/**
	 * 读取所有的子项，并且开始整理
	 * 
	 * @return
	 */
	public List<CcCommonLangExcelForm> readForms() {

		// Needs loadWorkbook and findHeaderRows first. Without headers, nothing is read.
		List<CcCommonLangExcelForm> forms = readSheetForms();

		removeEmptyForms(forms);
		return organizeForms(forms);
	}

	/**
	 * 删除空的form [分类名称、标题、内容]都为空
	 * 
	 * @param forms
	 */
	private void removeEmptyForms(List<CcCommonLangExcelForm> forms) {

		// 如果大于0，则执行
		if (forms.size() > 0) {

			// 关注所有form
			for (int i = 0; i < forms.size(); i++) {

				CcCommonLangExcelForm tf = forms.get(i);
				// 分类名称、标题、内容都为空才删除
				Boolean del = KSUtil.isEmpty(tf.getTypeName()) && KSUtil.isEmpty(tf.getTitle()) && KSUtil.isEmpty(tf.getContent());
				if (del) {
					// Stepping i back keeps the element that shifted into slot i from being
					// skipped.
					forms.remove(i--);
				}
			}
		}
	}

	/**
	 * 读取所有form
	 * 
	 * @return
	 */
	private List<CcCommonLangExcelForm> readSheetForms() {
		// 当前有多少行
		int count = 0;
		// 当前第几行
		Integer excel_index = 0;

		List<CcCommonLangExcelForm> forms = new ArrayList<CcCommonLangExcelForm>();
		Set<Integer> headerRowNums = new HashSet<Integer>();

		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			Sheet sheet = workbook.getSheetAt(i);// 获得当前sheet工作表
			if (sheet != null) {
				Row firstRow = null;
				// 如果有表头，而且 这张表对应的 找到了 表头
				if (headerRows != null && headerRows.containsKey(i)) {
					// 如果有标题的话，则找到标题行
					firstRow = sheet.getRow(headerRows.get(i));

					// 循环行Row
					String typename_empty = "";
					// Rows above the header are read too. Only the header row itself is skipped.
					for (int rowNum = 0; rowNum <= sheet.getLastRowNum(); rowNum++) {

						// excel_index counts every row, header and missing rows included, and
						// keeps counting across sheets. In the first sheet, row r gets index r+1.
						CcCommonLangExcelForm form = new CcCommonLangExcelForm();

						// 行号计数，包含标题行
						excel_index++;

						// 跳过 headerRows 中记录的标题行
						if (rowNum != headerRows.get(i)) {
							// 记录多加了一行
							count++;
							// 得到每行
							Row temp_row = sheet.getRow(rowNum);

							// 如果不为空，才去做获取
							if (temp_row != null) {

								// LastCellNum 是按row来计算
								// 循环列Cell
								for (int cellNum = 0; cellNum < firstRow.getLastCellNum(); cellNum++) {

									// 标题行中当前列的名称
									String title = firstRow.getCell(cellNum) == null ? null : firstRow.getCell(cellNum).getStringCellValue();

									// The column's meaning comes from the header cell text at the
									// same column index.
									Cell temp_cell = temp_row.getCell(cellNum);
									String temp_value = "";

									if (temp_cell != null) {

										temp_value = getCellText(temp_cell);
										if (CcConstant.COMMON_TITLE_TYPE.getShowValue("typename").equals(title)) {
											
											
											// 如果为空，则取之前的分类名称
											if(KSUtil.isEmpty(temp_value)){
												// A blank category inherits the last non-blank one
												// in this sheet, so rows "A", "", "" all get "A".
												// This only applies when the cell exists.
												temp_value = typename_empty;
											}else
											{
												
												typename_empty = temp_value;
											}

											form.setTypeName(temp_value);

										}

										else if (CcConstant.COMMON_TITLE_TYPE.getShowValue("title").equals(title) || "标题".equals(title)) {
											form.setTitle(temp_value);
										}

										else if (CcConstant.COMMON_TITLE_TYPE.getShowValue("content").equals(title) || "内容".equals(title)) {
											form.setContent(temp_value);
										}

										else if (CcConstant.COMMON_TITLE_TYPE.getShowValue("belongtype").equals(title)) {
											// 这里是固定值，不需要读取到excel
											form.setBelongType(this.belongType);

										}

										else if (CcConstant.COMMON_TITLE_TYPE.getShowValue("languagetype").equals(title)) {
											// 这里是固定值，不需要读取到excel
											form.setLanguageType(this.languageType);

										}

										else if (CcConstant.COMMON_TITLE_TYPE.getShowValue("hotkey").equals(title)) {
											form.setHotkey(temp_value);
										}

									}
								}

								// 坐标加上
								form.setExcelIndex(excel_index);
								// Every non-null row becomes a form even if no column matched.
								// removeEmptyForms drops the blank ones later.
								forms.add(form);
							}
						}
					}
				}
			}
		}
		// 记录有多少行
		setRowCount(count);
		// rowCount now holds the non-header rows scanned across all sheets, missing rows included.
		return forms;
	}

	/**
	 * 读取每个cell中的值
	 * 
	 * @param cell
	 * @return
	 */
	private String getCellText(Cell cell) {

		String strCell = "";

		try {

			if (cell != null) {

				// 是excel的cell格式
				switch (cell.getCellType()) {

				// Cell数值类型为number
				case Cell.CELL_TYPE_NUMERIC:

					// Date-formatted numbers become "yyyy-MM-dd" text.
					if (HSSFDateUtil.isCellDateFormatted(cell)) {
						Date theDate = cell.getDateCellValue();
						SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd");
						strCell = dff.format(theDate);
					} else {
						strCell = KSUtil.getString(cell.getNumericCellValue());
					}

					break;

				case Cell.CELL_TYPE_STRING:
					strCell = cell.getRichStringCellValue().getString();
					break;

				case Cell.CELL_TYPE_FORMULA:
					// Formulas use their cached result: text when it is text, otherwise the
					// number.
					if (cell.getCachedFormulaResultType() == Cell.CELL_TYPE_STRING) {
						strCell = cell.getRichStringCellValue().getString();
					} else {
						strCell = KSUtil.getString(cell.getNumericCellValue());
					}
					break;

				// 布尔值不读取，保持为空
				case Cell.CELL_TYPE_BOOLEAN:
					// Boolean cells are read but leave the result empty.
					cell.getBooleanCellValue();
					break;

				// Cell类型为空
				default:
					strCell = "";
					break;
				}
			}
		} catch (Exception ex) {
			// id可能会出问题
			double value = cell.getNumericCellValue();
			// If reading fails, a positive numeric value is returned as whole-number text, so 12.7
			// becomes "12". Anything else stays empty.
			if (value > 0) {
				strCell = KSUtil.getString((long) value);
			}
		}
		return strCell;
	}
	
	
	

	// 判断坐标中excel,指定位置中 是否有合并单元格
	private boolean isInMergedRegion(Sheet sheet, int row, int column) {

		// 当前工作表中 合并区域 的数量
		int sheetMergeCount = sheet.getNumMergedRegions();
		// Bounds are inclusive: with a merged region covering rows 2–4 and columns 0–1, the cell
		// (3, 1) is inside.
		for (int i = 0; i < sheetMergeCount; i++) {
			// 循环每个 合并区域
			CellRangeAddress range = sheet.getMergedRegion(i);

			// 当前单元格 起始列
			int firstColumn = range.getFirstColumn();
			// 当前单元格 结束列
			int lastColumn = range.getLastColumn();
			// 当前单元格 起始行
			int firstRow = range.getFirstRow();
			// 当前单元格 结束行
			int lastRow = range.getLastRow();

			// 判断当前 给的 坐标，是否在 当前 循环的合并的单元格 起始单元格 和 结束单元格之间
			if (row >= firstRow && row <= lastRow) {
				if (column >= firstColumn && column <= lastColumn) {
					return true;
				}
			}
		}
		return false;
	}
	
	

	/**
	 * 整理要入库的forms
	 * 
	 * @param forms
	 * @return
	 */
	private List<CcCommonLangExcelForm> organizeForms(List<CcCommonLangExcelForm> forms) {

		// Each value is [level, typeNo, pNo]. Insertion order is first-seen order, which the
		// stable sorts below keep within each level.
		Map<String, Integer[]> resultMap = new LinkedHashMap<String, Integer[]>();

		// 收集所有分类路径（含各级父路径），并记录层级
		collectTypePaths(forms, resultMap);

		// 按层级排序，从顶层开始为每个type设置typeNo
		assignTypeNumbers(resultMap);

		// 给每一个type设置父类的pNO
		assignParentNumbers(resultMap);

		// 用map中的分类信息完善每个form
		assignTypeInfo(forms, resultMap);

		// 构造分类form，返回最终结果（分类在前，内容在后）
		return buildTypeForms(forms, resultMap);

	}

	/**
	 * 完善forms 里面的type信息
	 * 
	 * @param forms
	 * @param resultMap
	 * @return
	 */
	private List<CcCommonLangExcelForm> assignTypeInfo(List<CcCommonLangExcelForm> forms, Map<String, Integer[]> resultMap) {
		for (CcCommonLangExcelForm f : forms) {
			String typeName = f.getTypeName();
			// Forms whose category was never registered, for example ones lacking a title, keep
			// their full name and get no numbers.
			if (resultMap.containsKey(typeName)) {
				Integer[] nos = resultMap.get(typeName);
				f.setLevelNo(nos[0]);
				f.setTypeNo(nos[1]);
				f.setPNo(nos[2]);
				// Keeps only the last path segment, so "A/B" becomes "B".
				f.setTypeName(typeName.substring(typeName.lastIndexOf("/") + 1));
			}
		}

		return forms;
	}

	/**
	 * 按层级顺序为每个分类生成form，放在forms前面一起返回
	 * 
	 * @param forms
	 * @param resultMap
	 * @return
	 */
	private List<CcCommonLangExcelForm> buildTypeForms(List<CcCommonLangExcelForm> forms, Map<String, Integer[]> resultMap) {
		List<Entry<String, Integer[]>> entryList = new ArrayList<Entry<String, Integer[]>>(resultMap.entrySet());
		// Sorting by level puts parents before their children.
		Collections.sort(entryList, new Comparator<Entry<String, Integer[]>>() {
			public int compare(Entry<String, Integer[]> o1, Entry<String, Integer[]> o2) {
				return (o1.getValue()[0] - o2.getValue()[0]);
			}
		});

		List<CcCommonLangExcelForm> results = new ArrayList<CcCommonLangExcelForm>();
		for (Entry<String, Integer[]> o : entryList) {
			CcCommonLangExcelForm f = new CcCommonLangExcelForm();
			Integer[] nos = o.getValue();
			String typeName = o.getKey().substring(o.getKey().lastIndexOf("/") + 1);

			// A path ending in "/" has an empty last segment and gets no category form.
			if (KSUtil.isNotEmpty(typeName)) {
				f.setTypeName(typeName);
				f.setLevelNo(nos[0]);
				f.setTypeNo(nos[1]);
				f.setPNo(nos[2]);
				results.add(f);
			}

		}
		// Category forms come first, followed by all phrase forms in sheet order.
		results.addAll(forms);
		return results;
	}


	private void collectTypePaths(List<CcCommonLangExcelForm> forms, Map<String, Integer[]> resultMap) {

		if (forms.size() > 0) {
			for (CcCommonLangExcelForm f : forms) {

				String type = f.getTypeName();
				String title = f.getTitle();
				String content = f.getContent();

				// Only rows with category, title and content all non-empty create categories. Each
				// path registers itself and every prefix, e.g. "A/B/C" adds "A/B/C", "A" and "A/B"
				// with levels 3, 1 and 2. A leading "/" is kept in every prefix.
				if (KSUtil.isNotEmpty(title) && KSUtil.isNotEmpty(content) && KSUtil.isNotEmpty(type)) {
					addTypePath(type, resultMap);
					int start = type.indexOf("/", 1);
					while (start > 0) {
						addTypePath(type.substring(0, start), resultMap);
						start = type.indexOf("/", start + 1);
					}
				}
			}
		}
	}

	/**
	 * 添加type
	 * 
	 * @param v
	 * @param resultMap
	 */
	private static void addTypePath(String v, Map<String, Integer[]> resultMap) {
		Integer[] nos = resultMap.get(v);
		// The first registration wins, and later duplicates are ignored.
		if (nos == null) {
			nos = new Integer[3];// LEVEL,NO,P_NO
			resultMap.put(v, nos);
			// 按照“/”切割type，赋值给levelNo
			nos[0] = v.split("/").length;
		}
	}

	/**
	 * 设置本类型本身的typeNo（自身的n）
	 * 
	 * @param resultMap
	 */
	private void assignTypeNumbers(Map<String, Integer[]> resultMap) {
		// 按层级排序后，依次编号作为typeNo
		List<Entry<String, Integer[]>> entryList = new ArrayList<Entry<String, Integer[]>>(resultMap.entrySet());
		// Collections.sort is stable. For paths added in the order "A/B", "A", "C", sorting gives
		// A, C, A/B, which are numbered 1, 2, 3.
		Collections.sort(entryList, new Comparator<Entry<String, Integer[]>>() {
			public int compare(Entry<String, Integer[]> o1, Entry<String, Integer[]> o2) {
				return (o1.getValue()[0] - o2.getValue()[0]);
			}
		});

		Iterator<Entry<String, Integer[]>> iterator = entryList.iterator();
		int index = 1;
		while (iterator.hasNext()) {
			Map.Entry<String, Integer[]> en = (Entry<String, Integer[]>) iterator.next();
			Integer[] nos = en.getValue();
			// The array is the same object held in the map, so this sets the map's typeNo.
			nos[1] = index++;
		}

	}

	/**
	 * 设置所有type的父类型（n-1）
	 * 
	 * @param resultMap
	 */
	private void assignParentNumbers(Map<String, Integer[]> resultMap) {
		for (String type : resultMap.keySet()) {
			Integer[] nos = resultMap.get(type);
			int end = type.lastIndexOf("/");// -1 for top not has parent.
			// Only an end above 0 counts as having a parent, so "/A" is top-level with pNo 0.
			// Every prefix was registered, so the parent lookup finds an entry.
			if (end > 0) {
				Integer[] pNos = resultMap.get(type.substring(0, end));
				nos[2] = pNos[1];
			} else {
				nos[2] = 0;
			}
		}

	}
	
	
	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public Boolean getStopReading() {
		return stopReading;
	}

	public void setStopReading(Boolean stopReading) {
		this.stopReading = stopReading;
	}

}
