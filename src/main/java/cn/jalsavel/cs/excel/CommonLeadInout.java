package cn.jalsavel.cs.excel;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcCommonLangExcelForm;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 常用语导入导出 功能类（按列描述读写excel）
 */
public class CommonLeadInout {

	private Class dataClass;
	private CommonXmlDataVo[] vos;

	/**
	 * 构造
	 * @param dataClass 需要导入导出的数据对象CLASS
	 * @param vos 数据描述
	 */
	public CommonLeadInout(Class dataClass, CommonXmlDataVo[] vos) {
		super();
		this.dataClass = dataClass;
		this.vos = vos;
	}

	private String toSetName(String fieldName) {
		return "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
	}

	private String toGetName(String fieldName) {
		return "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
	}

	/**
	 * 读取数据：标题行为第一个含有列标题（或属性名）的行，其下每一行为一条记录
	 * @param file excel文件
	 * @param languageType 导入的语言类型
	 * @param belongType 导入的所属类型
	 * @param title 导入的类别
	 * @return 读取到的数据
	 */
	public List readRecords(File file, String languageType, int belongType, String title) throws Exception {
		List list = new ArrayList();
		FileInputStream is = new FileInputStream(file);
		Workbook workbook = null;
		try {
			workbook = WorkbookFactory.create(is);
		} finally {
			is.close();
		}
		PrintInfoUtil.print(title + " 读取excel：" + file.getName());
		boolean isFindHead = false;
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			Sheet sheet = workbook.getSheetAt(i);
			// cellIndexs[n] 为excel的列，cellVoIndexs[n] 为对应的数据描述
			Integer[] cellIndexs = new Integer[vos.length];
			Integer[] cellVoIndexs = new Integer[vos.length];
			int index = 0;
			int head = 0;
			for (; head <= sheet.getLastRowNum() && index == 0; head++) {
				Row row = sheet.getRow(head);
				if (row == null) {
					continue;
				}
				for (int k = 0; k < row.getLastCellNum(); k++) {
					Cell cell = row.getCell(k);
					if (cell == null || cell.getCellType() != Cell.CELL_TYPE_STRING) {
						continue;
					}
					String cellValue = cell.getStringCellValue().trim();
					for (int j = 0; j < vos.length; j++) {
						if (vos[j] != null && (cellValue.equals(vos[j].getName()) || cellValue.equals(vos[j].getTitle()))) {
							cellIndexs[index] = k;
							cellVoIndexs[index] = j;
							index++;
							break;
						}
					}
				}
			}
			if (index == 0) {
				continue;
			}
			isFindHead = true;
			for (int j = head; j <= sheet.getLastRowNum(); j++) {
				Row row = sheet.getRow(j);
				if (row == null) {
					continue;
				}
				Object record = null;
				try {
					record = dataClass.newInstance();
				} catch (Exception e) {
					throw new ClientException("Unable to construct record instance");
				}
				boolean isEmpty = true;
				for (int col = 0; col < index; col++) {
					Cell cell = row.getCell(cellIndexs[col]);
					if (cell == null) {
						continue;
					}
					CommonXmlDataVo vo = vos[cellVoIndexs[col]];
					try {
						String text = getCellText(cell);
						if (KSUtil.isEmpty(text)) {
							continue;
						}
						isEmpty = false;
						// 语言类型和所属类型为导入时选择的固定值
						if ("languageType".equals(vo.getName()) || "belongType".equals(vo.getName())) {
							continue;
						}
						if (Integer.class.equals(vo.getType())) {
							dataClass.getMethod(toSetName(vo.getName()), Integer.class).invoke(record, KSUtil.getInteger(text));
						} else {
							dataClass.getMethod(toSetName(vo.getName()), String.class).invoke(record, text);
						}
					} catch (Exception e) {
						PrintInfoUtil.print("常用语导入", new ClientException(9600, e));
					}
				}
				if (isEmpty) {
					continue;
				}
				if (record instanceof CcCommonLangExcelForm) {
					CcCommonLangExcelForm form = (CcCommonLangExcelForm) record;
					form.setLanguageType(languageType);
					form.setBelongType(belongType);
					form.setExcelIndex(j + 1);
				}
				list.add(record);
			}
		}
		if (!isFindHead) {
			// 文件中没有可识别的标题行
			throw new ClientException(9606);
		}
		return list;
	}

	/**
	 * 取单元格的文本，整数的数字不带小数
	 */
	private String getCellText(Cell cell) {
		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_NUMERIC:
		case Cell.CELL_TYPE_FORMULA:
			double value = cell.getNumericCellValue();
			if (value == Math.floor(value)) {
				return String.valueOf((long) value);
			}
			return String.valueOf(value);
		case Cell.CELL_TYPE_STRING:
			return cell.getRichStringCellValue().getString().trim();
		default:
			return "";
		}
	}

	/**
	 * 生成excel：第一行为列标题，之后每行一条记录（导入时标题行以外的每一行都读作记录，见ExcelRead）
	 * @param sheetName sheet名
	 * @param list 数据列表
	 * @param compName 公司名称，写入文件属性
	 * @return 生成的工作簿
	 */
	public HSSFWorkbook createWorkbook(String sheetName, List<CcCommonLangExcelForm> list, String compName) {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet(sheetName);
		int rowIndex = 0;
		workbook.createInformationProperties();
		workbook.getDocumentSummaryInformation().setCompany(KSUtil.getString(compName));

		HSSFCellStyle titleCellStyle = workbook.createCellStyle();
		HSSFFont font = workbook.createFont();
		font.setFontHeightInPoints((short) 12);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		titleCellStyle.setFont(font);

		//标题
		sheet.createFreezePane(0, 1, 0, 1);
		HSSFRow row = sheet.createRow(rowIndex++);
		HSSFCell cell;
		for (int i = 0; i < vos.length; i++) {
			if (vos[i] == null) {
				continue;
			}
			sheet.setColumnWidth(i, 6656);
			cell = row.createCell(i);
			cell.setCellStyle(titleCellStyle);
			cell.setCellValue(new HSSFRichTextString(vos[i].getTitle() == null ? vos[i].getName() : vos[i].getTitle()));
		}

		//内容
		if (list == null) {
			return workbook;
		}
		for (CcCommonLangExcelForm form : list) {
			row = sheet.createRow(rowIndex++);
			for (int i = 0; i < vos.length; i++) {
				if (vos[i] == null) {
					continue;
				}
				try {
					Object data = dataClass.getMethod(toGetName(vos[i].getName())).invoke(form);
					if (data == null) {
						continue;
					}
					cell = row.createCell(i);
					if (Integer.class.equals(vos[i].getType())) {
						cell.setCellValue(NumberUtils.object2Integer(data));
					} else {
						cell.setCellValue(new HSSFRichTextString(data.toString()));
					}
				} catch (Exception e) {
					PrintInfoUtil.print("常用语导出", new ClientException(9600, e));
				}
			}
		}
		return workbook;
	}
}
