package cn.jalsavel.cs.excel;

import cn.jalsavel.cs.util.KSUtil;
import cn.jalsavel.resource.Messages;
import cn.jalsavel.web.form.commoncfg.CcSfSearchHistoryForm;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 防恶意点击报表导出excel：每个访客(ID或IP)一段，段内为该访客的点击记录
 */
public class StatementInOrOut {

	private Class dataClass;

	public StatementInOrOut(Class dataClass) {
		super();
		this.dataClass = dataClass;
	}

	/**
	 * 生成excel
	 * @param sheetName sheet名
	 * @param statements 统计结果，元素0为访客ID或IP，元素1为点击次数
	 * @param histories 点击记录
	 * @param visitIdOraIp true：按访客ID统计；false：按IP统计
	 * @return 生成的工作簿
	 */
	public HSSFWorkbook createWorkbook(String sheetName, List<Object[]> statements, List<CcSfSearchHistoryForm> histories, boolean visitIdOraIp) {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet(sheetName);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		HSSFCellStyle titleCellStyle = workbook.createCellStyle();
		HSSFFont font = workbook.createFont();
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		titleCellStyle.setFont(font);

		String[] titles = new String[] { Messages.base_autosn, Messages.visitor_ip, Messages.visitor_id, Messages.visitor_sourcetype_search2,
				Messages.base_keywords, Messages.spiteclick_time, Messages.visitor_source_province, Messages.sf_menu_website };
		for (int i = 0; i < titles.length; i++) {
			sheet.setColumnWidth(i, i == titles.length - 1 ? 12800 : 5120);
		}
		int rowIndex = 0;
		if (statements == null) {
			return workbook;
		}
		for (Object[] statement : statements) {
			//访客的统计行
			HSSFRow row = sheet.createRow(rowIndex++);
			HSSFCell cell = row.createCell(0);
			cell.setCellStyle(titleCellStyle);
			cell.setCellValue(new HSSFRichTextString((visitIdOraIp ? Messages.visitor_id : Messages.visitor_ip) + "：" + KSUtil.getString(statement[0])));
			cell = row.createCell(2);
			cell.setCellStyle(titleCellStyle);
			cell.setCellValue(new HSSFRichTextString(Messages.spiteclick_clicknum + "：" + KSUtil.getString(statement[1])));

			//标题行
			row = sheet.createRow(rowIndex++);
			for (int i = 0; i < titles.length; i++) {
				cell = row.createCell(i);
				cell.setCellStyle(titleCellStyle);
				cell.setCellValue(new HSSFRichTextString(KSUtil.getString(titles[i])));
			}
			if (histories == null) {
				rowIndex++;
				continue;
			}
			int subIndex = 1;
			for (int historyIdx = 0; historyIdx < histories.size(); historyIdx++) {
				CcSfSearchHistoryForm history = histories.get(historyIdx);
				if ((visitIdOraIp && statement[0].equals(history.getVisitorId()))
						|| (!visitIdOraIp && statement[0].equals(history.getVisitorIp()))) {
					// 已导出的记录移除，后面的访客不再比较
					histories.remove(historyIdx--);
					row = sheet.createRow(rowIndex++);
					row.createCell(0).setCellValue(subIndex++);
					row.createCell(1).setCellValue(new HSSFRichTextString(KSUtil.getString(history.getVisitorIp())));
					row.createCell(2).setCellValue(new HSSFRichTextString(KSUtil.getString(history.getVisitorId())));
					row.createCell(3).setCellValue(new HSSFRichTextString(history.getSearchEngine() == null ? "" : Messages.getLanguageString(history.getSearchEngine())));
					row.createCell(4).setCellValue(new HSSFRichTextString(KSUtil.getString(history.getKeyword())));
					row.createCell(5).setCellValue(new HSSFRichTextString(history.getAddtime() == null ? "" : format.format(history.getAddtime())));
					row.createCell(6).setCellValue(new HSSFRichTextString(KSUtil.getString(history.getSourceProvince())));
					row.createCell(7).setCellValue(new HSSFRichTextString(KSUtil.getString(history.getOraTrack())));
				}
			}
			//访客之间空一行
			rowIndex++;
		}
		return workbook;
	}
}
