/*
 * Converts between .xls sheets and data objects, mapping each column to a bean property through
 * RobotKnowDataVo descriptors that carry a field name, a title and a data type, and reading or
 * writing values through reflective setter and getter calls. Import takes its descriptors from the
 * static registry filled by registerVos, keyed by the data class. Export uses the instance's own
 * descriptor array. Import therefore needs a prior registration for dataClass, and export needs
 * vos set through the constructor or setter. On export, language codes and site ids are replaced
 * by display names.
 */
package cn.jalsavel.cs.excel;

import cn.jalsavel.comm.LanguageType;
import cn.jalsavel.cs.controller.LocalSourceCtrl;
import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.cs.util.PrintInfoUtil;
import cn.jalsavel.frame.exception.ClientException;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.utils.NumberUtils;
import cn.jalsavel.web.form.commoncfg.CcRobotKnowForm;
import cn.jalsavel.web.form.managecenter.McCompanySiteInfoForm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 知识库导入导出 功能类
 */
public class RobotKnowInOut {
	
	/** 导入导出数据时需要的数据描述对象:key: dataClass   value:RobotKnowDataVo[] */
	public static Map<Class,RobotKnowDataVo[]> vosByClass = new HashMap<Class,RobotKnowDataVo[]>();
	
	/**
	 * 每次注册一个对象的构造描述
	 * @param dataClass 数据对象CLASS
	 * @param regVos 数据描述
	 * @return 全部已注册的数据描述
	 */
	public synchronized static Map<Class,RobotKnowDataVo[]> registerVos(Class dataClass,RobotKnowDataVo[] regVos){
		// The registry is shared by all instances. Registering the same class again replaces its
		// earlier descriptor array.
		vosByClass.put(dataClass, regVos);
		return vosByClass;
	} 
	
	/**
	 * Each imported data row becomes a fresh instance of this class, built with its no-argument
	 * constructor, and setters are looked up on it by name.
	 */
	private Class dataClass;
	/**
	 * Used only by exportToWorkbook: array position is the sheet column, and a null entry leaves
	 * that column empty.
	 */
	private RobotKnowDataVo[] vos;
	
	public RobotKnowInOut() {
		super();
	}

	public RobotKnowInOut(Class dataClass) {
		super();
		this.dataClass = dataClass;
	}

	
	/**
	 * 构造
	 * @param dataClass 需要导入导出的数据对象CLASS
	 * @param vos 数据描述
	 */
	public RobotKnowInOut(Class dataClass,RobotKnowDataVo[] vos) {
		super();
		this.dataClass = dataClass;
		this.vos = vos;
	}

	public Class getDataClass() {
		return dataClass;
	}

	public void setDataClass(Class dataClass) {
		this.dataClass = dataClass;
	}

	public RobotKnowDataVo[] getVos() {
		return vos;
	}

	public void setVos(RobotKnowDataVo[] vos) {
		this.vos = vos;
	}
	
	private String toSetName(String fieldName){
		// Capitalises only the first letter, so "askNums" becomes "setAskNums". toGetName builds
		// the getter name the same way.
		return  "set"+fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
	}
	
	private String toGetName(String fieldName){
		return  "get"+fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
	}

	/**
	 * Picks the cell type from the descriptor's dataType: null or String writes the value's text,
	 * Date writes a formatted date, Double and Integer write numbers, and any other type falls
	 * back to text. A null value becomes "".
	 */
	private void writeCell(HSSFWorkbook workbook,HSSFCell cell,RobotKnowDataVo vo,Object data){
		if (data == null) {
			data = "";
		}
		if (vo.getDataType() == null || vo.getDataType().equals(String.class)) {
			cell.setCellValue(new HSSFRichTextString((String) data.toString()));
		} else if (vo.getDataType().equals(Date.class)) {
			// Each date cell gets its own new style with the built-in "m/d/yy h:mm" format.
			HSSFCellStyle cellStyle = workbook.createCellStyle();
			short format = HSSFDataFormat.getBuiltinFormat("m/d/yy h:mm");
			cellStyle.setDataFormat(format);
			cell.setCellStyle(cellStyle);
			
			cell.setCellValue((Date) data);
		} else if (vo.getDataType().equals(Double.class)) {
			cell.setCellValue((Double) data);
		}else if (vo.getDataType().equals(Integer.class)) {
			cell.setCellValue(NumberUtils.object2Integer(data));
		}else {
			cell.setCellValue(new HSSFRichTextString((String) data.toString()));
		}
	
	}
	
	/**
	 * 读取数据
	 * @param file excel文件
	 * @return 读取到的知识库数据
	 */
	public List<CcRobotKnowForm> readExcel(File file) throws FileNotFoundException, IOException, InstantiationException, IllegalAccessException{
		
		List<CcRobotKnowForm> list = new ArrayList<CcRobotKnowForm>();
		HSSFWorkbook workbook=new HSSFWorkbook(new FileInputStream(file));
		HSSFSheet sheet=null;// 工作表
		HSSFRow row=null; // 行
		HSSFCell cell=null; // cell对象
		Object data = null;
		
		// Descriptors come from the static registry, not from this instance's vos, so registerVos
		// must already have run for dataClass.
		RobotKnowDataVo[] vos = vosByClass.get(dataClass);
		// Entry n of cellIndexs holds the sheet column of the n-th recognised header cell, and
		// entry n of cellVoIndexs holds the matching descriptor position. index counts the
		// recognised columns.
		Integer[] cellIndexs=new Integer[vos.length];
		Integer[] cellVoIndexs=new Integer[vos.length];
		boolean isFindHead=false;
		int index=0;
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			sheet = workbook.getSheetAt(i); // 循环所有的 sheet
			int numRows=sheet.getPhysicalNumberOfRows();
			int head=0;
			// The header is the first row holding a cell whose text equals some descriptor's
			// fieldName or title. The whole row is scanned before stopping, so every header column
			// in it is recorded.
			for ( ; head < numRows; head++) {
				row = sheet.getRow(head);
				if(row!=null){
					int numCells=row.getPhysicalNumberOfCells();
					for (int k = 0; k < numCells; k++) {
						cell = row.getCell(k);
						if(cell!=null){
							String cellValue = cell.getRichStringCellValue().getString();
							for (int j = 0,length=vos.length; j < length; j++) {
								if (cellValue.equals(vos[j].getFieldName()) || cellValue.equals(vos[j].getTitle())) {
									isFindHead=true;
									cellIndexs[index]=k;
									cellVoIndexs[index]=j;
									index++;
									break;
								}
							}
						}
					}
					if(isFindHead){
						break;
					}
				}
			}
			if(isFindHead){
				// Every non-null row below the header yields one object, even when none of its
				// mapped cells exist.
				for (int j = head+1; j < numRows; j++) {
					row = sheet.getRow(j);
					if(row!=null){
						Object unt=(Object) dataClass.newInstance();
						for (int col = 0; col < index; col++) {
							cell = row.getCell(cellIndexs[col]);
							if (cell != null) {
								RobotKnowDataVo vo=vos[cellVoIndexs[col]];
								try {
									if (vo.getDataType() == null || vo.getDataType().equals(String.class)) {
										
										data = null;
										try {
											data = cell.getRichStringCellValue().getString();
										} catch (Exception e) {
											// A numeric cell in a text column is read as its
											// double text, so 12 becomes "12.0".
											data = String.valueOf(cell.getNumericCellValue());
										}
										// Language and site columns are never imported. continue
										// moves on to the next column, leaving those properties
										// unset.
										if (vo.getFieldName().equals("languageType") || vo.getFieldName().equals("belong")) {
											continue;
										}
										if (vo.getFieldName().equals("askNums") || vo.getFieldName().equals("usefulNums") || vo.getFieldName().equals("uselessNums")) {
											
											// These counters are stored as Integer, parsed from
											// the cell text by KSUtil.getInteger.
											dataClass.getMethod(toSetName(vo.getFieldName()),Integer.class).invoke(unt, KSUtil.getInteger((String) data));
										}else {

											dataClass.getMethod(toSetName(vo.getFieldName()),String.class).invoke(unt, data);
										}
									} else if (vo.getDataType().equals(Date.class)) {
										// Turns the Excel day serial into a java.util.Date.
										data = HSSFDateUtil.getJavaDate(cell.getNumericCellValue());
										dataClass.getMethod(toSetName(vo.getFieldName()),Date.class).invoke(unt,(Date) data);
									} else if (vo.getDataType().equals(Double.class)) {
										data = cell.getNumericCellValue();
										dataClass.getMethod(toSetName(vo.getFieldName()),Double.class).invoke(unt, (Double) data);
									}else if (vo.getDataType().equals(Integer.class)) {
										data = cell.getNumericCellValue();
										// intValue truncates, so 3.9 is stored as 3.
										dataClass.getMethod(toSetName(vo.getFieldName()),Integer.class).invoke(unt, ((Double) data).intValue());
									}else {
										data = cell.getRichStringCellValue().getString();
									}
								} catch (Exception e) {
									// A failure in one cell is reported and the rest of the row is
									// still read.
									PrintInfoUtil.print("知识库导入", new ClientException(9600,e));
								}
							}
						}
						// The cast requires dataClass to be CcRobotKnowForm or a subtype.
						list.add(((CcRobotKnowForm)unt));
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * 生成excel
	 * @param sheetName 	sheet名
	 * @param list 数据列表，元素为 Object[] 或数据对象
	 * @return 生成的工作簿
	 * @throws IOException
	 */
	public HSSFWorkbook exportToWorkbook(String sheetName,List list) throws IOException{
		
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet(sheetName);
		int rowIndex = 0;
		HSSFRow rowhead = null;
		HSSFCell cell = null;
		
		HSSFCellStyle titleCellStyle = workbook.createCellStyle();
		HSSFFont font = workbook.createFont();
		font.setFontHeightInPoints((short) 12);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		titleCellStyle.setFont(font);
		
		// Freezes the top row, so the titles stay visible while scrolling.
		sheet.createFreezePane( 0, 1, 0, 1 );//将excel标题固定住
		
		//标题构造
		rowhead = sheet.createRow(rowIndex++); // 第一行
		for (int i = 0; i < vos.length; i++) {
			if (vos[i] == null) {
				continue;
			}
			// Width is in POI units of 1/256 of a character, so 6656 gives 26 characters.
			sheet.setColumnWidth(i, 6656);
			cell = rowhead.createCell(i);
			cell.setCellStyle(titleCellStyle);
			// A descriptor without a title shows its fieldName instead.
			cell.setCellValue(new HSSFRichTextString(vos[i].getTitle() == null ? vos[i].getFieldName() : vos[i].getTitle()));
		}
		//内容
		if (list == null || list.size() == 0 ) {
			// An empty or null list still returns a workbook holding the title row.
			return workbook;
		}
		// The first element decides the layout for the whole list. For arrays, element i goes to
		// column i and uses descriptor i.
		if (list.get(0) instanceof Object[]) {
			for (Object object : list) {
				rowhead = sheet.createRow(rowIndex++);
				Object[] datafields = (Object[])object;
				for (int i = 0; i < datafields.length; i++) {
					if (vos[i] == null) {
						continue;
					}
					cell = rowhead.createCell(i);
					writeCell(workbook, cell, vos[i], datafields[i]);
				}
			}
		}else {
			HSSFCell ucell = null;
			Object data = null;
			for (Object object : list) {
				rowhead = sheet.createRow(rowIndex++);
				Class cla = object.getClass();
				for (int i = 0; i < vos.length; i++) {
					if (vos[i] == null) {
						continue;
					}
					RobotKnowDataVo vo = vos[i];
					try {
						String methodName = vo.getFieldName();
						// The value is read through the getter built from the field name.
						data = cla.getMethod(toGetName(vo.getFieldName())).invoke(object);
						if (object instanceof CcRobotKnowForm) {
							// Null property values leave the cell uncreated instead of writing "".
							if (data == null) {
								continue;
							}
							
							if (methodName.equals("languageType")) {
								
								// Replaces the stored language value with the name of the
								// LanguageType whose value equals it.
								LanguageType[] langEnum = LanguageType.values();
								for (int k = 0; k < langEnum.length; k++) {
									LanguageType languageType = langEnum[k];
									if (((String)data).equals(languageType.getValue())) {
										data = languageType.getName();
									}
								}
								
							}else if (methodName.equals("belong")) {
								// Replaces the site id with that site's name from the in-memory
								// company sites. Messages.base_company is used when no sites exist
								// or none matches.
								Integer siteId = NumberUtils.object2Integer(data);
								List<McCompanySiteInfoForm> siteForms = LocalSourceCtrl.getInstance().getMemoryService().getCompanySites();
								if (siteForms == null || siteForms.size() <= 0) {
									data = Messages.base_company;
								}else {
									boolean flag =  true;
									for (McCompanySiteInfoForm mcCompanySiteInfoForm : siteForms) {
										if (mcCompanySiteInfoForm.getSiteId().equals(siteId)) {
											flag = false;
											data = mcCompanySiteInfoForm.getSiteName();
										}
									}
									if (flag) {
										data = Messages.base_company;
									}
								}
							}
						}
						ucell = rowhead.createCell(i);
						writeCell(workbook, ucell, vo, data);
					} catch (Exception e) {
						// A failing column is reported, and the export continues with the next
						// column.
						PrintInfoUtil.print("知识库导出", new ClientException(9600,e));
					}

				}
			}
		}
		return workbook;
	}
	
}
